/*
 * Single callback that hands back loaded data as Object, so the receiver must cast it.
 */
package com.android.openstar.listener;

/**
 * 数据请求回调
 */
public interface IDataRequestListener {

    void loadSuccess(Object data);
}
