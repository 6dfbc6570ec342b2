/*
 * Storage space: total is a string while used is an int, so parse total before comparing the two.
 */
package com.android.openstar.model;

/**
 * 存储空间 (字节)
 */
public class SpaceBean {
    private String total;
    private int used;

    public String getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }
}
