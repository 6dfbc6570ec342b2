/*
 * Bridges the attention feed screen and AttentionModel. Each public call starts a model request
 * with an anonymous IDataRequestListener, and its loadSuccess casts the result and forwards it to
 * the view. Paging state lives in page and pageSize and is changed only by loadData. The view
 * reference is shared by every callback and cleared by recycle, so callbacks that arrive after
 * that leave the UI alone.
 */
package com.android.openstar.mvp.presenter;

import android.util.Log;

import com.android.openstar.listener.IDataRequestListener;
import com.android.openstar.model.BaseBean;
import com.android.openstar.model.CircleBean;
import com.android.openstar.model.CommentConfig;
import com.android.openstar.mvp.contract.CircleContract;
import com.android.openstar.mvp.model.AttentionModel;

/**
 * @des 获取朋友圈数据Presenter
 */
public class AttentionPresenter implements CircleContract.Presenter {

  /**
   * These are the loadType values for loadData, and any value other than TYPE_PULLREFRESH is
   * treated as loading the next page.
   */
  public static final int TYPE_PULLREFRESH = 1;
  public static final int TYPE_LOADMORE = 2;

  /**
   * The current page is one-based: it is reset to 1 on refresh and raised by one on every other
   * load type.
   */
  private int page = 1;
  private int pageSize = 15;
  private AttentionModel attentionModel;
  private CircleContract.View view;

  public AttentionPresenter(CircleContract.View view) {
    attentionModel = new AttentionModel();
    this.view = view;
  }


  @Override
  public void loadData(final int loadType) {
    // For example, a refresh requests page 1, and two later load-more calls request pages 2 and 3,
    // each with pageSize 15; page advances before the request is sent.
    if (loadType == TYPE_PULLREFRESH) {
      page = 1;
    } else {
      page = page + 1;
    }
    attentionModel.loadData(new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {

        // The cast expects the model to deliver a CircleBean here, and loadType is handed back so
        // the view knows which kind of load produced the data.
        final CircleBean circleBean = (CircleBean) data;
        if (view != null) {
          view.update2loadData(loadType, circleBean);
        } else {
          Log.i("datas 错误 ", circleBean.getTime() + "-------");
        }
      }
    }, page, pageSize);


  }

  @Override
  public void deleteCircle(final String circleId) {
    attentionModel.deleteCircle(new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        if (view != null) {
          view.update2DeleteCircle(circleId);
        }
      }
    });
  }

  @Override
  public void addFavort(final int circlePosition, String circleId) {
    attentionModel.addFavort(circleId, new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        BaseBean baseBean = (BaseBean) data;
        if (view != null) {
          view.update2AddFavorite(circlePosition, baseBean);
        }
      }
    });
  }

  @Override
  public void deleteFavort(final String circleId) {
    attentionModel.deleteFavort(circleId, new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        BaseBean baseBean = (BaseBean) data;
        if (view != null) {
          view.update2DeleteFavort(baseBean);
        }
      }
    });

  }

  /**
   * Without a config nothing is requested, because the success callback needs
   * config.circlePosition to tell the view which item changed.
   */
  public void addComment(String circleId, final String content, String replyUserId, final CommentConfig config) {
    if (config == null) {
      return;
    }
    //网络请求
    attentionModel.addComment(circleId, content, replyUserId, new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        if (view != null) {
          view.update2AddComment(config.circlePosition);
        }
      }
    });
  }


  @Override
  public void deleteComment(final int circlePosition, String commentId) {
    attentionModel.deleteComment(new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        if (view != null) {
          view.update2DeleteComment(circlePosition, commentId);
        }
      }
    });


  }

  /**
   * 删除评论
   */
  public void onDeleteComment(String commentId, final int circlePosition, final int commentPosition) {
    // Unlike deleteComment, this passes the comment id to the model and reports both the circle
    // and comment positions through update3DeleteComment.
    attentionModel.deleteComment(String.valueOf(commentId), new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        if (view != null) {
          view.update3DeleteComment(circlePosition, commentPosition, commentId);
        }
      }
    });
  }

  public void showEditTextBody(CommentConfig config) {
    if (view != null) {
      view.updateEditTextBodyVisible(android.view.View.VISIBLE, config);
    }
  }

  /**
   * Call when the view goes away, so that later callbacks find view null and skip their updates.
   */
  public void recycle() {
    view = null;
  }

}
