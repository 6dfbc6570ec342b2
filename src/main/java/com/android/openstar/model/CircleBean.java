/*
 * Feed response nested as code, msg, time, then data.data, a list of posts. Each post has an id,
 * the author's member_id and MemberBean, text, address, creation time, and three lists. The lists
 * are photos (an image url with a video_url), thumbs (liking members) and comments (each with its
 * own id, author and text). No class here has setters, so the whole tree is filled by parsing and
 * read-only afterwards.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 关注的人的经验贴 (朋友圈)
 */
public class CircleBean {
    private int code;
    private String msg;
    private String time;
    /**
     * data is itself an object whose data field holds the list, so posts are reached through
     * getData().getData().
     */
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String id;
            private String member_id;
            private MemberBean member;
            private String content;
            private String address;
            private String create_time;
            /**
             * Each list stays null when not filled, so an empty post can give null instead of an
             * empty list.
             */
            private List<PhotosBean> photos;
            private List<Thumbs> thumbs;
            private List<CommentsBean> comments;

            public String getId() {
                return id;
            }

            public String getMember_id() {
                return member_id;
            }

            public MemberBean getMember() {
                return member;
            }

            public String getContent() {
                return content;
            }

            public String getAddress() {
                return address;
            }

            public String getCreate_time() {
                return create_time;
            }

            public List<PhotosBean> getPhotos() {
                return photos;
            }

            public List<Thumbs> getThumbs() {
                return thumbs;
            }

            public List<CommentsBean> getComments() {
                return comments;
            }

            /**
             * MemberBean is used by the post, by each like and by each comment, so avatar and
             * display name come from one type throughout.
             */
            public static class MemberBean {
                private String id;
                private String avatar;
                private String displayName;

                public String getId() {
                    return id;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getDisplayName() {
                    return displayName;
                }
            }

            public static class PhotosBean {
                private String url;
                private String video_url;

                public String getUrl() {
                    return url;
                }

                public String getVideo_url() {
                    return video_url;
                }
            }

            public static class Thumbs {
                /**
                 * member_id is kept beside member, so the liker's id is still readable when member
                 * is null.
                 */
                private String member_id;
                private MemberBean member;

                public String getMember_id() {
                    return member_id;
                }

                public MemberBean getMember() {
                    return member;
                }
            }

            public static class CommentsBean {
                private String id;
                private String member_id;
                private String content;
                private MemberBean member;

                public String getId() {
                    return id;
                }

                public String getMember_id() {
                    return member_id;
                }

                public String getContent() {
                    return content;
                }

                public MemberBean getMember() {
                    return member;
                }
            }
        }
    }
}
