/*
 * Event carrying an int change type fixed at construction.
 */
package com.android.openstar.event;

/**
 * 经历更改事件
 */
public class ExperienceChangeEvent {

    private int type;

    public ExperienceChangeEvent(int type) {
        this.type = type;
    }
}
