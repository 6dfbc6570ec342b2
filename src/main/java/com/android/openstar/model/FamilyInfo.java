/*
 * Profile of one family member. It covers identity and names, sex, birth and death data, birth
 * rank, marriage, birthplace, current address, burial place, contact and profile text, owner, and
 * editing rights. Most personal fields have setters for editing. The names, marriageText,
 * provinceCityArea, detail_address, owner and account fields have getters only. As a Parcelable,
 * writeToParcel writes all 36 fields and the Parcel constructor reads them back in the same order,
 * so an instance can be put into an Intent or Bundle.
 */
package com.android.openstar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家人
 */
public class FamilyInfo implements Parcelable {
    private String id;
    private String code; // 开星号
    private String realname;
    private String displayName; // 显示的名字
    private String generateDisplayName;
    private String autoName;
    private String avatar;
    /**
     * sex, live and divoced are Strings, so checks must compare text such as "1", not ints.
     */
    private String sex; // 1男 2女
    private String call; // 称呼
    private String birthday;
    /**
     * birthtime and rank are ints and stay 0 when not filled, unlike the String fields, which stay
     * null.
     */
    private int birthtime; // 出生时辰
    private String deathtime;
    private String live; // 1在世 0去世
    private int rank; // 排行
    private String job;
    /**
     * divoced has a setter while marriageText does not, so changing divoced leaves marriageText as
     * it was.
     */
    private String divoced; // 离异
    private String marriageText; // 婚姻状况
    private String province;
    private String city;
    private String area;
    /**
     * setProvince, setCity and setArea do not touch provinceCityArea, so after edits it still
     * holds the earlier text.
     */
    private String provinceCityArea; // 籍贯: 省-市-区
    private String now_province;
    private String now_city;
    private String now_area;
    private String detail_address;
    private String bury_address; // 安葬地
    private String weixin;
    private String signature;
    private String abstractx; // 简介
    private String tags;
    private String constellation; // 星座
    private String owner; // 控制者的 id
    private String owner_name;
    private String has_star;
    private String buy_space;
    /**
     * Read through canEdit() rather than an isCanEdit getter, and it has no setter.
     */
    private boolean canEdit; // 我是否可以编辑

    /**
     * Leaves every field null, zero or false.
     */
    public FamilyInfo() {
    }

    public boolean canEdit() {
        return canEdit;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGenerateDisplayName() {
        return generateDisplayName;
    }

    public String getAutoName() {
        return autoName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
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

    public void setBirthtime(int birthtime) {
        this.birthtime = birthtime;
    }

    public String getDeathtime() {
        return deathtime;
    }

    public void setDeathtime(String deathtime) {
        this.deathtime = deathtime;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDivoced() {
        return divoced;
    }

    public void setDivoced(String divoced) {
        this.divoced = divoced;
    }

    public String getMarriageText() {
        return marriageText;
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

    public String getProvinceCityArea() {
        return provinceCityArea;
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

    public String getDetail_address() {
        return detail_address;
    }

    public String getBury_address() {
        return bury_address;
    }

    public void setBury_address(String bury_address) {
        this.bury_address = bury_address;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getSignature() {
        return signature;
    }

    public String getAbstractx() {
        return abstractx;
    }

    public String getTags() {
        return tags;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getHas_star() {
        return has_star;
    }

    public String getBuy_space() {
        return buy_space;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor: 33 Strings, the ints
        // birthtime and rank at positions 11 and 14, and canEdit last as a byte.
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.realname);
        dest.writeString(this.displayName);
        dest.writeString(this.generateDisplayName);
        dest.writeString(this.autoName);
        dest.writeString(this.avatar);
        dest.writeString(this.sex);
        dest.writeString(this.call);
        dest.writeString(this.birthday);
        dest.writeInt(this.birthtime);
        dest.writeString(this.deathtime);
        dest.writeString(this.live);
        dest.writeInt(this.rank);
        dest.writeString(this.job);
        dest.writeString(this.divoced);
        dest.writeString(this.marriageText);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.provinceCityArea);
        dest.writeString(this.now_province);
        dest.writeString(this.now_city);
        dest.writeString(this.now_area);
        dest.writeString(this.detail_address);
        dest.writeString(this.bury_address);
        dest.writeString(this.weixin);
        dest.writeString(this.signature);
        dest.writeString(this.abstractx);
        dest.writeString(this.tags);
        dest.writeString(this.constellation);
        dest.writeString(this.owner);
        dest.writeString(this.owner_name);
        dest.writeString(this.has_star);
        dest.writeString(this.buy_space);
        // The boolean is written as a byte, 1 for true and 0 for false.
        dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
    }

    protected FamilyInfo(Parcel in) {
        // Reads must follow writeToParcel exactly; reading an int where a String was written
        // misreads every later field.
        this.id = in.readString();
        this.code = in.readString();
        this.realname = in.readString();
        this.displayName = in.readString();
        this.generateDisplayName = in.readString();
        this.autoName = in.readString();
        this.avatar = in.readString();
        this.sex = in.readString();
        this.call = in.readString();
        this.birthday = in.readString();
        this.birthtime = in.readInt();
        this.deathtime = in.readString();
        this.live = in.readString();
        this.rank = in.readInt();
        this.job = in.readString();
        this.divoced = in.readString();
        this.marriageText = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.provinceCityArea = in.readString();
        this.now_province = in.readString();
        this.now_city = in.readString();
        this.now_area = in.readString();
        this.detail_address = in.readString();
        this.bury_address = in.readString();
        this.weixin = in.readString();
        this.signature = in.readString();
        this.abstractx = in.readString();
        this.tags = in.readString();
        this.constellation = in.readString();
        this.owner = in.readString();
        this.owner_name = in.readString();
        this.has_star = in.readString();
        this.buy_space = in.readString();
        // Any non-zero byte reads back as true.
        this.canEdit = in.readByte() != 0;
    }

    /**
     * Android rebuilds FamilyInfo objects and arrays from a Parcel through this static CREATOR.
     */
    public static final Creator<FamilyInfo> CREATOR = new Creator<FamilyInfo>() {
        @Override
        public FamilyInfo createFromParcel(Parcel source) {
            return new FamilyInfo(source);
        }

        @Override
        public FamilyInfo[] newArray(int size) {
            // Returns an array of the given size whose entries are all null.
            return new FamilyInfo[size];
        }
    };
}
