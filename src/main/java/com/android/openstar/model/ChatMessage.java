/*
 * Read-only chat message with id, sender member id, text, status and creation time, all kept as
 * Strings, so nothing is parsed here.
 */
package com.android.openstar.model;

/**
 * 聊天消息
 */
public class ChatMessage {
    private String id;
    private String memberId;
    private String message;
    private String status;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }
}
