/*
 * Shows the signed-in user's purchase orders in a list. initView sets up the toolbar and a
 * vertical RecyclerView with dividers. initData loads the orders in the background and attaches an
 * adapter only when the server answers with code 1.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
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
import com.android.openstar.model.SearchOrderBean;
import com.android.openstar.ui.adapter.MineStarsRecordAdapter;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.DividerLinearItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineBuyRecord extends BaseActivity {
    private RecyclerView rvRecord;
    private MineStarsRecordAdapter mMineStarsRecordAdapter;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MineBuyRecord.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_buy_record;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);

        tvTitle.setText("购买记录");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvRecord = findViewById(R.id.rv_record);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        // Spaces the rows using DividerLinearItemDecoration with a size of 10.
        rvRecord.addItemDecoration(new DividerLinearItemDecoration().size(10));

    }

    @Override
    protected void initData() {
        super.initData();
        initRecord();

    }

    /**
     * Builds its own Retrofit instance with a Gson converter on top of the shared OkHttpClient
     * from ServiceClient, then calls searchOrder with the access token. enqueue runs the call in
     * the background and delivers callbacks on the main thread. rvRecord is touched there, so
     * initView must have created it before the response arrives.
     */
    private void initRecord() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://app.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient())
                .build();
        ServiceApi serviceApi = retrofit.create(ServiceApi.class);
        String token = PrefUtils.getAccessToken();
        serviceApi.searchOrder(token).enqueue(new Callback<SearchOrderBean>() {
            @Override
            public void onResponse(Call<SearchOrderBean> call, Response<SearchOrderBean> response) {
                // A missing body or any code other than 1 leaves the list empty with no message.
                // Each successful load builds a fresh adapter from the whole response.
                if (response.body() != null && response.body().getCode() == 1) {
                    mMineStarsRecordAdapter = new MineStarsRecordAdapter(MineBuyRecord.this, response.body());
                    rvRecord.setAdapter(mMineStarsRecordAdapter);
                }
            }

            @Override
            public void onFailure(Call<SearchOrderBean> call, Throwable t) {

            }
        });

    }
}
