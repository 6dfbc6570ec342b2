/*
 * Album holder whose only field, id, has no setter, so it stays null unless filled by reflection,
 * as JSON parsers do.
 */
package com.android.openstar.model;

/**
 * 相册
 */
public class AlbumInfo {
    private String id;

    public String getId() {
        return id;
    }
}
