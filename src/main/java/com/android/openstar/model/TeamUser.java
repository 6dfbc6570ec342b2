package com.android.openstar.model;

/**
 * 影响力里的成员
 */
public class TeamUser {
    private String avatar;
    private String displayName;
    private String code;
    private String certified;
    private String star; // JSON 文本

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCode() {
        return code;
    }

    public String getCertified() {
        return certified;
    }

    public String getStar() {
        return star;
    }
}
