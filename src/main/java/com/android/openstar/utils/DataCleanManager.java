/*
 * Deletes each entry directly inside a directory; File.delete removes only files and empty
 * subdirectories, and its failures are ignored.
 */
package com.android.openstar.utils;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManager {

    /**
     * 删除目录下的文件（不删除子目录）
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
