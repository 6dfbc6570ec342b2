package com.android.openstar.model;

/**
 * 检查令牌的返回 (应用不读其内容)
 */
public class TokenInfo {
}
