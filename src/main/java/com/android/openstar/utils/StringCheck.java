/*
 * Format checks use String.matches, which must match the whole string, so the patterns need no
 * anchors; a null argument throws NullPointerException.
 */
package com.android.openstar.utils;

/**
 * 输入格式校验
 */
public class StringCheck {

    /**
     * 6位纯数字密码
     */
    public static boolean isCode(String str) {
        return str.matches("\\d{6}");
    }

    /**
     * 身份证号码（18位，末位可为X；或15位）
     */
    public static boolean isIDCard(String str) {
        return str.matches("\\d{17}[\\dXx]|\\d{15}");
    }

    /**
     * 纯数字
     */
    public static boolean isOnlyNumber(String str) {
        return str.matches("\\d+");
    }
}
