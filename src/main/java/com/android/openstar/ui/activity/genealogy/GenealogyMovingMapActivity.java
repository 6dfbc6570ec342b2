package com.android.openstar.ui.activity.genealogy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.utils.PrefUtils;

/**
 * 迁移地图：家族成员迁移的地图网页
 */
public class GenealogyMovingMapActivity extends BaseActivity {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, GenealogyMovingMapActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_moving_map;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("迁移地图");

        WebView webView = findViewById(R.id.wv_moving_map);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(String.format(ServiceApi.URL_MAP, PrefUtils.getAccessToken()));
    }
}
