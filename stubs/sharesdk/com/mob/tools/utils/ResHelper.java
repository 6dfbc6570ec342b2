/* Replacement for ShareSDK's MobTools (com.mob.tools), which no registry here serves. */
package com.mob.tools.utils;

import android.content.Context;

/**
 * 按名字查找资源
 */
public class ResHelper {

    /**
     * 名为 name 的 drawable（没有则找 mipmap）的资源 id，找不到为 0
     */
    public static int getBitmapRes(Context context, String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "drawable", packageName);
        return resId != 0 ? resId : context.getResources().getIdentifier(name, "mipmap", packageName);
    }
}
