// Stand-in for the maker's media selector SDK (com.tencent.mobilebase.mediaselect), which can't be had.
package com.tencent.mobilebase.mediaselect.media.common;

import android.content.Context;
import android.widget.ImageView;

/** Draws a picture into a view; the host hands one to the selector. */
public interface ImageLoader {
    void displayImage(Context context, String url, ImageView imageView);
}
