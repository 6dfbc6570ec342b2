/*
 * Mutable holder with public fields that tell where a new comment goes. Type is PUBLIC or REPLY.
 */
package com.android.openstar.model;

/**
 * 评论输入框的配置: 评论哪一条、回复哪一个评论
 */
public class CommentConfig {
    public int circlePosition;
    public int commentPosition;
    public Type commentType;
    /**
     * replyUser holds a whole post entry from CircleBean, not a comment.
     */
    public CircleBean.DataBeanX.DataBean replyUser;

    public enum Type {
        PUBLIC, REPLY
    }
}
