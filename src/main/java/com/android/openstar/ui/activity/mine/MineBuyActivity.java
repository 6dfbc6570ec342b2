/*
 * Loads the purchasable products for the signed-in user, filters and orders them by each item's
 * flags and the local user's grade, and shows them in a vertical list. initData reads the launch
 * extras and wires the adapter to the list, initView attaches it and starts the request, and the
 * RxJava observer fills that list in place on the main thread. A tap either opens a web page for
 * the one synthetic entry or opens MineBuyForActivity for the chosen product. The toolbar action
 * opens MineBuyRecord.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.SearchStarBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.login.WebPageActivity;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.MineStarsAdapter;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MineBuyActivity extends BaseActivity {

    /**
     * Intent extra keys written by show and read in initData, so both sides must use these same
     * constants.
     */
    private static final String KEY_OPEN_STAR_ID = "key_open_star_id";
    private static final String KEY_SHOW_MEMBER_LIST = "key_show_member_list";

    private RecyclerView rvProductList;

    /**
     * The same list instance is handed to MineStarsAdapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<SearchStarBean.DataBean> mProductList;
    private MineStarsAdapter mProductAdapter;
    private String mOpenStarId;
    private boolean mShowMember;

    @Override
    protected void initData() {
        super.initData();
        mOpenStarId = getIntent().getStringExtra(KEY_OPEN_STAR_ID);
        // Defaults to true when the extra is missing, so member products stay visible unless a
        // caller passes false.
        mShowMember = getIntent().getBooleanExtra(KEY_SHOW_MEMBER_LIST, true);
        mProductList = new ArrayList<>();
        mProductAdapter = new MineStarsAdapter(this, mProductList);
        // mListClick is a field initializer and runs during construction, so it is already
        // non-null here.
        mProductAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        rvProductList = findViewById(R.id.rv_stars);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        rvProductList.addItemDecoration(new DividerLinearItemDecoration()
                .size(1)
                .paddingLeft(16)
                .color(Color.parseColor("#fafafa"))
        );
        rvProductList.setAdapter(mProductAdapter);

        // Runs after the adapter is attached, so the list shows empty until the response arrives.
        getProductList();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("购买");
        tvAction.setText("购买记录");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(mClick);

    }

    private void getProductList() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        // The request runs on the io scheduler and results come back on the main thread, because
        // the observer touches mProductList, the adapter and the progress dialog.
        ServiceClient.getService().getProductList(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SearchStarBean.DataBean>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SearchStarBean.DataBean>> result) {
                        List<SearchStarBean.DataBean> data = result.getData();
                        // Cleared first so a reload does not duplicate entries; with a null or
                        // empty result the list simply ends up empty.
                        mProductList.clear();
                        if (data != null && !data.isEmpty()) {
                            // A null grade becomes an empty string, so the contains checks below
                            // cannot throw and treat the user as not having "一" in the grade.
                            String grade = Objects.toString(getLocalUserInfo().getGrade(), "");
                            for (SearchStarBean.DataBean dataBean : data) {
                                boolean familyTree = dataBean.isFamilyTree();
                                boolean member = dataBean.isMember();
                                boolean star = dataBean.isStar();
                                // The checks run in order, so an item flagged both familyTree and
                                // star goes to the front. Each familyTree item is inserted at
                                // index 0, so items A then B end up as B, A.
                                if (familyTree) {
                                    mProductList.add(0, dataBean);
                                } else if (star) {
                                    mProductList.add(dataBean);
                                } else if (member) {
                                    // Member items need both the launch flag and a grade without
                                    // "一"; for example show(activity, id, false) drops every
                                    // member item whatever the grade.
                                    if (mShowMember && !grade.contains("一")) {
                                        mProductList.add(dataBean);
                                    }
                                } else {
                                    // Items with none of the three flags depend only on the grade.
                                    if (!grade.contains("一")) {
                                        mProductList.add(dataBean);
                                    }
                                }
                            }
                           
                            // The synthetic entry is appended last and carries the id "tuiguang"
                            // that mListClick checks. It sits inside the non-empty branch, so it
                            // appears only when the server returned at least one item.
                            if (grade.contains("一")) {
                                SearchStarBean.DataBean dataBean = new SearchStarBean.DataBean();
                                dataBean.setName("推广合伙人");
                                dataBean.setVip("tuiguang");
                                dataBean.setId("tuiguang");
                                dataBean.setDetail("");
                                dataBean.setPrice("");
                                mProductList.add(dataBean);
                            }
                        }
                        // Also runs for an empty result, so a previously shown list is cleared
                        // from the screen.
                        mProductAdapter.notifyDataSetChanged();

                        hideProgress();
                    }

                    @Override
                    public void onError(String e) {
                        // On error the list keeps its previous contents; the progress dialog is
                        // hidden on both paths.
                        super.onError(e);
                        ToastMaster.toast(e);
                        hideProgress();
                    }
                });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_buy;
    }

    /**
     * openStarId is not used here except to be passed unchanged to MineBuyForActivity when an item
     * is tapped.
     */
    public static void show(Activity activity, String openStarId, boolean showMember) {
        Intent intent = new Intent();
        intent.setClass(activity, MineBuyActivity.class);
        intent.putExtra(KEY_OPEN_STAR_ID, openStarId);
        intent.putExtra(KEY_SHOW_MEMBER_LIST, showMember);
        activity.startActivity(intent);
    }

    private View.OnClickListener mClick = view -> {
        // Clicks from any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_toolbar_action:
                MineBuyRecord.show(MineBuyActivity.this);
                break;
        }
    };

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position indexes mProductList directly, which relies on the adapter showing
            // items in list order.
            SearchStarBean.DataBean dataBean = mProductList.get(position);
            String starsId = dataBean.getId();
            // Only the synthetic entry uses this id, so it alone opens the web page; every other
            // item opens MineBuyForActivity with its own id and the mOpenStarId from the intent.
            if (dataBean.getId().equals("tuiguang")) {
                
                WebPageActivity.show(MineBuyActivity.this,"推广合伙人","http://app.backend.example/index.php/api/member/kxGeneralize");
            } else {
                MineBuyForActivity.show(MineBuyActivity.this, starsId, mOpenStarId);
                
            }
        }
    };

}
