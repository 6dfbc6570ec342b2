/*
 * Read-only entry with an id, a title and a cover image url, with no setters or constructor
 * arguments.
 */
package com.android.openstar.model;

/**
 * 密传
 */
public class ChamberBiography {
    private String id;
    private String title;
    private String cover_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_url() {
        return cover_url;
    }
}
