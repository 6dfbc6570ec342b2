/*
 * Response with only code and msg. DataBeanX and DataBean hold no fields and only contain the
 * nested types. Thumbs points to a MemberBean. CommentsBean carries id, author id, text and
 * comment_id, plus the author as MemberBeanX and the replied comment as CommentBean. The three
 * member classes each hold only displayName.
 */
package com.android.openstar.model;

/**
 * 经验贴列表
 */
public class ExperienceBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBeanX {
        public static class DataBean {
            public static class Thumbs {
                private MemberBean member;

                public MemberBean getMember() {
                    return member;
                }
            }

            public static class MemberBean {
                private String displayName;

                public String getDisplayName() {
                    return displayName;
                }
            }

            public static class CommentsBean {
                private String id;
                private String member_id;
                private String content;
                private String comment_id; // 回复的评论 id, 0 为直接评论
                private MemberBeanX member;
                /**
                 * comment.member.displayName names the author of the comment being replied to. For
                 * a direct comment there is no such comment, and this field stays null unless
                 * filled.
                 */
                private CommentBean comment;

                public String getId() {
                    return id;
                }

                public String getMember_id() {
                    return member_id;
                }

                public String getContent() {
                    return content;
                }

                /**
                 * comment_id is a String, so the direct-comment case is the text "0", not the
                 * number.
                 */
                public String getComment_id() {
                    return comment_id;
                }

                public MemberBeanX getMember() {
                    return member;
                }

                public CommentBean getComment() {
                    return comment;
                }

                public static class MemberBeanX {
                    private String displayName;

                    public String getDisplayName() {
                        return displayName;
                    }
                }

                public static class CommentBean {
                    private MemberBeanXX member;

                    public MemberBeanXX getMember() {
                        return member;
                    }

                    public static class MemberBeanXX {
                        private String displayName;

                        public String getDisplayName() {
                            return displayName;
                        }
                    }
                }
            }
        }
    }
}
