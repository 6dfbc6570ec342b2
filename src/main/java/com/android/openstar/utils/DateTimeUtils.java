/*
 * Converts between server date strings and Date values and produces display text. Parsing goes
 * through one private helper that returns null for empty or unparsable input, and getFriendlyDay
 * builds on it to turn a server timestamp into a relative phrase. Each call creates its own
 * SimpleDateFormat with Locale.CHINA, so no formatter instance is shared between threads.
 */
package com.android.openstar.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。服务器的时间格式为 yyyy-MM-dd HH:mm:ss，日期为 yyyy-MM-dd
 */
public class DateTimeUtils {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_CN_DATE = "yyyy年MM月dd日";

    /**
     * "yyyy-MM-dd HH:mm:ss" 转 Date，格式不对返回 null
     */
    public static Date StringToDate(String time) {
        return parse(time, FORMAT_DATE_TIME);
    }

    /**
     * 只取日期部分 "yyyy-MM-dd" 转 Date，格式不对返回 null
     */
    public static Date StringToDateIgnoreTime(String time) {
        // Because parse ignores any text after a match, a full "yyyy-MM-dd HH:mm:ss" string parses
        // here too, giving midnight of that day.
        return parse(time, FORMAT_DATE);
    }

    private static Date parse(String time, String format) {
        // TextUtils.isEmpty covers both null and an empty string, so neither reaches
        // SimpleDateFormat.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期显示为 "yyyy年MM月dd日"
     */
    public static String getCnDate(Date date) {
        return new SimpleDateFormat(FORMAT_CN_DATE, Locale.CHINA).format(date);
    }

    /**
     * 今天的日期 "yyyy-MM-dd"
     */
    public static String getEnDate() {
        return new SimpleDateFormat(FORMAT_DATE, Locale.CHINA).format(new Date());
    }

    /**
     * 显示日期（可含公元前）：公元前的日期以 "-" 开头，如 "-0221-01-01" 显示为 "公元前0221-01-01"，其余原样显示
     */
    public static String displayAdDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        return date.startsWith("-") ? "公元前" + date.substring(1) : date;
    }

    /**
     * 周岁：从 birthday 到 now 的整年数
     */
    public static int getNumberOfYear(Date now, Date birthday) {
        // Both calendars use the default time zone, so the compared year, month and day are local
        // fields.
        Calendar current = Calendar.getInstance();
        current.setTime(now);
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Starts from the difference in calendar years, then subtracts one if the birthday has not
        // yet come this year. Example: born month 5 day 20, now month 5 day 19 ten years later, so
        // years is 10, month is 0 and 19 < 20, giving 9.
        int years = current.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || (month == 0 && current.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /**
     * 友好时间：刚刚、n分钟前、n小时前、n天前（30天内），更早显示日期 "yyyy-MM-dd"
     *
     * @param time "yyyy-MM-dd HH:mm:ss"
     */
    public static String getFriendlyDay(String time) {
        Date date = StringToDate(time);
        if (date == null) {
            // Input that cannot be parsed is returned unchanged, including null or an empty
            // string.
            return time;
        }
        // Integer division truncates to whole minutes; a time in the future gives a negative count
        // and so falls into "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Each bucket truncates: 125 minutes gives 2小时前, and 2 days 23 hours gives 2天前.
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // From 30 days on, shows the first ten characters of the original string, which for the
        // server format is its yyyy-MM-dd part.
        return time.substring(0, 10);
    }

    /**
     * 视频时长转为 "分:秒"
     *
     * @param duration 时长(秒)
     */
    public static String getTime(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        // Seconds are multiplied by 1000 because VideoUtils.getDurition is given milliseconds;
        // non-numeric input makes Long.parseLong throw NumberFormatException.
        return VideoUtils.getDurition(Long.parseLong(duration) * 1000);
    }
}
