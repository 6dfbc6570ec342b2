/*
 * Event for a family tree change. The no-argument constructor leaves treeChangeId null, so no
 * member is named for selection.
 */
package com.android.openstar.event;

/**
 * 家谱树更改事件，treeChangeId 为更改后要选中的成员
 */
public class GenealogyTreeChangeEvent {

    private String treeChangeId;

    public GenealogyTreeChangeEvent() {
    }

    public GenealogyTreeChangeEvent(String treeChangeId) {
        this.treeChangeId = treeChangeId;
    }

    public String getTreeChangeId() {
        return treeChangeId;
    }
}
