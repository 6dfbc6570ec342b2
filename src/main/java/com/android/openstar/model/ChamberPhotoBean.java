/*
 * The outer class holds no fields. Only the nested DataBean, a photo with id, url and a choosing
 * flag, carries data.
 */
package com.android.openstar.model;

/**
 * 密室相片
 */
public class ChamberPhotoBean {
    public static class DataBean {
        private String id;
        private String url;
        private boolean choosing; // 界面状态: 选中

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public boolean isChoosing() {
            return choosing;
        }

        /**
         * choosing is the only writable field of a photo.
         */
        public void setChoosing(boolean choosing) {
            this.choosing = choosing;
        }
    }
}
