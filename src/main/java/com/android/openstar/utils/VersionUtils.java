/*
 * Reads the installed version name and compares dotted version strings numerically, one segment at
 * a time.
 */
package com.android.openstar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 版本工具
 */
public class VersionUtils {

    /**
     * 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, an empty string is returned.
            return "";
        }
    }

    /**
     * 服务器版本是否比本地新，按 "." 分段逐段比较数字，如 "1.2.10" 比 "1.2.9" 新
     */
    public static boolean isNewVersionName(String localVersion, String serverVersion) {
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        String[] local = localVersion.split("\\.");
        String[] server = serverVersion.split("\\.");
        // Missing segments count as 0, so "1" and "1.0" are equal and the result is false. A
        // segment that is not a number makes Integer.parseInt throw NumberFormatException.
        for (int i = 0; i < Math.max(local.length, server.length); i++) {
            int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
            int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
            // The first differing segment decides. Local 1.2.9 against server 1.2.10 gives 10 > 9
            // at the third segment, so the result is true.
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }
}
