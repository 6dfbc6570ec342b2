/*
 * Message list response nested as code, msg, then data, which holds a count and a list. Each list
 * entry has content, a creation time string and a member with avatar and display name. Every level
 * is read-only, and data, list or member is null when not filled, so callers walk the chain
 * checking each link.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 密室留言列表
 */
public class ChamberMessagesBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * count is stored apart from list, so it need not equal list.size().
         */
        private int count;
        private List<ListBean> list;

        public int getCount() {
            return count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String content;
            private String create_time;
            private MemberBean member;

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }

            public MemberBean getMember() {
                return member;
            }

            public static class MemberBean {
                private String avatar;
                private String displayName;

                public String getAvatar() {
                    return avatar;
                }

                public String getDisplayName() {
                    return displayName;
                }
            }
        }
    }
}
