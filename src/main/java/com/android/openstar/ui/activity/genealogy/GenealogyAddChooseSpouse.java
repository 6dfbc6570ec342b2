/*
 * Lists the spouses recorded for one family ID and returns the one the user taps. The family ID
 * arrives through show(); initData builds the adapter over an empty list, and initView attaches it
 * and calls getFamilyInfo. That call refills the same list in place from the server's spouse list.
 * Tapping a row puts a two-element array of spouse ID and display name under RETURN_DATA and
 * finishes with RESULT_OK.
 */
package com.android.openstar.ui.activity.genealogy;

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
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.FamilyList;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.FamilyListAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GenealogyAddChooseSpouse extends BaseActivity {

    private static final String KEY_FAMILY_ID = "key_family_id";
    /**
     * Result extra key; GenealogyAddApplyActivity reads it under the same "return_data" literal.
     */
    public static final String RETURN_DATA = "return_data";

    private String mFamilyId;

    /**
     * The same list instance the adapter was built with, so it is changed in place and never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<FamilyInfo> mSpouseList;

    private FamilyListAdapter mSpouseAdapter;

    private RecyclerView rvSpouseList;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * position indexes mSpouseList directly, which works because the adapter is backed by that
     * same list.
     */
    private IOnListClickListener mSpouseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyInfo familyInfo = mSpouseList.get(position);
            String name = familyInfo.getDisplayName();
            String spouseId = familyInfo.getId();

            Intent intent = new Intent();
            // The order is fixed: index 0 holds the spouse ID and index 1 the name, and the caller
            // reads index 1.
            String[] data = new String[2];
            data[0] = spouseId;
            data[1] = name;
            intent.putExtra(RETURN_DATA, data);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    public static void show(Activity activity, int requestCode, String familyId) {
        Intent intent = new Intent();
        intent.setClass(activity, GenealogyAddChooseSpouse.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_add_children_spouse;
    }

    @Override
    protected void initData() {
        super.initData();

        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);

        mSpouseList = new ArrayList<>();

        // The adapter gets the shared list and the row-click listener before any data arrives.
        mSpouseAdapter = new FamilyListAdapter(this, mSpouseList);
        mSpouseAdapter.setListClick(mSpouseClick);
        mSpouseAdapter.setShowSetting(false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        rvSpouseList = findViewById(R.id.rv_genealogy_children_spouse);
        rvSpouseList.setLayoutManager(new LinearLayoutManager(this));
        rvSpouseList.setAdapter(mSpouseAdapter);

        // Needs mSpouseAdapter to exist already, since the success callback notifies it.
        getFamilyInfo();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("配偶");
    }

    /**
     * Fetches the family record for mFamilyId on the IO thread and handles the result on the main
     * thread, replacing the list with its spouses.
     */
    private void getFamilyInfo() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .getFamilyInfo(accessToken, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<FamilyList>>() {
                    @Override
                    public void onSuccess(ServiceResult<FamilyList> result) {
                        FamilyList data = result.getData();

                        // Clearing first means a repeat load does not duplicate rows; a null
                        // result or an empty spouse list leaves the list empty.
                        mSpouseList.clear();
                        if (data != null) {
                            List<FamilyInfo> spouses = data.getSpouses();
                            if (spouses != null && !spouses.isEmpty()) {
                                mSpouseList.addAll(spouses);
                            }
                        }

                        mSpouseAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        // On error the list keeps its current rows and the screen stays open.
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }

                });
    }
}
