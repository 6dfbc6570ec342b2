/*
 * Turns digits, hour numbers and money amounts into display text, and URL-encodes chat text for
 * sending. The digit string and the twelve-entry hour table are indexed directly, so digit d maps
 * to character d and hour number n maps to entry n-1.
 */
package com.android.openstar.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final String CHINESE_DIGITS = "〇一二三四五六七八九";
    //出生时辰，1 为子时 … 12 为亥时，0 为未填
    private static final String[] CHINESE_TIMES = {"子时", "丑时", "寅时", "卯时", "辰时", "巳时",
            "午时", "未时", "申时", "酉时", "戌时", "亥时"};

    /**
     * 数字逐位转为中文，如 "2024" -> "二〇二四"
     */
    public static String numberStringToChinese(String number) {
        StringBuilder builder = new StringBuilder();
        for (char c : number.toCharArray()) {
            // c - '0' turns a digit character into its index, e.g. '7' gives 7; other characters
            // are copied unchanged.
            builder.append(Character.isDigit(c) ? CHINESE_DIGITS.charAt(c - '0') : c);
        }
        return builder.toString();
    }

    /**
     * 整数转为中文读法，如 1 -> "一"，10 -> "十"，12 -> "十二"，20 -> "二十"（100 及以上逐位转）
     */
    public static String numberToChinese(int number) {
        // Negative values also go digit by digit, so -5 yields "-五" with the sign kept.
        if (number < 0 || number >= 100) {
            return numberStringToChinese(String.valueOf(number));
        }
        if (number < 10) {
            return String.valueOf(CHINESE_DIGITS.charAt(number));
        }
        int tens = number / 10;
        int ones = number % 10;
        // A tens digit of 1 is dropped, so 15 gives tens 1 and ones 5 and reads "十五", while 30
        // reads "三十".
        return (tens == 1 ? "" : String.valueOf(CHINESE_DIGITS.charAt(tens))) + "十"
                + (ones == 0 ? "" : String.valueOf(CHINESE_DIGITS.charAt(ones)));
    }

    /**
     * 时辰编号转名称，如 1 -> "子时"；未填(0)返回空串
     */
    public static String getChineseTime(int time) {
        // Numbers out of range, such as negatives or 13, give an empty string, the same as 0.
        return time >= 1 && time <= CHINESE_TIMES.length ? CHINESE_TIMES[time - 1] : "";
    }

    /**
     * 时辰名称转编号，如 "子时" -> 1
     */
    public static int convertChineseTimeToInt(String time) {
        for (int i = 0; i < CHINESE_TIMES.length; i++) {
            if (CHINESE_TIMES[i].equals(time)) {
                return i + 1;
            }
        }
        // Unknown or null names give 0, the same as unfilled.
        return 0;
    }

    /**
     * 金额保留两位小数，如 12.5 -> "12.50"
     */
    public static String getRmbText(float money) {
        return String.format(Locale.CHINA, "%.2f", money);
    }

    /**
     * 发送的文字内容编码（表情等特殊字符也能保存）
     */
    public static String stringToUtf8(String str) {
        try {
            // Spaces become '+' and non-ASCII characters become %XX bytes, so the result is plain
            // ASCII.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 解码 stringToUtf8 编码的内容；不是编码内容时原样返回
     */
    public static String utf8ToString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }
}
