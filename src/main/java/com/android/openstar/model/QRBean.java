package com.android.openstar.model;

/**
 * 推广二维码的返回, data 为二维码图片地址
 */
public class QRBean {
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
