/*
 * Response holding only a result code and a message, both read-only.
 */
package com.android.openstar.model;

/**
 * 申请五星会员的返回
 */
public class ApllyFiveStarBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
