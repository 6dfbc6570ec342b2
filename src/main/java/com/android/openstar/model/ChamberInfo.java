/*
 * Read-only chamber summary: two counts, a public flag and date, and a first-visit flag.
 */
package com.android.openstar.model;

/**
 * 密室信息
 */
public class ChamberInfo {
    private int tantraCount; // 密传数
    private int diaryCount; // 日记数
    private String public_date; // 公开日期
    private boolean is_public;
    private boolean firstIn; // 是否首次进入

    public int getTantraCount() {
        return tantraCount;
    }

    public int getDiaryCount() {
        return diaryCount;
    }

    public String getPublic_date() {
        return public_date;
    }

    /**
     * The getter is named isIs_public because it follows the field name is_public.
     */
    public boolean isIs_public() {
        return is_public;
    }

    public boolean isFirstIn() {
        return firstIn;
    }
}
