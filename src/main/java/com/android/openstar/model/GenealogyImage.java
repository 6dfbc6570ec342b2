/*
 * One genealogy image: an id, a caption and the image address. The title and url can be replaced
 * after loading, but the id cannot.
 */
package com.android.openstar.model;

/**
 * 族谱图片
 */
public class GenealogyImage {
    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
