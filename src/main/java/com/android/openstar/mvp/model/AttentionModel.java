/*
 * Loads a page of the followed users' moments with the saved access token and hands the parsed
 * CircleBean to the listener. Liking, commenting and the rest are inherited unchanged from
 * MomentsModel.
 */
package com.android.openstar.mvp.model;

import android.util.Log;

import com.android.openstar.listener.IDataRequestListener;
import com.android.openstar.model.CircleBean;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人关注：我关注的人的动态。点赞、评论等与 MomentsModel 相同，只是列表数据不同
 */
public class AttentionModel extends MomentsModel {

    /**
     * 加载关注的人的动态
     */
    @Override
    public void loadData(final IDataRequestListener listener, int page, int pageSize) {
        // The saved token, page and pageSize are passed through as given. enqueue returns at once,
        // and the outcome arrives later in the callback.
        ServiceClient.getService().loadCircleData(PrefUtils.getAccessToken(), page, pageSize).enqueue(new Callback<CircleBean>() {
            @Override
            public void onResponse(Call<CircleBean> call, Response<CircleBean> response) {
                // A missing body, for example after an error status or an unparsable response, is
                // shown as a network error toast, and the listener is not called.
                if (response.body() == null) {
                    Log.e("AttentionModel", "loadData failure !");
                    ToastMaster.toast("网络错误");
                    return;
                }
                // Only code 1 counts as success. Any other code shows the server's msg as a toast,
                // and the listener again hears nothing, just as in onFailure.
                if (response.body().getCode() == 1) {
                    listener.loadSuccess(response.body());
                } else {
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<CircleBean> call, Throwable throwable) {
                Log.e("AttentionModel", "loadData failure !");
                ToastMaster.toast("网络错误");
            }
        });
    }
}
