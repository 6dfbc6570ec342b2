package com.android.openstar.model;

/**
 * 评论的返回 (应用不读其内容)
 */
public class CommentInfo {
}
