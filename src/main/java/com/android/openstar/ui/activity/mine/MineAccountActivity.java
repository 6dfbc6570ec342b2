/*
 * Shows the member's account balance and links to the withdraw, giving and account-detail screens.
 * Each onStart fetches the balance with a Retrofit client built on the spot that reuses
 * ServiceClient's OkHttp client. Because the fetch runs in onStart, the figure refreshes whenever
 * the user returns from one of the linked screens. The toolbar back button finishes the activity.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.MemberAccountInfo;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineAccountActivity extends BaseActivity {
    private LinearLayout llWithdraw;
    private LinearLayout llGiving;
    private LinearLayout llAccountDetailed;
    private TextView tvAccount;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MineAccountActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_account;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * A new Retrofit instance and ServiceApi proxy are built on every call. The request is
     * enqueued asynchronously, and on Android Retrofit delivers the callbacks on the main thread,
     * so tvAccount can be set directly.
     */
    private void initAccountInfo() {
        Retrofit client = new Retrofit.Builder()
                .baseUrl("https://app.sample.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient())
                .build();
        ServiceApi api = client.create(ServiceApi.class);
        Call<MemberAccountInfo> call = api.getMemberAccountInfo(PrefUtils.getAccessToken());
        call.enqueue(new Callback<MemberAccountInfo>() {
            @Override
            public void onResponse(Call<MemberAccountInfo> call, Response<MemberAccountInfo> response) {
                // The body is null for non-success responses. The balance changes only when the
                // body is present, its code is 1 and data is non-null; in every other case the
                // previous text remains.
                MemberAccountInfo bean = response.body();
                if (bean != null) {
                    int code = bean.getCode();
                    if (code == 1) {
                        MemberAccountInfo.DataBean data = bean.getData();
                        if (data != null) {
                            String amount = data.getAmount();
                            // The amount string is shown exactly as the server returned it.
                            tvAccount.setText(amount);
                        }
                    }
                }
            }

            // Network failures are ignored, leaving the balance text unchanged.
            @Override
            public void onFailure(Call<MemberAccountInfo> call, Throwable t) {
            }
        });


    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolBar();

        llWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
        llGiving = (LinearLayout) findViewById(R.id.ll_giving);
        llAccountDetailed = (LinearLayout) findViewById(R.id.ll_account_detailed);
        tvAccount = (TextView) findViewById(R.id.tv_account_balance);

        llWithdraw.setOnClickListener(mClick);
        llGiving.setOnClickListener(mClick);
        llAccountDetailed.setOnClickListener(mClick);
    }

    /**
     * Binds the back arrow to the shared mClick listener and sets a fixed title.
     */
    private void initToolBar() {
        ImageView iv_toolbar_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);

        iv_toolbar_back.setOnClickListener(mClick);

        tv_toolbar_title.setText("开星豆");
        tv_toolbar_title.setVisibility(View.VISIBLE);
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Withdraw and detail are started with explicit intents, while giving goes through
            // MineGivingActivity.show.
            Intent intent = null;
            switch (view.getId()) {
                case R.id.ll_withdraw:
                    intent = new Intent(MineAccountActivity.this, MineAccountWithdraw.class);
                    startActivity(intent);
                    break;
                case R.id.ll_giving:
                    MineGivingActivity.show(MineAccountActivity.this);
                    break;
                case R.id.ll_account_detailed:
                    intent = new Intent(MineAccountActivity.this, MineAccountDetailActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_toolbar_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from a linked screen, so the balance is
        // fetched again each time.
        initAccountInfo();
    }
}
