/*
 * Reads screen size, density and status bar height from Resources.getSystem(), so no Context is
 * needed.
 */
package com.android.openstar.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5
        // gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the framework has no such dimen, so the height falls back to 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
