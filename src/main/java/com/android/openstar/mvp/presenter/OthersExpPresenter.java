/*
 * Connects an experience screen to OthersExperienceModel. Each method issues a model request whose
 * listener casts the result and passes it to the view only while a view is attached. It keeps no
 * paging state: loadData forwards the user id and type unchanged and hands loadType straight back
 * to the view. recycle clears the shared view reference so late callbacks skip UI work.
 */
package com.android.openstar.mvp.presenter;

import android.util.Log;

import com.android.openstar.listener.IDataRequestListener;
import com.android.openstar.model.BaseBean;
import com.android.openstar.model.ExperienceBean;
import com.android.openstar.model.ExperienceCommentConfig;
import com.android.openstar.mvp.contract.ExperienceContract;
import com.android.openstar.mvp.model.OthersExperienceModel;

public class OthersExpPresenter extends BasePresenter implements ExperienceContract.Presenter {

  private OthersExperienceModel circleModel;
  private ExperienceContract.View view;


  public OthersExpPresenter(ExperienceContract.View view) {
    circleModel = new OthersExperienceModel();
    this.view = view;
  }



  @Override
  public void loadData(String userId, String type, final int loadType) {
    // The model receives only userId and type, while the listener captures loadType and returns it
    // to the view with the ExperienceBean.
    circleModel.loadData(userId, type, new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {

        final ExperienceBean circleBean = (ExperienceBean) data;
        if (view != null) {
          view.update2loadData(loadType, circleBean);
          Log.i("datas success ", circleBean.getTime() + "-------");
        } else {
          Log.i("datas 错误 ", circleBean.getTime() + "-------");
        }
      }
    });

  }

  @Override
  public void deleteCircle(final String circleId) {
    circleModel.deleteCircle(new IDataRequestListener() {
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
    circleModel.addFavort(circleId, new IDataRequestListener() {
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
    circleModel.deleteFavort(circleId, new IDataRequestListener() {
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
   * A null config ends the call before any request, because the callback reads
   * config.circlePosition.
   */
  public void addComment(String circleId, final String content, String replyUserId, final ExperienceCommentConfig config) {
    if (config == null) {
      return;
    }
    //网络请求
    circleModel.addComment(circleId, content, replyUserId, new IDataRequestListener() {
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
    circleModel.deleteComment(new IDataRequestListener() {
      @Override
      public void loadSuccess(Object data) {
        if (view != null) {
          view.update2DeleteComment(circlePosition, commentId);
        }
      }
    });


  }

  /**
   * Asks the view to show the comment input with android.view.View.VISIBLE and passes config
   * along, and does nothing once recycle has run.
   */
  public void showEditTextBody(ExperienceCommentConfig config) {
    if (view != null) {
      view.updateEditTextBodyVisible(android.view.View.VISIBLE, config);
    }
  }

  /**
   * After this, every pending listener finds view null and leaves the screen untouched.
   */
  public void recycle() {
    view = null;
  }

}
