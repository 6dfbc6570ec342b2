/*
 * Wraps the server endpoints for the moments feed, thumbs-up and comments, and hands successful
 * results back through IDataRequestListener. The constructor builds one Retrofit ServiceApi proxy,
 * and each public method passes its arguments straight to a *Server method that sends the stored
 * access token along with them. Every Retrofit callback follows the same rule. A null body or a
 * transport failure shows a network-error toast, a body whose code is 1 goes whole to
 * listener.loadSuccess, and any other code toasts the server's msg. The listener therefore only
 * ever hears about success. Comment deletion takes a different route, through an RxJava observable
 * from ServiceClient.getService() whose outcome MyObserver sorts into onSuccess or onError.
 */
package com.android.openstar.mvp.model;

import android.util.Log;

import com.android.openstar.config.ServiceApi;
import com.android.openstar.listener.IDataRequestListener;
import com.android.openstar.model.BaseBean;
import com.android.openstar.model.CircleBean;
import com.android.openstar.model.CommentInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.ServiceStringResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MomentsModel {

    /**
     * Built once per model instance and used by every request except comment deletion.
     */
    private ServiceApi mServiceApi;

    public MomentsModel(){
        // The OkHttpClient comes from ServiceClient, so whatever it configures applies to these
        // calls too, and Gson turns each JSON reply into the bean type ServiceApi declares for
        // that endpoint.
        mServiceApi = new Retrofit.Builder()
                .baseUrl("https://api.service.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient()) //客户端请求设置
                .build()
                .create(ServiceApi.class);

    }


    /**
     * page and pageSize go through unchanged, because the presenter does the page counting.
     */
    public void loadData(IDataRequestListener listener, int page, int pageSize) {
        loadDataServer(listener, page, pageSize);
    }

    public void deleteCircle(IDataRequestListener listener) {
        // 暂未实现
    }

    public void addFavort(String circleId, IDataRequestListener listener) {
        addFavortServer(circleId, listener);
    }

    public void deleteFavort(String circleId, IDataRequestListener listener) {
        deleteFavortServer(circleId, listener);
    }

    public void addComment(String circleId, final String content, String replyUserId,
                           IDataRequestListener listener) {
        createCommentServer(circleId, content, replyUserId, listener);
    }


    /**
     * Only this overload reaches the server; the listener-only overload below never calls its
     * listener.
     */
    public void deleteComment(final String commentId, IDataRequestListener listener) {
        deleteCommentServer(commentId, listener);
    }

    public void deleteComment(IDataRequestListener listener) {
        // 暂未实现
    }

    /**
     * 加载朋友圈数据
     */
    private void loadDataServer(final IDataRequestListener listener, final int page, final int pageSize) {

        // The token is read from PrefUtils on every call, so a token stored later is used by the
        // next request without rebuilding the model.
        mServiceApi.getPublicExperience(PrefUtils.getAccessToken(), page, pageSize).enqueue(new Callback<CircleBean>() {
            @Override
            public void onResponse(Call<CircleBean> call, Response<CircleBean> response) {
                // Retrofit leaves body() null for non-2xx HTTP statuses, so both a server error
                // page and an empty reply end here with a generic toast.
                if(response.body() == null) {
                    ToastMaster.toast("网络错误");
                    return;
                }
                // For example, a reply with code 1 delivers the full CircleBean, while code 0
                // toasts its msg and the listener is never called, so the caller gets no signal to
                // stop a refresh spinner.
                if(response.body().getCode() == 1) {
                    Log.i("loadDataServer", "success !");
                    listener.loadSuccess(response.body());
                }else{
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            // Covers no connection, timeouts and JSON that Gson cannot parse; nothing reaches the
            // listener.
            @Override
            public void onFailure(Call<CircleBean> call, Throwable throwable) {
                Log.e("loadDataServer", "failure !");
                ToastMaster.toast("网络错误");
            }
        });
    }
    /**
     * 点赞
     */
    public void addFavortServer(String circleId, final IDataRequestListener listener){
        // Same three-way handling as the feed load; on success the listener receives the BaseBean
        // itself.
        mServiceApi.createThumb(PrefUtils.getAccessToken(), circleId).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                if(response.body() == null) {
                    ToastMaster.toast("网络错误");
                    return;
                }
                if(response.body().getCode() == 1) {
                    Log.i("addFavort", "success !");
                    listener.loadSuccess(response.body());
                }else{
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable throwable) {
                ToastMaster.toast("网络错误");
            }
        });
    }

    /**
     * 取消点赞
     */
    public void deleteFavortServer(String circleId, final IDataRequestListener listener){
        mServiceApi.deleteThumb(PrefUtils.getAccessToken(), circleId).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                if(response.body() == null) {
                    ToastMaster.toast("网络错误");
                    return;
                }
                if(response.body().getCode() == 1) {
                    Log.i("deleteFavortServer", "success !");
                    listener.loadSuccess(response.body());
                }else{
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable throwable) {
                ToastMaster.toast("网络错误");
            }
        });
    }

    /**
     * 创建评论
     */
    public void createCommentServer(String circleId, final String content, String replyUserId,
                                    final IDataRequestListener listener){
        // content and replyUserId are forwarded as given, and on success the listener receives the
        // whole ServiceResult wrapper rather than the CommentInfo inside it.
        mServiceApi.createComment(PrefUtils.getAccessToken(), circleId, content, replyUserId).enqueue(new Callback<ServiceResult<CommentInfo>>() {
            @Override
            public void onResponse(Call<ServiceResult<CommentInfo>> call, Response<ServiceResult<CommentInfo>> response) {
                if(response.body() == null) {
                    ToastMaster.toast("网络错误");
                    return;
                }
                if(response.body().getCode() == 1) {
                    Log.i("createCommentServer", "success !");
                    listener.loadSuccess(response.body());
                }else{
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<ServiceResult<CommentInfo>> call, Throwable throwable) {
                ToastMaster.toast("网络错误");
            }
        });
    }

    /**
     * 删除评论
     */
    public void deleteCommentServer(String commentId, final IDataRequestListener listener){

        // subscribeOn(io) runs the request off the main thread and observeOn(mainThread) brings
        // the result back, so listener code may touch views directly.
        ServiceClient.getService()
                .doDeleteComment(PrefUtils.getAccessToken(), commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {



                    @Override
                    public void onSuccess(ServiceStringResult result) {
                        listener.loadSuccess(result);
                    }

                    @Override
                    public void onError(String message) {
                        // Errors go to MyObserver's own handling only; the listener is not told.
                        super.onError(message);
                    }
                });
    }
}
