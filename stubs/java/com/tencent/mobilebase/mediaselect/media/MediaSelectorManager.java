// Stand-in for the maker's media selector SDK (com.tencent.mobilebase.mediaselect), which can't be had.
package com.tencent.mobilebase.mediaselect.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mobilebase.mediaselect.media.common.ImageLoader;
import com.tencent.mobilebase.mediaselect.media.config.DVListConfig;
import com.tencent.mobilebase.mediaselect.media.listener.OnSelectMediaListener;

/**
 * Opens {@link MediaSelectActivity} for a result: the caller gets RESULT_OK with the extra
 * "result", an ArrayList of the paths of the picked files (copied into the config's cache dir).
 */
public class MediaSelectorManager {
    private static final MediaSelectorManager INSTANCE = new MediaSelectorManager();
    static DVListConfig config;
    static OnSelectMediaListener listener;

    public static MediaSelectorManager getInstance() {
        return INSTANCE;
    }

    public void initImageLoader(ImageLoader imageLoader) {
    }

    public static DVListConfig.Builder getDefaultListConfigBuilder() {
        return new DVListConfig.Builder();
    }

    public static void openSelectMediaWithConfig(Context context, DVListConfig cfg, OnSelectMediaListener l, int requestCode) {
        config = cfg;
        listener = l;
        ((Activity) context).startActivityForResult(new Intent(context, MediaSelectActivity.class), requestCode);
    }
}
