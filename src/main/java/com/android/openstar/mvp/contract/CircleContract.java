/*
 * Defines both sides of the moments feed screen in a View/Presenter split. Presenter methods take
 * user actions: load, delete a post, like, unlike and delete a comment. View methods take the
 * screen updates that follow, along with loading, error and comment-box display.
 */
package com.android.openstar.mvp.contract;

import com.android.openstar.model.BaseBean;
import com.android.openstar.model.CircleBean;
import com.android.openstar.model.CommentConfig;

/**
 * 朋友圈（动态列表）的 View 与 Presenter 约定
 */
public interface CircleContract {

    interface View {

        void showLoading(String message);

        void hideLoading();

        void showError(String msg);

        void update2DeleteCircle(String circleId);

        void update2AddFavorite(int circlePosition, BaseBean baseBean);

        void update2DeleteFavort(BaseBean baseBean);

        void update2AddComment(int circlePosition);

        void update2DeleteComment(int circlePosition, String commentId);

        /**
         * Unlike update2DeleteComment, this also carries the comment's position within the post,
         * as well as the post position and comment id.
         */
        void update3DeleteComment(int circlePosition, int commentPosition, String commentId);

        void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig);

        /**
         * loadType is passed back together with circleBean, so the view can tell which kind of
         * load produced the data.
         */
        void update2loadData(int loadType, CircleBean circleBean);
    }

    interface Presenter {

        void loadData(int loadType);

        void deleteCircle(String circleId);

        void addFavort(int circlePosition, String circleId);

        void deleteFavort(String circleId);

        void deleteComment(int circlePosition, String commentId);
    }
}
