/*
 * Describes one uploaded file: its server id and URLs, a local path and a caption. video_url can
 * be set but has no getter here. Being Serializable lets it, and lists of it, travel in an Intent
 * or a Bundle.
 */
package com.android.openstar.model;

import java.io.Serializable;

/**
 * 上传的文件
 */
public class UploadInfo implements Serializable {
    private String id;
    private String url;
    private String video_url;
    private String path; // 本地路径
    private String comment; // 说明

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
