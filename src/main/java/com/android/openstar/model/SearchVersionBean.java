/*
 * Reply with a status code, a message and a list of update-log entries. Each entry has a title,
 * contents and a creation time, all as strings.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 更新日志
 */
public class SearchVersionBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One update-log entry; create_time is kept as text without parsing.
     */
    public static class DataBean {
        private String title;
        private String contents;
        private String create_time;

        public String getTitle() {
            return title;
        }

        public String getContents() {
            return contents;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
