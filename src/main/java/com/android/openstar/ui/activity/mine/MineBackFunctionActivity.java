/*
 * Presents a menu of three rows, each opening MineAppellationActivity with a different flag extra
 * ("1", "2" or "3") so that page shows the matching title and text. One click listener handles the
 * back button and all three rows by switching on the clicked view's id. The static show method
 * starts this page with no extras.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

public class MineBackFunctionActivity extends BaseActivity {

    /**
     * Shared by the three row cases; each click replaces it with a fresh Intent before use, so no
     * extra from an earlier click carries over.
     */
    Intent intent=null;
    @Override
    protected void initData() {
        super.initData();
        
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("黑功能");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);
        // Each row id registered here needs a matching case in mClick, and each case needs its
        // view registered here, or taps on that row do nothing.
        findViewById(R.id.cw_layout).setOnClickListener(mClick);
        findViewById(R.id.yj_layout).setOnClickListener(mClick);
        findViewById(R.id.bj_layout).setOnClickListener(mClick);

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_back_function;
    }
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.cw_layout:
                    intent=new Intent();
                    intent.setClass(MineBackFunctionActivity.this, MineAppellationActivity.class);
                    intent.putExtra("flag","1");
                    MineBackFunctionActivity.this.startActivity(intent);
                    break;
                case R.id.yj_layout:
                    intent=new Intent();
                    intent.setClass(MineBackFunctionActivity.this, MineAppellationActivity.class);
                    intent.putExtra("flag","2");
                    MineBackFunctionActivity.this.startActivity(intent);
                    break;
                case R.id.bj_layout:
                    intent=new Intent();
                    intent.setClass(MineBackFunctionActivity.this, MineAppellationActivity.class);
                    intent.putExtra("flag","3");
                    MineBackFunctionActivity.this.startActivity(intent);
                    break;
            }
        }
    };
    
    
    /**
     * Starts this page from the given activity; no extras are needed because the three rows are
     * fixed in the layout.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MineBackFunctionActivity.class);
        activity.startActivity(intent);
    }
}
