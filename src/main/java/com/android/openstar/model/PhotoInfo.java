/*
 * One media item of an experience post: an image address and a video address.
 */
package com.android.openstar.model;

/**
 * 经验贴的图片或视频
 */
public class PhotoInfo {
    private String url;
    private String video_url;

    public String getUrl() {
        return url;
    }

    public String getVideo_url() {
        return video_url;
    }
}
