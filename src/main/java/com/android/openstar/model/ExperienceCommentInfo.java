/*
 * Read-only comment with id, text, author id and the author as UserInfo.
 */
package com.android.openstar.model;

/**
 * 经验贴的评论，comment 为所回复的评论
 */
public class ExperienceCommentInfo {
    private String id;
    private String content;
    private String member_id;
    private String comment_id;
    private UserInfo member;
    /**
     * Holds another ExperienceCommentInfo, so replies nest as deep as the data goes; code walking
     * the chain must stop at a null comment.
     */
    private ExperienceCommentInfo comment;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public UserInfo getMember() {
        return member;
    }

    public ExperienceCommentInfo getComment() {
        return comment;
    }
}
