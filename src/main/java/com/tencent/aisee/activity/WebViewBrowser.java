/*
 * Loads the intent's url into a WebView with JavaScript and DOM storage turned on, and lets the
 * back key walk the page history before it leaves the screen.
 */
package com.tencent.aisee.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.aisee.R;

/**
 * Shows the web page of the extra "url" (e.g. the user's feedback list).
 */
public class WebViewBrowser extends BaseAbstractActivity {
    public WebView webView;

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        webView.loadUrl(pageUrl());
    }

    /** The address to load. */
    public String pageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.question_feedback));
    }

    @Override
    public void onBackPressed() {
        // Back falls through to closing the activity only when the page history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
