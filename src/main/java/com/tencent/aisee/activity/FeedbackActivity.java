package com.tencent.aisee.activity;

import android.net.Uri;

import com.tencent.aisee.proguard.CollectionUtils;

/**
 * The web feedback pages (FAQ, submit): the extra "url" with the common parameters and the
 * extra "mode".
 */
public class FeedbackActivity extends WebViewBrowser {
    @Override
    public String pageUrl() {
        String url = CollectionUtils.addCommonParams(this, getIntent().getStringExtra("url"));
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("mode", String.valueOf(getIntent().getIntExtra("mode", 0)))
                .build().toString();
    }
}
