/* Replacement for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry here serves. */
package com.maning.imagebrowserlibrary;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览器的配置与入口：with(context) 设置后 show(view) 打开 MNImageBrowserActivity
 */
public class MNImageBrowser {

    final Context mContext;
    ArrayList<String> mImageList = new ArrayList<>();
    int mCurrentPosition;
    ImageEngine mImageEngine;
    boolean mIndicatorHide;
    OnClickListener mOnClickListener;
    OnLongClickListener mOnLongClickListener;
    boolean mFullScreenMode;
    boolean mOpenPullDownGestureEffect;

    private MNImageBrowser(Context context) {
        mContext = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    /**
     * 要浏览的图片（复制一份，浏览器里删除不影响调用者的列表）
     */
    public MNImageBrowser setImageList(List<String> imageList) {
        mImageList = new ArrayList<>(imageList);
        return this;
    }

    /**
     * 是否隐藏 "当前/总数"
     */
    public MNImageBrowser setIndicatorHide(boolean indicatorHide) {
        mIndicatorHide = indicatorHide;
        return this;
    }

    public MNImageBrowser setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public MNImageBrowser setOnLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
        return this;
    }

    public MNImageBrowser setFullScreenMode(boolean fullScreenMode) {
        mFullScreenMode = fullScreenMode;
        return this;
    }

    /**
     * 是否可以向下快速滑动关闭
     */
    public MNImageBrowser setOpenPullDownGestureEffect(boolean openPullDownGestureEffect) {
        mOpenPullDownGestureEffect = openPullDownGestureEffect;
        return this;
    }

    /**
     * 打开浏览器，从 view 的位置放大进入
     */
    public void show(View view) {
        MNImageBrowserActivity.sBrowser = this;
        Intent intent = new Intent(mContext, MNImageBrowserActivity.class);
        mContext.startActivity(intent, view == null ? null
                : ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    }

    /**
     * 关闭正在显示的浏览器
     */
    public static void finishImageBrowser() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        if (browser != null) {
            browser.finish();
        }
    }

    /**
     * 从正在显示的浏览器中移除当前图片，移完则关闭
     */
    public static void removeCurrentImage() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        if (browser != null) {
            browser.removeCurrentImage();
        }
    }
}
