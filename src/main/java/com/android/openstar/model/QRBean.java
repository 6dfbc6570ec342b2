package com.android.openstar.model;

/**
 * 推广二维码的返回, data 为二维码图片地址
 */
public class QRBean extends ServiceResult<String> {
}
