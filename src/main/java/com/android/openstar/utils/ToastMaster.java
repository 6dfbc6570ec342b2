/*
 * Shows short toasts through the application context, so callers need not hold an Activity and the
 * toast keeps no reference to one.
 */
package com.android.openstar.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.openstar.app.OpenStarApp;

/**
 * 提示
 */
public class ToastMaster {

    public static void toast(String message) {
        toast(OpenStarApp.getInstance(), message);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
