/*
 * Two helpers for picked media and bitmaps: getContentImage resolves a content Uri to a filesystem
 * path through the MediaStore DATA column, and saveBitmapToJpg writes a bitmap as a JPEG file.
 */
package com.android.openstar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 由选择图片/视频返回的 Uri 取得文件路径
     */
    public static String getContentImage(Context context, Uri uri) {
        // The Uri's own path is the result for non-content Uris and the fallback when the query
        // gives no cursor or no rows.
        String path = uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                    // DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 保存图片为 jpg 文件
     *
     * @param dir      目录
     * @param fileName 文件名
     * @return 保存的文件，失败返回 null
     */
    public static File saveBitmapToJpg(Bitmap bitmap, String dir, String fileName) {
        File file = new File(dir, fileName);
        // try-with-resources closes the stream on both paths; an existing file of the same name is
        // overwritten, and a missing directory makes the constructor throw FileNotFoundException,
        // which ends in null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0–100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
