package com.android.openstar.config;

/**
 * 常量
 */
public class Constants {

    /**
     * 服务器地址的设置（系统属性），例如 http://127.0.0.1:8080；设置后应用的所有请求都发往该服务器
     */
    public static final String KEY_SERVER = "openstar.server";

    /**
     * 临时文件目录（拍照、压缩图片等）
     */
    public static final String PATH_TEMP = "/temp/";
}
