/*
 * Read-only record of one video: id, title, description, playback and cover addresses, duration
 * and creation time, all kept as strings. The one exception is the selected flag, which the screen
 * can change.
 */
package com.android.openstar.model;

/**
 * 密室视频
 */
public class VideoInfo {
    private String id;
    private String title;
    private String description;
    private String url;
    private String cover_url;
    private String duration;
    private String create_time;
    /**
     * Only field with a setter; it holds selection state for the screen, not data from the record,
     * and starts as false.
     */
    private boolean selected; // 界面状态: 选中

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getDuration() {
        return duration;
    }

    public String getCreate_time() {
        return create_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
