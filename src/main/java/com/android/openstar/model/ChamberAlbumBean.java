/*
 * Wraps a list of albums. Each album has an id, title, cover url, photo count and a showing flag,
 * and none of these has a setter.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 密室相册列表
 */
public class ChamberAlbumBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String url;
        private int count; // 相片数
        /**
         * Has no setter, so it stays false unless filled by parsing.
         */
        private boolean showing;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public int getCount() {
            return count;
        }

        public boolean isShowing() {
            return showing;
        }
    }
}
