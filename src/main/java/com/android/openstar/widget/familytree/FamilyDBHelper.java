/*
 * Stores FamilyBean rows in a LiteOrm database named FamilyTree.db and builds small in-memory
 * trees from them. Lookups by id, by parent and by name are single queries. getMyBrothers and
 * getChildrenAndGrandChildren then call setSpouse and setChildren to attach each person's first
 * existing spouse and their children. The mInquirySpouse flag decides whether those children get
 * spouses too, so it has to be set before a tree is built.
 */
package com.android.openstar.widget.familytree;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class FamilyDBHelper {
    private final String DB_NAME = "FamilyTree.db";
    // 是否开启数据库调试日志
    private final boolean DEBUGGABLE = true;

    private LiteOrm liteOrm = null;
    /**
     * When true, setChildren also looks up spouses for each found child; it starts as true.
     */
    private boolean mInquirySpouse = true;

    public FamilyDBHelper(Context context) {
        // Gets the shared single-database LiteOrm instance for this file name, with SQL debug
        // logging on.
        liteOrm = LiteOrm.newSingleInstance(context, DB_NAME);
        liteOrm.setDebugged(DEBUGGABLE);
    }

    void setInquirySpouse(boolean inquirySpouse) {
        this.mInquirySpouse = inquirySpouse;
    }

    boolean ismInquirySpouse() {
        return mInquirySpouse;
    }

    public List<FamilyBean> findGenerationList() {
        return liteOrm.query(new QueryBuilder<>(FamilyBean.class).where("is_ancestry = ?", "true"));
    }

    public FamilyBean findFamilyById(String familyId) {
        // A null or empty id returns null without querying. If several rows match, the first one
        // is returned.
        if (!TextUtils.isEmpty(familyId)) {
            List<FamilyBean> familyList = liteOrm.query(new QueryBuilder<>(FamilyBean.class).where("id = ?", familyId));
            if (familyList.size() > 0)
                return familyList.get(0);
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Splits one parent's children by age around the current member, excludes the member's own id
     * and sorts ascending by age. Example: with age 30, isLess true returns siblings aged 30 or
     * less, and false returns those over 30, so siblings of equal age always land in the "less"
     * list.
     */
    private List<FamilyBean> findChildrenByParentId(String parentId, String currentFamilyId, boolean isLess, int age) {
        List<FamilyBean> familyList = new ArrayList<>();
        if (!TextUtils.isEmpty(parentId)) {
            if (isLess) {
                familyList = liteOrm.query(new QueryBuilder<>(FamilyBean.class).appendOrderAscBy("age").where("(father_id = ? or mother_id = ?) and id != ? and age<=? ", parentId, parentId, currentFamilyId, age));
            } else {
                familyList = liteOrm.query(new QueryBuilder<>(FamilyBean.class).appendOrderAscBy("age").where("(father_id = ? or mother_id = ?) and id != ? and age>? ", parentId, parentId, currentFamilyId, age));
            }

        }
        return familyList;
    }

    private List<FamilyBean> findChildrenByParentId(String parentId, String currentFamilyId) {
        List<FamilyBean> familyList = new ArrayList<>();
        // An empty parentId skips the query and returns an empty list, not null.
        if (!TextUtils.isEmpty(parentId)) {
            familyList = liteOrm.query(new QueryBuilder<>(FamilyBean.class).appendOrderAscBy("age").where("(father_id = ? or mother_id = ?) and id != ?", parentId, parentId, currentFamilyId));
        }
        return familyList;
    }

    void save(List<FamilyBean> familyList) {
        liteOrm.save(familyList);
    }

    /**
     * 清空家族表
     */
    void deleteAllFamily() {
        // Removes every FamilyBean row; the tables themselves are kept.
        liteOrm.delete(FamilyBean.class);
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        if (liteOrm != null) {
            liteOrm.close();
        }
    }

    /**
     * 通过id获取夫妻
     */
    FamilyBean getCouple(String familyId, String spouseId) {
        FamilyBean family = findFamilyById(familyId);
        FamilyBean spouse = findFamilyById(spouseId);
        // With both ids found, the family row is returned with the spouse attached. With only the
        // spouse found, the spouse is returned alone. With neither found, the result is null.
        if (family != null) {
            family.setSpouse(spouse);
            return family;
        } else if (spouse != null) {
            return spouse;
        } else {
            return null;
        }
    }

    /**
     * 找到子女及其配偶和子女
     */
    List<FamilyBean> getChildrenAndGrandChildren(FamilyBean currentFamily, String currentFamilyId) {
        List<FamilyBean> myBrothers = findChildrenByParentId(currentFamily.getId(), currentFamilyId);
        //查询配偶
        setSpouse(myBrothers);
        //查询子女
        setChildren(myBrothers);
        return myBrothers;
    }

    /**
     * 找到自己的同辈和配偶
     */
    List<FamilyBean> getMyBrothers(FamilyBean currentFamily, boolean isLess) {
        String currentFamilyId = currentFamily.getId();
        String fatherId = currentFamily.getFather_id();
        String motherId = currentFamily.getMother_id();
        // Uses the father's id and falls back to the mother's only when father_id is null or
        // empty.
        String parentId = TextUtils.isEmpty(fatherId) ? motherId : fatherId;
        int age = currentFamily.getAge();
        List<FamilyBean> myBrothers = findChildrenByParentId(parentId, currentFamilyId, isLess, age);
        //查询兄弟姐妹的配偶
        setSpouse(myBrothers);
        //查询兄弟姐妹的子女
        setChildren(myBrothers);
        return myBrothers;
    }


    private void setChildren(List<FamilyBean> familyBeanList) {
        if (familyBeanList != null) {
            for (FamilyBean f : familyBeanList) {
                // Passing "" as the excluded id keeps every child whose id is non-empty.
                List<FamilyBean> children = findChildrenByParentId(f.getId(), "");
                // Only the spouses of these children are looked up; their own children list stays
                // unset.
                if (children != null && mInquirySpouse) {
                    setSpouse(children);
                }
                f.setChildren(children);
            }
        }
    }

    /**
     * No null check here, because callers pass lists from findChildrenByParentId, which are never
     * null.
     */
    private void setSpouse(List<FamilyBean> familyBeans) {
        for (FamilyBean f : familyBeans) {
            setSpouse(f);
        }
    }

    /**
     * 设置配偶
     * 1.从familyBean的spouseIds获取所有的配偶id
     * 2.去数据库找这个配偶的familyBean
     * 3.找到了就返回
     * 4.找不到就继续尝试
     */
    void setSpouse(FamilyBean familyBean) {
        String spouseIds = familyBean.getSpouseIds();
        if (!TextUtils.isEmpty(spouseIds)) {
            // spouseIds holds a JSON array of id strings. Example: ["a","b"] where "a" has no row
            // and "b" does gives spouse b, and the loop stops at the first hit.
            List<String> spouseList = new GsonBuilder().create().fromJson(spouseIds, new TypeToken<List<String>>() {
            }.getType());
            if (spouseList != null && !spouseList.isEmpty()) {
                for (String spouseId : spouseList) {
                    FamilyBean spouse = findFamilyById(spouseId);
                    if (spouse != null) {
                        familyBean.setSpouse(spouse);
                        return;
                    }
                }
            }
        }
        // Reached when spouseIds is empty or no listed id has a row; this clears any spouse set
        // earlier.
        familyBean.setSpouse(null);
    }

    /**
     * 根据姓名、昵称或称呼搜索
     */
    public List<FamilyBean> getFamilyByNameOrNickname(String name) {
        // Wraps the text in % so it matches as a substring in any of the three columns; an empty
        // string matches every non-null value.
        String searchName = "%" + name + "%";
        return liteOrm.query(new QueryBuilder<>(FamilyBean.class).where("name like ? or nickname like ? or call like ?", searchName, searchName, searchName));
    }
}
