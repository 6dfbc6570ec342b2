/*
 * Creates a directory and any missing parents when the path does not exist yet; a failed mkdirs is
 * ignored.
 */
package com.android.openstar.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 创建目录（含父目录）
     */
    public static void createdirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
