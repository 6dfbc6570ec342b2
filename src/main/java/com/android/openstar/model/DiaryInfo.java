/*
 * Holds one diary entry: its title, text, creation time, weekday text and attached uploads. It has
 * no setters and no constructor, so its fields are filled only by deserialization. Being
 * Serializable lets it travel in an Intent or a Bundle.
 */
package com.android.openstar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日记
 */
public class DiaryInfo implements Serializable {
    private String id;
    private String title;
    private String content;
    private String create_time;
    private String weekText; // 星期
    private List<UploadInfo> photos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getWeekText() {
        return weekText;
    }

    public List<UploadInfo> getPhotos() {
        return photos;
    }
}
