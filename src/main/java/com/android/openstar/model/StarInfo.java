/*
 * Item details that can travel between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the eight string fields in the same order. CREATOR lets Android
 * rebuild instances from a Parcel.
 */
package com.android.openstar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品详情
 */
public class StarInfo implements Parcelable {
    private String id;
    private String name;
    private String cover_url;
    private String price;
    private String intro;
    private String detail;
    private String annexation;
    private String basic;

    /**
     * In this class, fields are assigned only by the Parcel constructor, so an instance made here
     * has every field null.
     */
    public StarInfo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getPrice() {
        return price;
    }

    public String getIntro() {
        return intro;
    }

    public String getDetail() {
        return detail;
    }

    public String getAnnexation() {
        return annexation;
    }

    public String getBasic() {
        return basic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in StarInfo(Parcel). Adding, removing or
        // swapping a field on one side shifts every later field when the object is read back. Null
        // strings round-trip as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover_url);
        dest.writeString(this.price);
        dest.writeString(this.intro);
        dest.writeString(this.detail);
        dest.writeString(this.annexation);
        dest.writeString(this.basic);
    }

    protected StarInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cover_url = in.readString();
        this.price = in.readString();
        this.intro = in.readString();
        this.detail = in.readString();
        this.annexation = in.readString();
        this.basic = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling. newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<StarInfo> CREATOR = new Creator<StarInfo>() {
        @Override
        public StarInfo createFromParcel(Parcel source) {
            return new StarInfo(source);
        }

        @Override
        public StarInfo[] newArray(int size) {
            return new StarInfo[size];
        }
    };
}
