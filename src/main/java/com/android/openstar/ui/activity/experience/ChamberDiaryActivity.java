/*
 * Lists diary entries for one family id, optionally filtered by a month chosen on a separate
 * screen, and lets the user view, add, edit or delete entries. mDiaryList is shared with the
 * adapter, and getDiaryList replaces its contents in place and then notifies the adapter. Tapping
 * the toolbar title opens the month picker and the add icon opens the editor; adapter rows report
 * a tag where 0 opens detail, 1 opens edit and 2 asks to delete. Finishing an add or edit, picking
 * a month, or deleting an entry triggers a reload. A finished add or edit also sets RESULT_OK
 * here, so this page's own caller learns of the change.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.DiaryInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ChamberDiaryAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 法脉-日记
 */
public class ChamberDiaryActivity extends BaseActivity {
    /**
     * Extra keys shared by show and initData.
     */
    private static final String KEY_FAMILY_ID = "key_family_id"; // 订阅id
    private static final String KEY_OWNER_ID = "key_owner_id"; // 主人id
    /**
     * The current filter. An empty value or "全部" sends an empty filter; any other value is sent
     * exactly as the month picker returned it.
     */
    private String time = "";

    /**
     * Both codes are matched in onActivityResult: the first reloads after an add or edit, the
     * second applies a chosen month.
     */
    private static final int REQUEST_CODE_ADD_DIARY = 100;
    private static final int REQUEST_CODE_SELECT_MONTH = 101;

    private String mFamilyId;
    private String mOwnerId;

    private RecyclerView mDiaryRecyclerView;

    /**
     * The adapter holds this same list instance, so it is only changed with clear and addAll,
     * never reassigned; reassigning it would stop the adapter seeing updates.
     */
    private List<DiaryInfo> mDiaryList;
    private ChamberDiaryAdapter mDiaryAdapter;

    private TextView tvTitle;
    private ImageView ivBack, ivAdd;
    private float fontSizeScale;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_diary;
    }

    /**
     * 进入 chamber 日记
     *
     * @param familyId 订阅id
     * @param ownerId  主人id
     */
    public static void show(Activity activity, int requestCode, String familyId, String ownerId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberDiaryActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mOwnerId = getIntent().getStringExtra(KEY_OWNER_ID);

        // The list and adapter are built here, because initView attaches the adapter to the
        // RecyclerView.
        mDiaryList = new ArrayList<>();
        mDiaryAdapter = new ChamberDiaryAdapter(this, mDiaryList);
        mDiaryAdapter.setmIsOwner(true);
        mDiaryAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolBar();
        mDiaryRecyclerView = findViewById(R.id.rv_chamber_diary);
        mDiaryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDiaryRecyclerView.setAdapter(mDiaryAdapter);
        // The first load uses the empty filter, so it requests every entry.
        getDiaryList();
    }

    private void initToolBar() {
        ivBack = findViewById(R.id.iv_toolbar_back);
        ivAdd = findViewById(R.id.iv_toolbar_action);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        PrefUtils.getMemberId();
        String title = "全部";

        tvTitle.setText(title);
        ivAdd.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);
        tvTitle.setOnClickListener(mClick);
        ivAdd.setOnClickListener(mClick);
        fontSizeScale = (float) SPUtils.get(this, "字体大小调整", 1.0f);
    }

    /**
     * 删除操作
     */
    private void showDeleteDialog(String id) {
        // Only the confirm button sends the delete request; cancel just closes the dialog.
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle("提示");
        dialog.setContent("是否删除日记？");
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setClick(view -> {
            int id1 = view.getId();
            if (id1 == R.id.tv_confirm) {
                doDeleteDiary(id);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_toolbar_title:
                ChamberDiaryTimeActivity.show(this, REQUEST_CODE_SELECT_MONTH);
                break;
            case R.id.iv_toolbar_action:
                // 添加日记
                ChamberDiaryAddActivity.show(this, REQUEST_CODE_ADD_DIARY, null, mFamilyId);
                break;
            default:
                break;
        }
    };

    private final IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tag, int itemPosition) {
            mDiaryAdapter.notifyDataSetChanged();
            // itemPosition indexes mDiaryList, the same list the adapter renders.
            DiaryInfo diaryInfo = mDiaryList.get(itemPosition);
            if (0 == tag) {
                ChamberDiaryDetailActivity.show(ChamberDiaryActivity.this, diaryInfo, mFamilyId);
            } else if (1 == tag) {
                ChamberDiaryAddActivity.show(ChamberDiaryActivity.this, REQUEST_CODE_ADD_DIARY, diaryInfo, mFamilyId);
            } else if (2 == tag) {
                String id = diaryInfo.getId();
                showDeleteDialog(id);
            }
        }
    };

    /**
     * 获取日记 列表
     */
    private void getDiaryList() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        // The "全部" label maps to an empty parameter, so choosing it or never choosing a month both
        // fetch the full list.
        String params = "全部".equals(time) ? "" : time;
        ServiceClient.getService().getDiaryList(accessToken, mFamilyId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DiaryInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DiaryInfo>> result) {
                        List<DiaryInfo> list = result.getData();
                        // A null or empty response clears the list rather than keeping stale rows.
                        mDiaryList.clear();
                        if (list != null && !list.isEmpty()) {
                            mDiaryList.addAll(list);
                        }
                        mDiaryAdapter.notifyDataSetChanged();

                        hideProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

    private void doDeleteDiary(String id) {
        showProgress("删除中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService().delteDiary(accessToken, id, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("删除成功");
                        hideProgress();
                        // After a successful delete, the list is reloaded from the server instead
                        // of the row being removed locally.
                        getDiaryList();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing.
        if (Activity.RESULT_OK != resultCode) return;

        if (REQUEST_CODE_ADD_DIARY == requestCode) {
            // The add or edit result is passed up before the reload, so this page's caller also
            // sees RESULT_OK.
            setResult(RESULT_OK);
            // 添加日记完成，重新刷新列表
            getDiaryList();
        } else if (REQUEST_CODE_SELECT_MONTH == requestCode) {
            if (data != null) {
                // The key "return_data" must match the extra the month picker puts in its result.
                String selectYearMonth = data.getStringExtra("return_data");
                if (!TextUtils.isEmpty(selectYearMonth)) {
                    // The filter keeps the raw picked value, hyphen included, while only the title
                    // is reformatted.
                    time = selectYearMonth;
                    if (selectYearMonth.contains("-")) {
                        // A hyphenated year-month value is split into year and month and shown as
                        // year + 年 + month + 月.
                        String[] split = time.split("-");
                        selectYearMonth = split[0] + "年" + split[1] + "月";
                        tvTitle.setText(selectYearMonth);
                    } else {
                        // A value without a hyphen, such as "全部", is shown as-is and becomes an
                        // empty filter in getDiaryList.
                        tvTitle.setText(time);
                    }
                    getDiaryList();
                }
            }
        }
    }
}
