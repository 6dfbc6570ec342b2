package com.android.openstar.ui.activity.experience;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.SearchUnReadContentBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ExperienceNewMessageAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExperienceNewMessageActivity extends BaseActivity {
    private ExperienceNewMessageAdapter experienceNewMessageAdapter;
    private RecyclerView rvMessage;

    public static void show(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ExperienceNewMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_message_from_other;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        rvMessage = findViewById(R.id.rv_experience_new_message);
        tvTitle.setText("消息");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initMessage();
    }

    private void initMessage() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://app.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient())
                .build();
        ServiceApi serviceApi = retrofit.create(ServiceApi.class);
        Call<SearchUnReadContentBean> call = serviceApi.searchUnReadContent(PrefUtils.getAccessToken(), PrefUtils.getMemberId());
        call.enqueue(new Callback<SearchUnReadContentBean>() {
            @Override
            public void onResponse(Call<SearchUnReadContentBean> call, Response<SearchUnReadContentBean> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    clearMessages();
                    experienceNewMessageAdapter = new ExperienceNewMessageAdapter(ExperienceNewMessageActivity.this, response.body());
                    rvMessage.setLayoutManager(new LinearLayoutManager(ExperienceNewMessageActivity.this));
                    rvMessage.setAdapter(experienceNewMessageAdapter);
                }
            }

            @Override
            public void onFailure(Call<SearchUnReadContentBean> call, Throwable throwable) {
                ToastMaster.toast("网络请求失败");
            }
        });

    }

    private void clearMessages(){
        String token = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();
        ServiceClient.getService().cleanUnRead(token, memberId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                    }
                });
    }
}
