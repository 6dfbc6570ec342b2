/*
 * Throttles clicks app-wide with one static timestamp shared by every caller.
 */
package com.android.openstar.utils;

/**
 * 防止快速重复点击
 */
public class FastClick {

    //两次点击的最小间隔(ms)
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long sLastClickTime;

    /**
     * @return 距上次点击不足间隔时返回 true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - sLastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        // Only accepted clicks update the time, so the window counts from the last accepted click;
        // the first call passes because the time starts at 0.
        sLastClickTime = time;
        return false;
    }
}
