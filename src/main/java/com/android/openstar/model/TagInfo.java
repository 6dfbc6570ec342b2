/*
 * A tag value plus a selection flag. The value is read-only here, while selected starts false and
 * is toggled through setSelected.
 */
package com.android.openstar.model;

/**
 * 标签 (职业、兴趣等字典项)
 */
public class TagInfo {
    private String value;
    private boolean selected; // 界面状态: 选中

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
