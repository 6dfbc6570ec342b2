/*
 * Event carrying the number of the page to export to PDF, read through getPageNumber.
 */
package com.android.openstar.event;

/**
 * 册谱页面导出PDF事件
 */
public class ExportFragmentToPdfEvent {

    private int pageNumber;

    public ExportFragmentToPdfEvent(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
