/*
 * Stores login data as strings in the private "openstar" preferences file, reached through the
 * application instance so callers need no Context. The getters return an empty string when nothing
 * is saved, and clear wipes every key in that file.
 */
package com.android.openstar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.openstar.app.OpenStarApp;

/**
 * 登录信息的保存：token、用户id、开星号等
 */
public class PrefUtils {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_UID = "uid";
    public static final String KEY_OPEN_STAR_ID = "open_star_id";
    public static final String KEY_USER_INFO = "user_info";

    private static SharedPreferences getPreferences() {
        return OpenStarApp.getInstance().getSharedPreferences("openstar", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background, but a read made right after still sees the new
        // value in memory.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static String getAccessToken() {
        return get(KEY_TOKEN, "");
    }

    public static String getMemberId() {
        return get(KEY_UID, "");
    }

    public static String getOpenStarId() {
        return get(KEY_OPEN_STAR_ID, "");
    }

    /**
     * 清除保存的登录信息
     */
    public static void clear() {
        getPreferences().edit().clear().apply();
    }
}
