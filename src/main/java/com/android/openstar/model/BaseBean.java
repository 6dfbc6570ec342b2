/*
 * Response with only a code and a message; only the code has a setter.
 */
package com.android.openstar.model;

/**
 * 只有 code 与 msg 的接口返回
 */
public class BaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }
}
