/*
 * Converts pixels to dp with the context's screen density, rounding to nearest: 50px at density 3
 * gives 17.
 */
package com.android.openstar.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {

    /**
     * px 转 dp
     */
    public static int px2dp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
