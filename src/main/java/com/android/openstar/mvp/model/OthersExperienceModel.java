/*
 * Serves the screen that shows another user's experiences, with the same request-and-callback
 * pattern as the moments model. The constructor builds a Retrofit ServiceApi from BASE_URL and the
 * shared OkHttpClient. Feed loading, thumbs-up and comment creation each enqueue a call carrying
 * the stored access token, then toast on a null body, a failure or a code other than 1, and call
 * the listener only when the code is 1. deleteCircle and deleteComment contact no server. Instead
 * they go through requestServer, which posts loadSuccess(null) back on the UI thread, so listeners
 * for those two actions receive null as their data.
 */
package com.android.openstar.mvp.model;

import android.os.AsyncTask;
import android.util.Log;

import com.android.openstar.config.ServiceApi;
import com.android.openstar.listener.IDataRequestListener;
import com.android.openstar.model.BaseBean;
import com.android.openstar.model.CommentInfo;
import com.android.openstar.model.ExperienceBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OthersExperienceModel {

    private ServiceApi mServiceApi;

    /**
     * Retrofit rejects a base URL that does not end in "/", and relative endpoint paths in
     * ServiceApi resolve against this value.
     */
    private final String BASE_URL = "https://api.service.example/index.php/api/";

    public OthersExperienceModel(){
        // Both the converter and the HTTP client match the moments model, so replies parse into
        // the same bean types.
        mServiceApi = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient()) //客户端请求设置
                .build()
                .create(ServiceApi.class);

    }


    public void loadData(String userId, String type, IDataRequestListener listener) {
        loadDataServer(userId, type, listener);
    }

    /**
     * No delete request is sent; the listener is simply called back with null.
     */
    public void deleteCircle(IDataRequestListener listener) {
        requestServer(listener);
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
     * As with deleteCircle, the callback fires with null and nothing changes on the server.
     */
    public void deleteComment(IDataRequestListener listener) {
        requestServer(listener);
    }

    /**
     * 不请求服务器，直接以 null 回调
     */
    private void requestServer(final IDataRequestListener listener) {
        // doInBackground runs on a worker thread and returns null, and onPostExecute then runs on
        // the UI thread. This makes the callback arrive after the caller has returned, just like
        // the network paths. A listener that casts and dereferences the data will meet null here.
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                listener.loadSuccess(o);
            }
        }.execute();
    }

    /**
     * 加载他人经历数据
     */
    private void loadDataServer(final String userId, String type, final IDataRequestListener listener) {

        // The page is fixed at 1 and the size at 10, so only the first ten entries for this userId
        // and type are requested; there is no paging.
        mServiceApi.loadData(PrefUtils.getAccessToken(), 1, 10, type, userId).enqueue(new Callback<ExperienceBean>() {
            @Override
            public void onResponse(Call<ExperienceBean> call, Response<ExperienceBean> response) {
                if(response.body() == null) {
                    ToastMaster.toast("网络错误");
                    return;
                }
                // Code 1 hands the whole ExperienceBean to the listener; any other code only
                // toasts the server's msg.
                if(response.body().getCode() == 1) {
                    Log.i("loadDataServer", "success !");
                    listener.loadSuccess(response.body());
                }else{
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<ExperienceBean> call, Throwable throwable) {
                Log.e("loadDataServer", "failure !");
                ToastMaster.toast("网络错误");
            }
        });
    }
    /**
     * 点赞
     */
    public void addFavortServer(String circleId, final IDataRequestListener listener){
        // The endpoint and handling match the moments model, so a thumb given here uses the same
        // server record as one given in the feed.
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
        // On success the listener receives the BaseBean; failures surface only as toasts.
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
        // content and replyUserId pass through untouched, and success delivers the ServiceResult
        // wrapper with its CommentInfo.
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

}
