/*
 * Shows a family's biography entries in a two-column grid, loaded from the service by the family
 * id passed to show(). The signed-in member counts as owner only when their stored member id
 * matches the owner id extra. Only owners see the edit and add buttons. The edit button switches
 * the adapter into select mode, where a tag click opens the editor for that entry. The add button
 * and the tag click start the edit screen for a result. A RESULT_OK reply reloads the list and
 * leaves select mode.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ChamberBiography;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ChamberBiographyAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 密传
 */
public class ChamberBiographyActivity extends BaseActivity {
    /**
     * Intent extra keys written by show() and read back in initData().
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_OWNER_ID = "key_owner_id";
    // 密传编辑
    private static final int REQUEST_CODE_BIOGRAPHY_EDIT = 100;
    // 编辑状态标志
    private boolean mIsSelectMode = false;
    // 家编号
    private String mFamilyId;
    // 主人id
    private String mOwnerId;
    /**
     * Decides whether the edit and add buttons are shown and is passed on to the chapter screen.
     */
    private boolean mIsOwner;
    // 密传列表数据
    private List<ChamberBiography> mBiographyList;

    private RecyclerView rvBiographyList;
    private ImageView ivEdit;
    private ImageView ivAdd;
    private TextView tvCancel;
    // 密传列表 适配器
    private ChamberBiographyAdapter mBiographyAdapter;

    /**
     * Starts the screen for a result using the caller's requestCode, so the caller learns when it
     * closes.
     */
    public static void show(Activity activity, int requestCode, String familyId, String ownerId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberBiographyActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_biography;
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mOwnerId = getIntent().getStringExtra(KEY_OWNER_ID);
        // 获取当前成员id
        String memberId = PrefUtils.getMemberId();
        // 判断是否为主人
        mIsOwner = !TextUtils.isEmpty(memberId) && TextUtils.equals(memberId, mOwnerId);
        // The list is created once and never reassigned. getBiographyList() clears and refills
        // this same object, and the click handlers index into it by adapter position.
        mBiographyList = new ArrayList<>();
        // 初始化适配器
        mBiographyAdapter = new ChamberBiographyAdapter(this, mBiographyList);
        // The adapter starts in normal mode, since mIsSelectMode is false here.
        mBiographyAdapter.setIsSelectMode(mIsSelectMode);
        mBiographyAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // initToolbar() reads mIsOwner, so the owner check must already have run.
        initToolbar();

        rvBiographyList = findViewById(R.id.rv_biography_list);

        // 设置布局（一行两列）
        rvBiographyList.setLayoutManager(new GridLayoutManager(this, 2));
        // 设置间隔
        rvBiographyList.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        // 设置适配器
        rvBiographyList.setAdapter(mBiographyAdapter);
        // 获取密传数据
        getBiographyList();
    }

    // 初始化标题栏
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.include_chamber_back);
        TextView tvTitle = findViewById(R.id.include_chamber_title);
        tvCancel = findViewById(R.id.tv_chamber_action);
        ivEdit = findViewById(R.id.iv_chamber_action1);
        ivAdd = findViewById(R.id.iv_chamber_action2);
        // 返回点击
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("密传");
        // Non-owners get no edit or add button, so they cannot enter select mode or add entries
        // from the toolbar.
        ivEdit.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
        ivEdit.setOnClickListener(mClick);
        ivAdd.setOnClickListener(mClick);
        ivAdd.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
        // 取消
        tvCancel.setOnClickListener(mClick);
        tvCancel.setText("取消");
        // The cancel label stays hidden until the edit button puts the screen into select mode.
        tvCancel.setVisibility(View.GONE);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.include_chamber_back:
                    onBackPressed();
                    break;
                // 编辑点击
                case R.id.iv_chamber_action1:
                    // 编辑模式
                    mIsSelectMode = true;
                    // 编辑
                    mBiographyAdapter.setIsSelectMode(mIsSelectMode);
                    // setIsSelectMode alone is not enough: without a full rebind the visible cells
                    // keep their old mode.
                    mBiographyAdapter.notifyDataSetChanged();
                    tvCancel.setVisibility(View.VISIBLE);
                    ivEdit.setVisibility(View.GONE);
                    ivAdd.setVisibility(View.GONE);
                    break;
                // 添加点击
                case R.id.iv_chamber_action2:
                    // Empty id, title and cover URL with false ask the editor for a new entry in
                    // this family.
                    ChamberBiographyEditActivity.show(ChamberBiographyActivity.this, REQUEST_CODE_BIOGRAPHY_EDIT, "", "", "", false, mFamilyId);
                    break;
                // 取消
                case R.id.tv_chamber_action:
                    // 普通模式
                    mIsSelectMode = false;
                    // Cancel reverses the edit branch and shows the edit and add buttons again.
                    // onActivityResult also reaches this branch through performClick.
                    mBiographyAdapter.setIsSelectMode(mIsSelectMode);
                    mBiographyAdapter.notifyDataSetChanged();
                    tvCancel.setVisibility(View.GONE);
                    ivEdit.setVisibility(View.VISIBLE);
                    ivAdd.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position comes from the adapter and is used directly as an index into
            // mBiographyList.
            ChamberBiography data = mBiographyList.get(position);
            String biographyId = data.getId();
            String title = data.getTitle();
            ChamberChapterActivity.show(ChamberBiographyActivity.this, biographyId, title, mIsOwner, mFamilyId);
        }

        @Override
        public void onTagClick(int tag, int position) {
            // Only tag 0, the edit action, is handled. Any other tag is ignored.
            if (tag == 0) {
                // 编辑密传
                ChamberBiography data = mBiographyList.get(position);
                String biography = data.getTitle();
                String bioId = data.getId();
                String url = data.getCover_url();
                // Passing the existing id, title and cover URL with true opens the editor on this
                // entry instead of a blank one.
                ChamberBiographyEditActivity.show(ChamberBiographyActivity.this, REQUEST_CODE_BIOGRAPHY_EDIT, bioId, biography, url, true, mFamilyId);
            }
        }
    };

    // 获取密传数据
    private void getBiographyList() {
        // The progress indicator is hidden in both onSuccess and onError, so a finished request
        // never leaves it showing.
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().searchTantra(token, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ChamberBiography>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<ChamberBiography>> result) {
                        // A null or empty payload still clears the list, so the grid ends up empty
                        // rather than showing stale entries.
                        List<ChamberBiography> list = result.getData();
                        mBiographyList.clear();
                        if (list != null && !list.isEmpty()) {
                            mBiographyList.addAll(list);
                        }
                        // The full refresh runs even when the list stays empty, so removed entries
                        // disappear.
                        mBiographyAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        // The base observer runs first, then the message is shown as a toast. The
                        // existing list is left unchanged on error.
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed edits leave the list and mode unchanged. Only RESULT_OK triggers a
        // reload.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_BIOGRAPHY_EDIT:
                    // 刷新
                    getBiographyList();
                    // 取消
                    tvCancel.performClick();
                    break;
            }
        }
    }

}
