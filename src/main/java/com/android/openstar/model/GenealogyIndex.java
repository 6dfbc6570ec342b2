/*
 * One entry of a genealogy table of contents: a name and the page it points to, both plain strings
 * with getters and setters.
 */
package com.android.openstar.model;

/**
 * 族谱目录的一项
 */
public class GenealogyIndex {
    private String namge; // 名字
    private String page;

    public String getNamge() {
        return namge;
    }

    public void setNamge(String namge) {
        this.namge = namge;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
