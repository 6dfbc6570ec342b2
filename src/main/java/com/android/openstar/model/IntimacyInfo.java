/*
 * Pairs two family members with the intimacy value between them. The value stays a string, so any
 * numeric use needs parsing first.
 */
package com.android.openstar.model;

/**
 * 亲密度
 */
public class IntimacyInfo {
    private String value;
    private FamilyInfo member_info1;
    private FamilyInfo member_info2;

    public String getValue() {
        return value;
    }

    public FamilyInfo getMember_info1() {
        return member_info1;
    }

    public FamilyInfo getMember_info2() {
        return member_info2;
    }
}
