/*
 * Shows a form for applying for five-star membership and submits it to the server. initData loads
 * the locally stored UserInfo, and initView uses it to prefill the name, phone and content fields
 * and to decide whether the submit action is shown. Tapping submit checks that all three fields
 * are filled, then posts them with the access token through a Retrofit ServiceApi. The activity
 * closes only when the response code is 1; any other result shows a toast and leaves the form
 * open.
 */
package com.android.openstar.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.ApllyFiveStarBean;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineBuyApplyActivity extends BaseActivity {

    /**
     * Loaded once in initData and never refreshed, so later checks of its apply status see the
     * value from when the screen opened.
     */
    private UserInfo mUserInfo;

    private EditText etName;
    private EditText etPhone;
    private EditText etContent;

    @Override
    protected void initData() {
        super.initData();

        mUserInfo = getLocalUserInfo();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        etName = findViewById(R.id.et_mine_buy_apply_name);
        etPhone = findViewById(R.id.et_mine_buy_apply_phone);
        etContent = findViewById(R.id.et_mine_buy_apply_content);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("申请五星会员");
        tvTitle.setVisibility(View.VISIBLE);
        tvAction.setText("提交申请");
        tvAction.setVisibility(View.VISIBLE);

        // mUserInfo is dereferenced here without a null check, so initView relies on initData
        // having stored a non-null UserInfo first.
        String apply_status = mUserInfo.getApply_status();
        String apply_name = mUserInfo.getApply_name();
        String apply_mobile = mUserInfo.getApply_mobile();
        String apply_content = mUserInfo.getApply_content();
        // For status "1" or "2" the saved application is prefilled; status "1" also hides submit,
        // so the form is read-only apart from editing. Any other status, including null, leaves
        // the fields empty and submit visible.
        if ("1".equals(apply_status) || "2".equals(apply_status)) {
            etName.setText(apply_name);
            etPhone.setText(apply_mobile);
            etContent.setText(apply_content);
            tvAction.setVisibility("1".equals(apply_status) ? View.GONE : View.VISIBLE);
        }

        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                String content = etContent.getText().toString();
                String phone = etPhone.getText().toString();
                // TextUtils.isEmpty treats both null and "" as empty, but whitespace-only input
                // passes.
                if (!TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(content)
                        && !TextUtils.isEmpty(phone)) {
                    // A new Retrofit instance and ServiceApi are built on every tap, sharing the
                    // OkHttpClient from ServiceClient.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://app.backend.example/index.php/api/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(ServiceClient.getOkHttpClient())
                            .build();
                    final ServiceApi serviceApi = retrofit.create(ServiceApi.class);
                    // Arguments go in the order name, phone, content, which differs from the order
                    // the fields are read above.
                    serviceApi.apllyFiveStar(PrefUtils.getAccessToken(),name,phone,content).enqueue(new Callback<ApllyFiveStarBean>() {
                        @Override
                        public void onResponse(Call<ApllyFiveStarBean> call, Response<ApllyFiveStarBean> response) {
                            // A null body covers non-2xx responses and bodies Gson could not
                            // produce, and it gets the same toast as a transport failure.
                            if(response.body() == null){
                                ToastMaster.toast("网络请求失败");
                            }else if(response.body().getCode() == 1){
                                hideKeyboard();
                                // The server message is shown only when the status read at startup
                                // was "2"; otherwise the activity closes silently.
                                if ("2".equals(mUserInfo.getApply_status())) {
                                    ToastMaster.toast(response.body().getMsg());
                                }
                                finish();
                                
                            }else{
                                ToastMaster.toast(response.body().getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<ApllyFiveStarBean> call, Throwable t) {
                        // Called for transport errors such as no connection or a timeout; the form
                        // stays open so the user can retry.
                        ToastMaster.toast("网络请求失败");
                        }
                    });
                } else {
                    hideKeyboard();
                    ToastMaster.toast("请输入完整信息");
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        // BaseActivity inflates this layout, which must contain every view ID looked up in
        // initView.
        return R.layout.activity_mine_buy_apply;
    }

    

}
