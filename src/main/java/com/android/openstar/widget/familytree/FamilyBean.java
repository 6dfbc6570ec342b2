/*
 * Holds one family member both as a row of the LiteOrm table FamilyBean and as a Parcelable that
 * can be passed between Android components. The stored columns carry identity, parent,
 * foster-parent and spouse links as id strings. The @Ignore fields spouse, children and isSelect
 * are not stored; they live only in memory and FamilyDBHelper fills them to build a small tree.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order.
 * Because spouse and children are written recursively, a parcel carries the whole subtree attached
 * to this member.
 */
package com.android.openstar.widget.familytree;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.List;

/**
 * 表 结构
 */

@Table("FamilyBean")
public class FamilyBean implements Parcelable {
    /**
     * 性别男
     */
    public static final String SEX_MALE = "1";
    /**
     * 性别女
     */
    public static final String SEX_FEMALE = "2";
    /**
     * ID
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String id;
    /**
     * 名字   name
     */
    private String name;

    /**
     * getDisplayName checks this first, so a non-empty nickname hides both name and code.
     */
    private String nickname;//昵称
    /**
     * 头像地址 img URL地址
     */
    private String avatar;
    /**
     * 在世
     */
    private String live;
    /**
     * 父亲
     */
    private String father_id;
    /**
     * 母亲
     */
    private String mother_id;
    /**
     * 籍贯住址
     */
    private String address;
    /**
     * 养父
     */
    private String foster_father_id;
    /**
     * 养母
     */
    private String foster_mother_id;
    /**
     * 户主 code
     */
    private String code;
    /**
     * 配偶id
     */
    private List<String> spouse_ids;
    /**
     * 职业
     */
    private String job;
    /**
     * 性别  1男 2女
     */
    private String sex;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 称呼
     */
    private String call;
    /**
     * spouseIds
     */
    private String spouseIds;
    /**
     * 创始人
     */
    private String owner;
    /**
     * 购买空间信息
     */
    private String buy_space;
    /**
     * 是否是根节点
     */
    private boolean is_source;
    /**
     * 是否为族譜追根对象。true，將族譜置為追根對象模式。
     */
    private boolean is_ancestry;
    /**
     * 為"1"時表示可使用族譜服務。
     */
    private String family_tree_service;

    /**
     * UI selection flag. It is left out of the table but carried through the parcel, and both
     * constructors start it at false.
     */
    @Ignore
    private boolean isSelect;
    /**
     * Filled by FamilyDBHelper.setSpouse with the first spouse id in spouseIds that exists in the
     * database, or by getCouple; null when no id matched.
     */
    @Ignore
    private FamilyBean spouse;
    /**
     * Filled by FamilyDBHelper.setChildren with rows whose father_id or mother_id equals this id,
     * ordered by ascending age.
     */
    @Ignore
    private List<FamilyBean> children;
    /**
     * 购买文字说明
     */
    private String buy_word;


    private String star;
    /**
     * 元素对象名称：has_star
     * 内容：true，为分享者；false，为被分享者
     */
    private String has_star;
    /**
     * 年龄
     */
    private int age;


    /**
     * Calling equals on the constant makes a null family_tree_service return false instead of
     * throwing; any value other than exactly "1" also returns false.
     */
    public boolean canUse() {
        return "1".equals(family_tree_service);
    }

    /**
     * Starts unselected; the other fields stay null, false or 0 until setters or LiteOrm fill
     * them.
     */
    public FamilyBean() {
        this.isSelect = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public String getMother_id() {
        return mother_id;
    }

    public void setMother_id(String mother_id) {
        this.mother_id = mother_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFoster_father_id() {
        return foster_father_id;
    }

    public void setFoster_father_id(String foster_father_id) {
        this.foster_father_id = foster_father_id;
    }

    public String getFoster_mother_id() {
        return foster_mother_id;
    }

    public void setFoster_mother_id(String foster_mother_id) {
        this.foster_mother_id = foster_mother_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getSpouse_ids() {
        return spouse_ids;
    }

    public void setSpouse_ids(List<String> spouse_ids) {
        this.spouse_ids = spouse_ids;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getSpouseIds() {
        return spouseIds;
    }

    public void setSpouseIds(String spouseIds) {
        this.spouseIds = spouseIds;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public FamilyBean getSpouse() {
        return spouse;
    }

    public void setSpouse(FamilyBean spouse) {
        this.spouse = spouse;
    }

    public List<FamilyBean> getChildren() {
        return children;
    }

    public void setChildren(List<FamilyBean> children) {
        this.children = children;
    }

    public String getBuy_space() {
        return buy_space;
    }

    public void setBuy_space(String buy_space) {
        this.buy_space = buy_space;
    }

    public boolean isIs_source() {
        return is_source;
    }

    public void setIs_source(boolean is_source) {
        this.is_source = is_source;
    }

    public boolean isIs_ancestry() {
        return is_ancestry;
    }

    public void setIs_ancestry(boolean is_ancestry) {
        this.is_ancestry = is_ancestry;
    }

    public String getFamily_tree_service() {
        return family_tree_service;
    }

    public void setFamily_tree_service(String family_tree_service) {
        this.family_tree_service = family_tree_service;
    }

    /**
     * Falls back from nickname to name to code, treating null and "" alike. Example: nickname "",
     * name "Li", code "A7" gives "Li"; if name is also empty it gives "A7", and a null code gives
     * null.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(getNickname()) ? (TextUtils.isEmpty(getName()) ? getCode() : getName()) : getNickname();
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getBuy_word() {
        return buy_word;
    }

    public void setBuy_word(String buy_word) {
        this.buy_word = buy_word;
    }

    public String getHas_star() {
        return has_star;
    }

    public void setHas_star(String has_star) {
        this.has_star = has_star;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with FamilyBean(Parcel). A new field must be added
        // at the same position in both methods, or every later read picks up the wrong value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.live);
        dest.writeString(this.father_id);
        dest.writeString(this.mother_id);
        dest.writeString(this.address);
        dest.writeString(this.foster_father_id);
        dest.writeString(this.foster_mother_id);
        dest.writeString(this.code);
        // A null list is written as a null marker, and createStringArrayList turns it back into
        // null rather than an empty list.
        dest.writeStringList(this.spouse_ids);
        dest.writeString(this.job);
        dest.writeString(this.buy_space);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.call);
        dest.writeString(this.spouseIds);
        dest.writeString(this.owner);
        // Booleans go out as one byte each, 1 for true and 0 for false, and are read back as
        // "non-zero means true".
        dest.writeByte(this.is_source ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_ancestry ? (byte) 1 : (byte) 0);
        dest.writeString(this.family_tree_service);
        dest.writeString(this.star);
        dest.writeString(this.buy_word);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        // Writes the spouse with its own writeToParcel, including that spouse's spouse and
        // children, so linked members are copied rather than shared.
        dest.writeParcelable(this.spouse, flags);
        // Writes every child recursively through the same method, so the parcel size grows with
        // the depth and width of the attached tree.
        dest.writeTypedList(this.children);
        dest.writeString(this.has_star);
        dest.writeInt(this.age);
    }

    /**
     * Mirrors writeToParcel step by step. The isSelect reset is overwritten later by the byte read
     * from the parcel.
     */
    protected FamilyBean(Parcel in) {
        this.isSelect = false;
        this.id = in.readString();
        this.name = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.live = in.readString();
        this.father_id = in.readString();
        this.mother_id = in.readString();
        this.address = in.readString();
        this.foster_father_id = in.readString();
        this.foster_mother_id = in.readString();
        this.code = in.readString();
        this.spouse_ids = in.createStringArrayList();
        this.job = in.readString();
        this.buy_space = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.call = in.readString();
        this.spouseIds = in.readString();
        this.owner = in.readString();
        this.is_source = in.readByte() != 0;
        this.is_ancestry = in.readByte() != 0;
        this.family_tree_service = in.readString();
        this.star = in.readString();
        this.buy_word = in.readString();
        this.isSelect = in.readByte() != 0;
        // Uses FamilyBean's class loader so the framework can find CREATOR for the nested spouse;
        // a null spouse written earlier comes back as null.
        this.spouse = in.readParcelable(FamilyBean.class.getClassLoader());
        // Rebuilds the children through CREATOR, which calls this constructor again for each child
        // and so restores the full subtree.
        this.children = in.createTypedArrayList(CREATOR);
        this.has_star = in.readString();
        this.age = in.readInt();
    }

    /**
     * Android reads this static field by name to rebuild parcelled FamilyBean objects and arrays
     * of them.
     */
    public static final Creator<FamilyBean> CREATOR = new Creator<FamilyBean>() {
        @Override
        public FamilyBean createFromParcel(Parcel source) {
            return new FamilyBean(source);
        }

        @Override
        public FamilyBean[] newArray(int size) {
            return new FamilyBean[size];
        }
    };
}
