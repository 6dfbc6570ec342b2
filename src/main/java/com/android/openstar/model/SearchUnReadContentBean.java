/*
 * Reply listing new activity on experience posts. The data nests as data, then list, then ListBean
 * entries. Each ListBean carries a type, a comments object, a thumbs object and the post it
 * concerns, including that post's text and photos. Comments and thumbs both identify the acting
 * member through the shared MemberBean.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 经验贴的新消息 (评论与点赞)
 */
public class SearchUnReadContentBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * Check type before reading comments or thumbs, since it tells which of the two
             * describes this entry.
             */
            private String type; // COMMENT 或 THUMB
            private CommentsBean comments;
            private ThumbsBean thumbs;
            private ExperienceBean experience;

            public String getType() {
                return type;
            }

            public CommentsBean getComments() {
                return comments;
            }

            public ThumbsBean getThumbs() {
                return thumbs;
            }

            public ExperienceBean getExperience() {
                return experience;
            }

            /**
             * A comment: its text, its time and its author.
             */
            public static class CommentsBean {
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
            }

            /**
             * A like: its time and the member who gave it, with no text attached.
             */
            public static class ThumbsBean {
                private String create_time;
                private MemberBean member;

                public String getCreate_time() {
                    return create_time;
                }

                public MemberBean getMember() {
                    return member;
                }
            }

            /**
             * The post that the comment or like refers to: its text and its photos.
             */
            public static class ExperienceBean {
                private String content;
                private List<PhotosBean> photos;

                public String getContent() {
                    return content;
                }

                public List<PhotosBean> getPhotos() {
                    return photos;
                }

                /**
                 * One photo of the post, holding only its address.
                 */
                public static class PhotosBean {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }

            /**
             * Shared by CommentsBean and ThumbsBean for the acting member's avatar and display
             * name.
             */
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
