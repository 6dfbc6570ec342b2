/*
 * Displays one feature-introduction entry whose title, date and content arrive as intent string
 * extras. initData copies them into fields, and initView writes them into three text views under a
 * fixed toolbar title. The sender must use the keys "title", "date" and "content"; a missing extra
 * is null and its view shows no text.
 */
package com.android.openstar.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

/**
 * 功能介绍
 */

public class MineSettingAboutDetailActivity extends BaseActivity {


    private String title;
    private String date;
    private String content;

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_setting_version;
    }

    @Override
    protected void initData() {
        super.initData();
        final Intent intent = getIntent();
        // These keys must match those the launching code puts into the intent.
        title = intent.getStringExtra("title");
        date = intent.getStringExtra("date");
        content = intent.getStringExtra("content");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        final ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        final TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("功能介绍");
        tvTitle.setVisibility(View.VISIBLE);
        // The back button simply finishes this screen.
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tvVersionDetailName = findViewById(R.id.tv_version_detail_name);
        final TextView tvVersionDetailContent = findViewById(R.id.tv_version_detail_content);
        final TextView tvVersionDetailDate = findViewById(R.id.tv_version_detail_date);

        // Uses the fields filled in initData, so that step must have run before this.
        tvVersionDetailName.setText(title);
        tvVersionDetailContent.setText(content);
        tvVersionDetailDate.setText(date);

    }
}
