/*
 * Forwards dp-to-px conversion unchanged to DisplayUtils.dip2px.
 */
package com.android.openstar.widget.familytree;

import com.android.openstar.utils.DisplayUtils;

/**
 * dp 与 px 换算（按系统屏幕密度）
 */
public class DisplayUtil {

    public static int dip2px(int dp) {
        return DisplayUtils.dip2px(dp);
    }
}
