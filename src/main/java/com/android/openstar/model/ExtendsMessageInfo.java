/*
 * Read-only system message with id, type, text, status and creation time, plus a selected flag.
 */
package com.android.openstar.model;

/**
 * 系统消息
 */
public class ExtendsMessageInfo {
    private String id;
    private String type;
    private String message;
    private String status;
    private String create_time;
    /**
     * selected is the only writable field and starts false for every message.
     */
    private boolean selected; // 界面状态: 选中

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
