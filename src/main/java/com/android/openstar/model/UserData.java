/*
 * Pairs the session token with a user object whose type T the caller chooses.
 */
package com.android.openstar.model;

/**
 * 登录/注册的返回: 令牌与用户信息
 */
public class UserData<T> {
    private String token;
    private T user;

    public String getToken() {
        return token;
    }

    public T getUser() {
        return user;
    }
}
