/*
 * Read-only post holding the author as an id and as a UserInfo, text, address and creation time.
 * It also holds lists of PhotoInfo, likes and comments, plus whether the current user liked it.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 经验贴
 */
public class ExperienceInfo {
    private String id;
    private String member_id;
    private UserInfo member;
    private String content;
    private String address;
    private String create_time;
    /**
     * Each list stays null when not filled, so callers check for null before iterating.
     */
    private List<PhotoInfo> photos;
    private List<ExperienceThumbInfo> thumbs;
    private List<ExperienceCommentInfo> comments;
    private boolean like; // 我是否已赞

    public String getId() {
        return id;
    }

    public String getMember_id() {
        return member_id;
    }

    public UserInfo getMember() {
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

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public List<ExperienceThumbInfo> getThumbs() {
        return thumbs;
    }

    public List<ExperienceCommentInfo> getComments() {
        return comments;
    }

    public boolean isLike() {
        return like;
    }
}
