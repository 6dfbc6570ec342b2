package com.android.openstar.event;

/**
 * 用户信息更新事件
 */
public class UpdateUserInfoEvent {
}
