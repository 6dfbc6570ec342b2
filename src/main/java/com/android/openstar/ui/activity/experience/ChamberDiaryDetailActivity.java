/*
 * Shows a diary read-only: its title and content at a text size scaled by a stored font factor,
 * its photos in a three-column grid, and a toolbar button labelled with the message count. The
 * count is fetched on open and fetched again when the messages screen, opened from that button,
 * returns RESULT_OK. Tapping a photo opens the photo preview at that position. Everything below
 * the toolbar is set up only when a diary was passed in the intent.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.DiaryInfo;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.MessageList;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.DiaryPhotoAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记详情
 */
public class ChamberDiaryDetailActivity extends BaseActivity {

    /**
     * Intent extra holding the member id, passed on to the messages and photo preview screens.
     */
    private static final String KEY_MEMBER_INFO = "key_member_info";
    /**
     * Intent extra holding the serialized diary to display.
     */
    private static final String KEY_DIARY_INFO = "key_diary_info";

    /**
     * Request code for the messages screen; a RESULT_OK return under this code refreshes the
     * count.
     */
    private static final int REQUEST_CODE_MESSAGE = 100;

    private RecyclerView rvDiaryPhotoList;
    private List<UploadInfo> mDiaryPhotoList;
    private DiaryPhotoAdapter mDiaryPhotoAdapter;

    private DiaryInfo mDiaryInfo;
    private TextView tvWord;

    private String memberId;

    public static void show(Activity activity, DiaryInfo info, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberDiaryDetailActivity.class);
        intent.putExtra(KEY_DIARY_INFO, info);
        intent.putExtra(KEY_MEMBER_INFO, memberId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_diary_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        memberId = getIntent().getStringExtra(KEY_MEMBER_INFO);
        mDiaryInfo = (DiaryInfo) getIntent().getSerializableExtra(KEY_DIARY_INFO);
        mDiaryPhotoList = new ArrayList<>();
        mDiaryPhotoAdapter = new DiaryPhotoAdapter(this, mDiaryPhotoList);
        mDiaryPhotoAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        if (mDiaryInfo != null) {
            String title = mDiaryInfo.getTitle();
            // Two full-width spaces are put before the content to indent its first line.
            String content = "　　" + mDiaryInfo.getContent();
            EditText tvContent = findViewById(R.id.tv_diary_detail_content);
            TextView tvTitle = findViewById(R.id.tv_diary_detail_title);
            // Stored scale factor with a default of 1; content is 14 sp and title 16 sp times it,
            // so a factor of 1.25 gives 17.5 sp and 20 sp.
            float f = (float) SPUtils.get(this, "字体大小调整", 1f);
            tvTitle.setText(title);
            tvContent.setText(content);
            tvContent.setTextSize(14 * f);
            tvTitle.setTextSize(16 * f);
            // tvWord is found in initToolbar, which runs first in this method, so it is already
            // set here.
            tvWord.setOnClickListener(mClick);

            // The count is requested before the photo grid is set up; the request runs off the
            // main thread and updates the button when it returns.
            getDiaryMessage();

            rvDiaryPhotoList = findViewById(R.id.rv_diary_photo_list);
            rvDiaryPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
            rvDiaryPhotoList.setAdapter(mDiaryPhotoAdapter);
            rvDiaryPhotoList.addItemDecoration(new DividerGridItemDecoration().drawMode(2));
            List<UploadInfo> photos = mDiaryInfo.getPhotos();
            if (photos != null) {
                mDiaryPhotoList.clear();
                for (UploadInfo info : photos) {
                    // Only photos that have a URL are shown in the grid.
                    if (!TextUtils.isEmpty(info.getUrl())) {
                        mDiaryPhotoList.add(info);
                    }
                }
                mDiaryPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvWord = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("日记");
        tvWord.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the messages attached to this diary under the DIARY type and shows their total as
     * "留言(n)" on the toolbar button; for 3 messages the button reads "留言(3)". Errors are toasted
     * and the label is left as it was.
     */
    private void getDiaryMessage() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        String jointed = mDiaryInfo.getId();

        ServiceClient.getService().getMessageList(accessToken, jointed, "DIARY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<MessageList>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListInfo<MessageList>> result) {
                        ListInfo<MessageList> data = result.getData();
                        List<MessageList> list = data.getList();
                        String word = "留言" + "(" + list.size() + ")";
                        tvWord.setText(word);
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

    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            onBackPressed();
        } else if (id == R.id.tv_toolbar_action) {
            // Opens this diary's messages for a result so the count can be reloaded on return.
            ChamberMessagesActivity.show(ChamberDiaryDetailActivity.this, REQUEST_CODE_MESSAGE, mDiaryInfo.getId(), "DIARY", memberId);
        }
    };

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // Hands the preview the whole displayed list with the tapped index, plus the member
            // id.
            PhotoPreviewActivity.show(ChamberDiaryDetailActivity.this, mDiaryPhotoList, position, memberId);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the messages screen triggers a reload; any other result
        // keeps the current count.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_MESSAGE == requestCode) {
                getDiaryMessage();
            }
        }
    }
}
