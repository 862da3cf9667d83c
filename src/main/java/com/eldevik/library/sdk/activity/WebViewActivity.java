package com.eldevik.library.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldevik.library.sdk.R;
import com.eldevik.runsdk.ui.TopBar;

/**
 * Shows one web page: extras web_view_url (the address) and web_view_title (the bar's title).
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_default_webview);
        Bundle extras = getIntent().getExtras();
        TopBar topBar = new TopBar(this);
        topBar.setTitle(extras.getString("web_view_title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(extras.getString("web_view_url"));
    }
}
