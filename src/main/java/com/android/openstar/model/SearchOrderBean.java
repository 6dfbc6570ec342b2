/*
 * Reply listing purchase records: a status code plus one DataBean per order. Each DataBean nests
 * the purchased item (StarBean) and the member the order targets (MemberBean).
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 购买记录
 */
public class SearchOrderBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This order code is a string, unlike the outer int code, which is the reply status.
         */
        private String code; // 订单号
        private String status;
        /**
         * Kept as received; no date parsing happens here.
         */
        private String create_time;
        private StarBean star;
        private MemberBean target_member;

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public StarBean getStar() {
            return star;
        }

        public MemberBean getTarget_member() {
            return target_member;
        }

        /**
         * The purchased item: its name, description and cover image address.
         */
        public static class StarBean {
            private String name;
            private String detail;
            private String cover_url;

            public String getName() {
                return name;
            }

            public String getDetail() {
                return detail;
            }

            public String getCover_url() {
                return cover_url;
            }
        }

        /**
         * The member the order is for, given by code and real name.
         */
        public static class MemberBean {
            private String code;
            private String realname;

            public String getCode() {
                return code;
            }

            public String getRealname() {
                return realname;
            }
        }
    }
}
