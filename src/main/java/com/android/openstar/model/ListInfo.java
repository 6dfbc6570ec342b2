/*
 * Generic page of results holding items of type T, plus two float totals.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 分页列表; 列表按接口放在 list 或 data 中, add/reduce 为账户明细的收入与支出合计
 */
public class ListInfo<T> {
    private List<T> list;
    private List<T> data;
    /**
     * Both totals are primitive floats, so they read 0 when the reply leaves them out.
     */
    private float add;
    private float reduce;

    public List<T> getList() {
        return list;
    }

    public List<T> getData() {
        return data;
    }

    public float getAdd() {
        return add;
    }

    public float getReduce() {
        return reduce;
    }
}
