/*
 * Generic web page screen. The launching intent carries a toolbar title and an address. The
 * address is rebased onto any configured server and then loaded in a WebView with JavaScript
 * enabled. Subclasses such as the migration map screen reuse it by putting the same two extras
 * into their own intents.
 */
package com.android.openstar.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.service.ServiceClient;

/**
 * 网页：用户协议、隐私政策、推广合伙人等
 */
public class WebPageActivity extends BaseActivity {

    /**
     * Protected so subclasses can build their own launch intents with the same keys.
     */
    protected static final String KEY_TITLE = "key_title";
    protected static final String KEY_URL = "key_url";

    public static void show(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web_page;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(getIntent().getStringExtra(KEY_TITLE));

        WebView webView = findViewById(R.id.wv_web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // toServer throws for a null or malformed address, so every launcher must supply a full
        // absolute URL under KEY_URL.
        webView.loadUrl(ServiceClient.toServer(getIntent().getStringExtra(KEY_URL)));
    }
}
