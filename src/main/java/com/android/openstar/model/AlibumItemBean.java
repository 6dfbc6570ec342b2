/*
 * Data for one album entry: ids, parent id, type, text, media url and duration, plus the
 * screen-only showingEdit flag. Id, pid, type and title have setters so an entry can be built or
 * edited locally. chamber_album_id, description, url and duration can only be read.
 */
package com.android.openstar.model;

/**
 * 相册里的一项: 文件夹、图片、视频或文件 (type 为 folder/image/video/file)
 */
public class AlibumItemBean {
    private String id;
    private String pid;
    private String chamber_album_id;
    private String type; // 类型
    private String title;
    private String description;
    private String url;
    /**
     * Kept as a String, so callers that need a number must parse it.
     */
    private String duration; // 视频时长
    /**
     * Starts false for every new item and changes only through setShowingEdit.
     */
    private boolean showingEdit; // 界面状态: 显示编辑

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getChamber_album_id() {
        return chamber_album_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isShowingEdit() {
        return showingEdit;
    }

    public void setShowingEdit(boolean showingEdit) {
        this.showingEdit = showingEdit;
    }
}
