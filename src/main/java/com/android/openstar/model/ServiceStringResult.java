package com.android.openstar.model;

/**
 * data 为字符串的接口返回
 */
public class ServiceStringResult extends ServiceResult<String> {
}
