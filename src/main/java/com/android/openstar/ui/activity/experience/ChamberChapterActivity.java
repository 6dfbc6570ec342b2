/*
 * Lists the chapters of one secret-biography entry and lets its owner add, edit and delete them.
 * `initData` reads the extras and builds the adapter around `mChapterList`. `initView` attaches
 * the adapter and calls `getChapterList`, which refills that same list in place and notifies the
 * adapter. Item taps arrive through `mListClick` as a tag id: view the content, open the add/edit
 * screen, or confirm-and-delete. A successful delete, or an add/edit screen returning `RESULT_OK`,
 * reloads the whole list from the server.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Context;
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
import com.android.openstar.model.ChapterInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ChamberChapterAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChamberChapterActivity extends BaseActivity {

    /**
     * Request codes checked in `onActivityResult`; both add and edit screens are currently
     * launched with `REQUEST_CODE_ADD`.
     */
    private static final int REQUEST_CODE_ADD = 100;
    private static final int REQUEST_CODE_EDIT = 101;

    private static final String KEY_TANTRA_ID = "key_tantra_id";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_IS_OWNER = "key_is_owner";
    private static final String KEY_MEMBER_ID = "key_member_id";

    private String mTantraId;
    private String mTitle;
    private boolean mIsOwner;

    /**
     * The same list instance is given to the adapter, so it must be changed in place
     * (clear/addAll), never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<ChapterInfo> mChapterList;
    private ChamberChapterAdapter mChapterAdapter;

    /*view*/
    private TextView tvAdd;
    private RecyclerView rvChapterList;
    private String memberId;

    /**
     * Started without a result; this screen does not report back to its caller.
     */
    public static void show(Context context, String id, String title, boolean isOwner, String memberId) {
        Intent intent = new Intent();
        intent.setClass(context, ChamberChapterActivity.class);
        intent.putExtra(KEY_TANTRA_ID, id);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_OWNER, isOwner);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_biography_chapter;
    }

    @Override
    protected void initData() {
        super.initData();
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mTantraId = getIntent().getStringExtra(KEY_TANTRA_ID);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mIsOwner = getIntent().getBooleanExtra(KEY_IS_OWNER, false);

        mChapterList = new ArrayList<>();

        // The owner flag also goes to the adapter, which decides per row what actions to offer;
        // list clicks come back through `mListClick`.
        mChapterAdapter = new ChamberChapterAdapter(this, mChapterList);
        mChapterAdapter.setIsOwner(mIsOwner);
        mChapterAdapter.setListClik(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        tvAdd = findViewById(R.id.tv_add);
        rvChapterList = findViewById(R.id.rv_chapter_list);

        tvAdd.setOnClickListener(mClick);

        // Only owners get the add button; non-owners can still browse and open chapters.
        tvAdd.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);

        rvChapterList.setLayoutManager(new LinearLayoutManager(this));
        rvChapterList.addItemDecoration(new DividerLinearItemDecoration()
                .color(Color.parseColor("#D4D4D4")));

        // Tells RecyclerView that item changes don't resize the list view itself, letting it skip
        // re-measuring its own bounds.
        rvChapterList.setHasFixedSize(true);
        rvChapterList.setNestedScrollingEnabled(false);
        rvChapterList.setFocusable(false);

        // Relies on `initData` having created `mChapterAdapter` and `mChapterList` before this
        // runs.
        rvChapterList.setAdapter(mChapterAdapter);

        getChapterList();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText(mTitle);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_add:
                    // A null chapter tells the add/edit screen to create a new chapter under
                    // `mTantraId`.
                    ChamberChapterAddActivity.show(ChamberChapterActivity.this,
                            REQUEST_CODE_ADD, mTantraId, null, memberId);
                    break;
            }
        }
    };

    /**
     * The chapter id is captured here and used only if the confirm button is pressed; both buttons
     * dismiss the dialog.
     */
    private void showDeleteDialog(final String id) {
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle("提示");
        dialog.setContent("是否删除该章密传？");
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id1 = view.getId();
                if (id1 == R.id.tv_confirm) {
                    doDeleteChapter(id);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 获取章列表
     */
    private void getChapterList() {
        // Also used as the refresh after a delete; a second `showProgress` replaces the delete
        // message with "loading".
        showProgress("加载中...");

        String accessToken = PrefUtils.getAccessToken();

        ServiceClient.getService()
                .getChapterList(accessToken, mTantraId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ChapterInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<ChapterInfo>> listServiceResult) {
                        List<ChapterInfo> data = listServiceResult.getData();

                        // The list is cleared even when the server returns null or an empty list,
                        // so the view becomes empty rather than keeping stale rows. On error the
                        // old rows stay.
                        mChapterList.clear();
                        if (data != null && !data.isEmpty()) {
                            mChapterList.addAll(data);
                        }

                        mChapterAdapter.notifyDataSetChanged();

                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });

    }

    /**
     * Tag ids 0 to 2 map to view, edit and delete; any other tag does nothing except the refresh
     * below.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tagId, int position) {
            // Redraws every row before handling the tap.
            mChapterAdapter.notifyDataSetChanged();

            //被点击item
            ChapterInfo info = mChapterList.get(position);
            final String id = info.getId();

            switch (tagId) {
                //查看内容
                case 0:
                    // Passes the whole list and the tapped position, so the content screen can
                    // move between chapters.
                    ChamberChapterContentActivity.show(ChamberChapterActivity.this, mChapterList, position, memberId);
                    break;
                //编辑
                case 1:
                    // Passing the existing `ChapterInfo` puts the add screen in edit mode; the
                    // shared add request code makes `onActivityResult` reload on success.
                    ChamberChapterAddActivity.show(ChamberChapterActivity.this, REQUEST_CODE_ADD, mTantraId, info, memberId);
                    break;
                //删除
                case 2:
                    showDeleteDialog(id);
                    break;
            }
        }
    };

    /**
     * 删除章密传
     */
    private void doDeleteChapter(final String id) {
        showProgress("删除中...");

        String accessToken = PrefUtils.getAccessToken();

        ServiceClient.getService()
                .doDeleteChapter(accessToken, id, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // Progress is not hidden here: `getChapterList` takes over the dialog and
                        // hides it when the reload finishes.
                        getChapterList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the current list untouched.
        if (Activity.RESULT_OK == resultCode
                && (REQUEST_CODE_ADD == requestCode || REQUEST_CODE_EDIT == requestCode)) {
            getChapterList();
        }
    }
}
