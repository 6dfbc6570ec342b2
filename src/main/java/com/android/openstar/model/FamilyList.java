/*
 * Holds one family member together with that member's relatives, grouped into five lists by kind
 * of relation. The class assigns nothing itself and exposes the data only through getters.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 一个家人与其亲属
 */
public class FamilyList {
    /**
     * The person whose relatives the five lists describe.
     */
    private FamilyInfo member;
    private List<FamilyInfo> parents; // 父母
    private List<FamilyInfo> fparents; // 养父母
    private List<FamilyInfo> spouses; // 配偶
    private List<FamilyInfo> childs; // 子女
    private List<FamilyInfo> bs; // 兄弟姐妹

    public FamilyInfo getMember() {
        return member;
    }

    public List<FamilyInfo> getParents() {
        return parents;
    }

    public List<FamilyInfo> getFparents() {
        return fparents;
    }

    public List<FamilyInfo> getSpouses() {
        return spouses;
    }

    public List<FamilyInfo> getChilds() {
        return childs;
    }

    public List<FamilyInfo> getBs() {
        return bs;
    }
}
