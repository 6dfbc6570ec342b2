/*
 * Chapter data that can travel between screens as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same five values in the same order: id, index, title, content,
 * messageCount. CREATOR rebuilds instances from that stream.
 */
package com.android.openstar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 密传的章节
 */
public class ChapterInfo implements Parcelable {
    private String id;
    /**
     * index is a String, so comparing two values as text puts "10" before "2".
     */
    private String index; // 序号
    private String title;
    private String content;
    private int messageCount; // 留言数

    public ChapterInfo() {
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getMessageCount() {
        return messageCount;
    }

    /**
     * messageCount is the only value that can change after creation.
     */
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.index);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.messageCount);
    }

    /**
     * Reads must match writeToParcel field for field; a new field has to be added to both at the
     * same position.
     */
    protected ChapterInfo(Parcel in) {
        this.id = in.readString();
        this.index = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.messageCount = in.readInt();
    }

    /**
     * Android rebuilds ChapterInfo objects and arrays from a Parcel through this static CREATOR.
     */
    public static final Creator<ChapterInfo> CREATOR = new Creator<ChapterInfo>() {
        @Override
        public ChapterInfo createFromParcel(Parcel source) {
            return new ChapterInfo(source);
        }

        @Override
        public ChapterInfo[] newArray(int size) {
            return new ChapterInfo[size];
        }
    };
}
