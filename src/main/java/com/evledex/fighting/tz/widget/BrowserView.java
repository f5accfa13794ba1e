/*
 * WebView that turns JavaScript on in its only constructor, the two-argument one used by layout
 * inflation. Its setters accept just its nested client types, so the game screen installs its page
 * and chrome clients through them.
 */
package com.evledex.fighting.tz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView that hosts the game page, with JavaScript on so the page can call the app.
 */
public class BrowserView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    public static class BrowserViewClient extends WebViewClient {
    }

    public static class BrowserChromeClient extends WebChromeClient {

        /**
         * Set once in the constructor so subclasses can reach the view they serve.
         */
        protected final BrowserView mBrowserView;

        public BrowserChromeClient(BrowserView browserView) {
            mBrowserView = browserView;
        }
    }
}
