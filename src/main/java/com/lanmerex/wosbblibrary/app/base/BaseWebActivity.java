package com.lanmerex.wosbblibrary.app.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmerex.wosbblibrary.R;

/**
 * Description: 网页页面基类。The subclass layout (activity_web) holds the WebView; JavaScript is on
 * because pages talk to the app through the appJs bridge, and links stay inside the app.
 */
public abstract class BaseWebActivity extends BaseActivity {
    protected WebView webView;

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // createView runs before setupViews, so R.id.webView must already be in the content set
        // there, or findViewById returns null.
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        bindBackButton();
    }
}
