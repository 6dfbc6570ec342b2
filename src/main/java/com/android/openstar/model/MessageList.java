package com.android.openstar.model;

/**
 * 留言 (只用到列表的长度)
 */
public class MessageList {
}
