/*
 * Shows a blood-relation value and a list of description lines for one family, relative to the
 * signed-in member. show starts the screen with the family id as an extra, initData reads it back,
 * and initView fetches the data once using the token and member id from PrefUtils. On success the
 * text view gets the value and the adapter's shared list is replaced with the description lines. A
 * null data object is routed to onError, which toasts the message.
 */
package com.android.openstar.ui.activity.openstar;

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
import com.android.openstar.model.ConsanguinityInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.OthersBloodRelationshipAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OthersBloodRelationshipActivity extends BaseActivity {
    /**
     * Extra key that show writes and initData reads, so both sides use this one constant.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private String mFamilyId;
    private TextView tvBloodRelationship;
    private RecyclerView rvText;
    private List<String> mDescriptionList;
    private OthersBloodRelationshipAdapter mDescriptionAdapter;

    /**
     * Entry point for other screens; the family id is passed unchanged as an intent extra.
     */
    public static void show(Context context, String FamilyId) {
        Intent intent = new Intent();
        intent.setClass(context, OthersBloodRelationshipActivity.class);
        intent.putExtra(KEY_FAMILY_ID, FamilyId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_others_strain;
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mDescriptionList = new ArrayList<>();
        // The adapter shares mDescriptionList, which getConsanguinityInfo refills in place.
        mDescriptionAdapter = new OthersBloodRelationshipAdapter(this, mDescriptionList);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        tvBloodRelationship = findViewById(R.id.tv_strain_persent_detail);
        rvText = findViewById(R.id.rv_others_strain_text);
        rvText.setLayoutManager(new LinearLayoutManager(this));
        rvText.setAdapter(mDescriptionAdapter);
        getConsanguinityInfo();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("血缘度");
    }

    private void getConsanguinityInfo() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();
        ServiceClient
                .getService()
                .getConsanguinityInfo(token, memberId, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ConsanguinityInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ConsanguinityInfo> result) {
                        ConsanguinityInfo info = result.getData();
                        if (info != null) {
                            String value = info.getValue();
                            List<String> description_list = info.getDescription_list();
                            // Clearing first makes the list show only this response's lines; a
                            // null or empty description_list leaves it empty.
                            mDescriptionList.clear();
                            if (description_list != null && !description_list.isEmpty()) {
                                mDescriptionList.addAll(description_list);
                            }
                            mDescriptionAdapter.notifyDataSetChanged();
                            tvBloodRelationship.setText(value);
                            hideProgress();
                        } else {
                            // Null data reuses the error path, so the user sees a toast and the
                            // progress indicator is hidden.
                            onError("ConsanguinityInfo is null");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }
}
