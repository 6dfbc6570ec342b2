/*
 * Read-only record of the newest app version: version string, title, body text, download address
 * and whether the update is forced. It has getters only and no setters.
 */
package com.android.openstar.model;

/**
 * 最新版本
 */
public class VersionInfo {
    private String version;
    private String title;
    private String contents;
    private String download; // 下载地址
    private boolean forceUpdate; // 强制更新

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getDownload() {
        return download;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
