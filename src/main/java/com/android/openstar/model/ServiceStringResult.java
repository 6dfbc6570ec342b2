package com.android.openstar.model;

/**
 * data 为字符串的接口返回
 */
public class ServiceStringResult {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
