/*
 * A member shown in an influence team, with avatar, display name, code, certification status and
 * star data. Every field has both a getter and a setter.
 */
package com.android.openstar.model;

/**
 * 影响力里的成员
 */
public class TeamUser {
    private String avatar;
    private String displayName;
    private String code;
    /**
     * The certification status is kept as a string, not a flag.
     */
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

    /**
     * Returns the raw JSON text; this class does not parse it, so callers must.
     */
    public String getStar() {
        return star;
    }

    // fastjson（NewMineSecondTeamActivity 的 toJavaObject）通过 setter 填充字段

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCertified(String certified) {
        this.certified = certified;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
