/*
 * Event carrying a string about an album change, read back through getEvent.
 */
package com.android.openstar.event;

/**
 * 相册更新事件
 */
public class AlbumUpdateEvent {

    private String event;

    public AlbumUpdateEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
