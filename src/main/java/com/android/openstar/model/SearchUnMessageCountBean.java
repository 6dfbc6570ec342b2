/*
 * Reply with a status code and, nested one level down in DataBean, the unread-message count.
 */
package com.android.openstar.model;

/**
 * 未读消息数的返回
 */
public class SearchUnMessageCountBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
