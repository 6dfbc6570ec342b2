/*
 * Lets the user preview and save a text scale. A FontSizeView slider reports a position, which
 * maps to a scale of 0.875 + 0.125 × position and resizes the four sample TextViews. The saved
 * scale is read back from SPUtils to place the slider at start. The save action writes
 * fontSizeScale only when the position differs from that starting one. getResources is overridden
 * to pin fontScale at 1.0, so the system font setting does not scale the preview sizes again.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.utils.DensityUtils;
import com.android.openstar.utils.FontSizeView;
import com.android.openstar.utils.SPUtils;

/**
 * 我的界面-字体大小调整页面
 */
public class MineFontSizeActivity extends BaseActivity {

  private FontSizeView fontSizeView;
  private TextView tvFontSize1, tvFontSize2, tvFontSize3, tvFontSize4;
  /**
   * Scale chosen on the slider, saved under the same preference key that initView reads.
   */
  private float fontSizeScale;
  private boolean isChange;
  /**
   * Slider position matching the saved scale; isChange compares against it.
   */
  private int defaultPos;

  /**
   * 跳转到字体大小调整界面
   */
  public static void show(Activity mActivity) {
    Intent intent = new Intent();
    intent.setClass(mActivity, MineFontSizeActivity.class);
    mActivity.startActivity(intent);
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_mine_font_size;
  }

  @Override
  protected void initData() { super.initData(); }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    initToolBar();
    fontSizeView.setChangeCallbackListener(new FontSizeView.OnChangeCallbackListener() {
      @Override
      public void onChangeListener(int pos) {
        // sp_stander is converted from pixels to dp and truncated before scaling. For 16dp at
        // position 2 the scale is 1.125, and the samples get size 18.
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.sp_stander);
        fontSizeScale = (float) (0.875 + pos * 0.125);
        double result = fontSizeScale * ((int) DensityUtils.px2dp(MineFontSizeActivity.this, defaultSize));
        // setTextSize with one argument takes sp, so the dp-based number is applied as sp.
        changeTextSize((int) result);
        isChange = !(pos == defaultPos);
      }
    });

    // 0.00f is the default when nothing was saved, and the > 0.5 test tells it apart from a real
    // scale, which is at least 0.875. A saved 1.125 gives position (1.125 − 0.875) / 0.125 = 2,
    // and no saved value gives position 1, the 1.0 scale.
    float change = (float) SPUtils.get(this, "字体大小调整", 0.00f);
    Log.d("chahge == " + String.valueOf(change), "");
    if (change > 0.5) {
      defaultPos = (int) ((change - 0.875) / 0.125);
    } else {
      defaultPos = 1;
    }
    fontSizeView.setDefaultPosition(defaultPos);
  }

  private void initToolBar() {
    ImageView ivBack = findViewById(R.id.iv_toolbar_back);
    TextView tvTitle = findViewById(R.id.tv_toolbar_title);
    TextView tvAction = findViewById(R.id.tv_toolbar_action);

    // The slider and sample views are bound here along with the toolbar, so initToolBar must run
    // before initView sets the slider listener.
    fontSizeView = findViewById(R.id.fsv_font_size);
    tvFontSize1 = findViewById(R.id.tv_font_size1);
    tvFontSize2 = findViewById(R.id.tv_font_size2);
    tvFontSize3 = findViewById(R.id.tv_font_size3);
    tvFontSize4 = findViewById(R.id.tv_font_size4);
    tvTitle.setText("字体大小");
    tvAction.setText("保存");
    tvTitle.setVisibility(View.VISIBLE);
    tvAction.setVisibility(View.VISIBLE);
    ivBack.setOnClickListener(mClick);
    tvAction.setOnClickListener(mClick);
  }
  View.OnClickListener mClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.iv_toolbar_back) {
        finish();
      } else if (id == R.id.tv_toolbar_action) {
        // With the slider at its starting position, save does nothing and the screen stays open.
        if (isChange) {
          SPUtils.put(MineFontSizeActivity.this, "字体大小调整", fontSizeScale);
          finish();
        }
      }
    }
  };

  @Override
  public Resources getResources() {
    Resources res = super.getResources();
    Configuration config = res.getConfiguration();
    // The shared configuration is changed in place and applied again on every call, including the
    // one inside the slider callback.
    config.fontScale = 1.0f; //固定为正常字体大小的倍数，不随系统字体大小改变而改变
    res.updateConfiguration(config, res.getDisplayMetrics());
    return res;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    return super.onKeyDown(keyCode, event);
  }

  private void changeTextSize(int size) {
    tvFontSize1.setTextSize(size);
    tvFontSize2.setTextSize(size);
    tvFontSize3.setTextSize(size);
    tvFontSize4.setTextSize(size);
  }
}
