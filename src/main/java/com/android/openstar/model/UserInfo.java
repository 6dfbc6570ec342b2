/*
 * Profile of a user or family member. It holds identity, personal data, native and current places,
 * job, interest and tag text, ID-card data, star application fields and an edit permission flag.
 * Most fields are read-only. Setters exist only for realname, avatar, birthday, and the native and
 * current place fields, including their combined forms.
 */
package com.android.openstar.model;

/**
 * 用户 (或家人) 的资料
 */
public class UserInfo {
    private String id;
    private String code; // 开星号
    private String token;
    private String realname;
    private String nickname;
    private String displayName;
    private String avatar;
    /**
     * Stored as a string, so compare it with "1" or "2" as text, not as numbers.
     */
    private String sex; // 1男 2女
    private String birthday;
    /**
     * A primitive int that defaults to 0 when absent, so a 0 cannot be told apart from a missing
     * value.
     */
    private int birthtime; // 出生时辰
    /**
     * Read as sent; this class does not derive it from birthday.
     */
    private int age;
    private String mobile;
    private String grade; // 会员等级
    private String certified; // 实名认证状态
    private String has_star;
    private String owner; // 控制者的 id
    private String relationship;
    private int familyCount; // 家人数
    private String province;
    private String city;
    private String area;
    /**
     * The province, city and area fields hold the same place as separate parts. Nothing here keeps
     * them in step with this combined string, so update both together.
     */
    private String address; // 籍贯: 省-市-区
    private String now_province;
    private String now_city;
    private String now_area;
    /**
     * The combined form of now_province, now_city and now_area. As with address, setting the parts
     * does not update it.
     */
    private String liveAddress; // 现居地: 省-市-区
    private String jobText; // 职业, 逗号分隔
    private String interestText; // 兴趣, 逗号分隔
    private String tagText; // 标签, 逗号分隔
    private String signature;
    private String abstractx; // 简介
    private String transfer_code; // 移交密码
    /**
     * The ID-card number and name, plus the front and back image fields, all kept as received.
     */
    private String idcard;
    private String id_card_name;
    private String idcard_front;
    private String idcard_back;
    private String apply_status; // 五星申请状态
    /**
     * Applicant name, phone and text for the star application; read-only here.
     */
    private String apply_name;
    private String apply_mobile;
    private String apply_content;
    /**
     * Read through canEdit() rather than a conventional getter; false when absent.
     */
    private boolean canEdit; // 我是否可以编辑

    /**
     * Returns the stored permission flag as is; nothing here computes it.
     */
    public boolean canEdit() {
        return canEdit;
    }

    /**
     * Returns jobText unchanged, the same value as getJobText; despite the name, no list is joined
     * here.
     */
    public String jobListToString() {
        return jobText;
    }

    /**
     * Same as getInterestText: returns the stored text as is.
     */
    public String interestListToString() {
        return interestText;
    }

    /**
     * Same as getTagText: returns the stored text as is.
     */
    public String tagListToString() {
        return tagText;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getRealname() {
        return realname;
    }

    /**
     * Changes only realname; displayName and nickname are not recalculated.
     */
    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Replaces only the avatar field; nothing else in the profile depends on it here.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getBirthtime() {
        return birthtime;
    }

    public int getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGrade() {
        return grade;
    }

    public String getCertified() {
        return certified;
    }

    public String getHas_star() {
        return has_star;
    }

    public String getOwner() {
        return owner;
    }

    public String getRelationship() {
        return relationship;
    }

    public int getFamilyCount() {
        return familyCount;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Sets only the combined string; province, city and area keep their previous values.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getNow_province() {
        return now_province;
    }

    public void setNow_province(String now_province) {
        this.now_province = now_province;
    }

    public String getNow_city() {
        return now_city;
    }

    public void setNow_city(String now_city) {
        this.now_city = now_city;
    }

    public String getNow_area() {
        return now_area;
    }

    public void setNow_area(String now_area) {
        this.now_area = now_area;
    }

    /**
     * Sets only the combined string; now_province, now_city and now_area keep their previous
     * values.
     */
    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public String getJobText() {
        return jobText;
    }

    public String getInterestText() {
        return interestText;
    }

    public String getTagText() {
        return tagText;
    }

    public String getSignature() {
        return signature;
    }

    public String getAbstractx() {
        return abstractx;
    }

    public String getTransfer_code() {
        return transfer_code;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getId_card_name() {
        return id_card_name;
    }

    public String getIdcard_front() {
        return idcard_front;
    }

    public String getIdcard_back() {
        return idcard_back;
    }

    public String getApply_status() {
        return apply_status;
    }

    public String getApply_name() {
        return apply_name;
    }

    public String getApply_mobile() {
        return apply_mobile;
    }

    public String getApply_content() {
        return apply_content;
    }
}
