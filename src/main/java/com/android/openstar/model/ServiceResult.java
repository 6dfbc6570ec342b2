package com.android.openstar.model;

/**
 * 接口的通用返回: code 为 1 表示成功, 否则 msg 为出错说明
 */
public class ServiceResult<T> extends BaseBean {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
