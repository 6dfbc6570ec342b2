/*
 * Holds one month string, readable and writable, with no format check.
 */
package com.android.openstar.model;

/**
 * 有日记的月份
 */
public class DiaryMonthInfo {
    private String month;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
