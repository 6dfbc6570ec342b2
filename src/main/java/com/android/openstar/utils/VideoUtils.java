/*
 * Minutes are not capped at 60, so 3725000 ms gives 3725 s and reads "62:05".
 */
package com.android.openstar.utils;

import java.util.Locale;

/**
 * 视频工具
 */
public class VideoUtils {

    /**
     * 视频时长转为 "分:秒"
     *
     * @param duration 时长(ms)
     */
    public static String getDurition(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
