/*
 * Saves and reads settings in the private "openstar_settings" file, picking the typed preference
 * call from the runtime class of the value or the default. Booleans and Floats keep their type;
 * anything else, Integers included, is stored as its String.valueOf text.
 */
package com.android.openstar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项的保存（字体大小、支付结果等）
 */
public class SPUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("openstar_settings", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences sp = getPreferences(context);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null default becomes the text "null", and reading a key saved as Boolean or Float with
        // a default of another type throws ClassCastException.
        return sp.getString(key, String.valueOf(defValue));
    }
}
