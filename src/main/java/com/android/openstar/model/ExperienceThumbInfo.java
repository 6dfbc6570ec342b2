/*
 * One like, holding only the liking member's UserInfo.
 */
package com.android.openstar.model;

/**
 * 经验贴的赞
 */
public class ExperienceThumbInfo {
    private UserInfo member;

    public UserInfo getMember() {
        return member;
    }
}
