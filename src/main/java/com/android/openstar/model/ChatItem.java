/*
 * Chat list row with an id, a name, a type, an unread count and the last ChatMessage; only type
 * and unRead have setters.
 */
package com.android.openstar.model;

/**
 * 聊天列表的一项
 */
public class ChatItem {
    private String id;
    private String displayName;
    private String type;
    /**
     * Kept as a String, so numeric checks must parse it first.
     */
    private String unRead; // 未读数
    private ChatMessage lastMessage;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnRead() {
        return unRead;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }
}
