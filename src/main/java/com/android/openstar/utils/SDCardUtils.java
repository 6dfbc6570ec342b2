/*
 * Returns the absolute path of the app's external files directory, or of its internal files
 * directory when the external one is null.
 */
package com.android.openstar.utils;

import android.content.Context;

import java.io.File;

/**
 * 存储路径工具
 */
public class SDCardUtils {

    /**
     * 应用的外部存储目录；没有外部存储时用内部存储目录
     */
    public static String getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
