package com.android.openstar.model;

/**
 * 经验贴的评论
 */
public class ExperienceCommentInfo {
    private String id;

    public String getId() {
        return id;
    }
}
