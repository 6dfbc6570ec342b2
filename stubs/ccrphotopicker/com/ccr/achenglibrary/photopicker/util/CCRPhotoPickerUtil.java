/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提示和文件名工具
 */
public class CCRPhotoPickerUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * 当前进程的 Application（由系统的 ActivityThread 给出）
     */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void show(@StringRes int resId) {
        show(getApp().getString(resId));
    }

    private static void show(CharSequence text) {
        Toast.makeText(getApp(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 任意线程都可调用的提示
     */
    public static void showSafe(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            sHandler.post(() -> show(text));
        }
    }

    /**
     * 32 位小写 MD5，用作保存图片的文件名
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
