/*
 * Wraps the DataBean that describes one item for sale; the outer class has no fields of its own.
 */
package com.android.openstar.model;

/**
 * 商品
 */
public class SearchStarBean {
    /**
     * Item for sale with display text, price fields and three flags. The boolean flags default to
     * false when the reply leaves them out.
     */
    public static class DataBean {
        private String id;
        private String name;
        private String detail;
        private String cover_url;
        private String price;
        /**
         * Held alongside price; both are strings, so format or parse them as needed.
         */
        private String priceText; // 价格文字
        private String vip;
        private boolean familyTree; // 族谱服务
        private boolean member;
        private boolean star;

        /**
         * The id, name and detail can be both read and replaced. The cover_url, priceText and the
         * three flags can only be read here.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPriceText() {
            return priceText;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public boolean isFamilyTree() {
            return familyTree;
        }

        public boolean isMember() {
            return member;
        }

        public boolean isStar() {
            return star;
        }
    }
}
