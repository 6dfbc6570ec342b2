/*
 * Reply to a feedback submission: a numeric status code and a message.
 */
package com.android.openstar.model;

/**
 * 意见反馈的返回
 */
public class FeedBackBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
