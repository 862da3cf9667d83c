/*
 * Shows the help pages in a full-screen window with no title, loading them from a fixed address
 * into the layout's WebView. It also sets the top bar title from a string resource.
 */
package com.eldevik.library.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldevik.runsdk.ui.TopBar;

/**
 * 帮助中心：显示帮助页面
 */
public class HelpCenterActivity extends Activity {

    private static final String HELP_CENTER_URL = "http://www.vendor.example/help/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_center);
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient makes links clicked in the page open inside this WebView, not in
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HELP_CENTER_URL);
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.help_center));
    }
}
