/*
 * Shows a help page whose toolbar title and body text are picked by a string extra named flag.
 * initView reads the extra into a field, then initToolbar branches on it to fill the title and the
 * content view, and the toolbar back button closes the page.
 */
package com.android.openstar.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

public class MineAppellationActivity extends BaseActivity {

    private TextView contentText;

    private String flag = "";
    @Override
    protected void initData() {
        super.initData();
        
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        //flag=1 黑功能  ； flag=2 移交密码 ； flag=3 再编辑
        if (getIntent().hasExtra("flag")) {
            flag = getIntent().getStringExtra("flag");
        }

        // Must follow the flag read, since initToolbar branches on it.
        initToolbar();
    }




    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        contentText =  findViewById(R.id.content_text);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);
        // Any value other than "1", "2" or "3" leaves the title and content as the layout sets
        // them, though the title is still made visible.
        if(flag.equals("1")){
            tvTitle.setText("黑功能");
            contentText.setText(getResources().getString(R.string.back_function));
        }else if(flag.equals("2")){
            tvTitle.setText("移交密码");
            contentText.setText("家谱成员通过创建人给自己创建的开星号和移交密码可以关联自己的手机并拿回开星账号的控制权。");
        }else  if(flag.equals("3")){
            tvTitle.setText("再编辑");
            contentText.setText("传记的每一章和日记通过左滑可以再编辑。");
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_appellation;
    }
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
            }
        }
    };

    

}
