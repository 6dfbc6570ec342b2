/*
 * Event carrying a string, set at construction, about a member update.
 */
package com.android.openstar.event;

/**
 * 家谱成员信息更新事件
 */
public class GenealogyUpdateEvent {

    private String event;

    public GenealogyUpdateEvent(String event) {
        this.event = event;
    }
}
