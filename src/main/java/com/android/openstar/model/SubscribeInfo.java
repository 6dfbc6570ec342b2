/*
 * One follow record: its id, the followed member's id, whether the record is pinned, and that
 * member's details.
 */
package com.android.openstar.model;

/**
 * 关注
 */
public class SubscribeInfo {
    private String id;
    private String be_id; // 被关注者 id
    private String is_top; // 置顶
    private FamilyInfo member;

    public String getId() {
        return id;
    }

    public String getBe_id() {
        return be_id;
    }

    public String getIs_top() {
        return is_top;
    }

    public FamilyInfo getMember() {
        return member;
    }
}
