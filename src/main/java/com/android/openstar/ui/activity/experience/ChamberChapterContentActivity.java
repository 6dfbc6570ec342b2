/*
 * Shows one chapter at a time from a list passed in through the Intent. Previous and next buttons
 * move through the list, and a toolbar action shows the chapter's message count and opens its
 * message screen. mPosition is the shared state: doChangeChapter moves and clamps it, then renders
 * the chapter, sets button visibility and updates the message label. The message count comes from
 * the ChapterInfo when it is non-negative; otherwise it is fetched and written back into that
 * ChapterInfo. A RESULT_OK from the message screen forces a refetch for the current chapter.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ChapterInfo;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.MessageList;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * chamber 法脉 章节内容展示页面
 */
public class ChamberChapterContentActivity extends BaseActivity {
    /**
     * Passed to ChamberMessagesActivity and matched again in onActivityResult to trigger a forced
     * count refresh.
     */
    private static final int REQUEST_CODE_MESSAGE = 100;
    private static final String KEY_CHAPTER_LIST = "key_chapter_list";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_MEMBER_ID = "key_member_id";

    private TextView tvMessages; // 留言按钮
    private TextView tvTitle;
    private TextView btPrev;
    private TextView btNext;
    private TextView tvContentTitle;
    private TextView tvContent;

    private String memberId;
    /**
     * Never null after initData. When the list is empty, nothing is rendered and the message
     * action does nothing.
     */
    private List<ChapterInfo> mChapterList; // 章节列表
    /**
     * Starts from the Intent, default 0, and every doChangeChapter clamps it into 0 to size minus
     * one.
     */
    private int mPosition; // 当前章节所在位置

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_chapter_content;
    }

    /**
     * 展示 章节内容 页面
     *
     * @param chapterList 章节列表
     * @param position    当前索引
     */
    public static void show(Activity context,
                            ArrayList<ChapterInfo> chapterList,
                            int position, String memberId) {
        // The list travels as a Parcelable ArrayList. This page is started without a request code,
        // so it returns no result.
        Intent intent = new Intent();
        intent.setClass(context, ChamberChapterContentActivity.class);
        intent.putExtra(KEY_CHAPTER_LIST, chapterList);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mChapterList = getIntent().getParcelableArrayListExtra(KEY_CHAPTER_LIST);
        mPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        // An empty fallback list lets later size, isEmpty and get guards work without null checks.
        if (mChapterList == null) {
            mChapterList = new ArrayList<>();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        tvContent = findViewById(R.id.tv_content);
        btPrev = findViewById(R.id.bt_prev);
        btNext = findViewById(R.id.bt_next);
        tvContentTitle = findViewById(R.id.tv_content_title);

        btPrev.setOnClickListener(mClick);
        btNext.setOnClickListener(mClick);

        // A delta of 0 renders the starting chapter and clamps a bad starting index. For example,
        // position 5 with 3 chapters becomes 2.
        doChangeChapter(0);
    }

    /**
     * 初始化 toolbar
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvMessages = findViewById(R.id.tv_toolbar_action2);

        ivBack.setOnClickListener(mClick);
        tvMessages.setVisibility(View.VISIBLE);
        tvMessages.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.bt_prev:
                    doChangeChapter(-1);
                    break;
                case R.id.bt_next:
                    doChangeChapter(1);
                    break;
                case R.id.tv_toolbar_action2:
                    // With an empty list, mPosition 0 is at least size 0, so the click is ignored
                    // instead of calling get on an empty list.
                    if (mPosition >= mChapterList.size()) {
                        return;
                    }
                    ChapterInfo chapterInfo = mChapterList.get(mPosition);
                    String typeId = chapterInfo.getId();
                    // The chapter id plus the type "TANTRA" identify the message thread;
                    // getChapterMessage queries with the same pair.
                    ChamberMessagesActivity.show(ChamberChapterContentActivity.this, REQUEST_CODE_MESSAGE, typeId,
                            "TANTRA", memberId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置 底部 按钮状态
     */
    private void setBottomButton() {
        // With a single chapter, position 0 is both first and last, so both buttons are hidden.
        boolean isFirst = mPosition == 0; // 在首页
        boolean isLast = mPosition == mChapterList.size() - 1; // 在尾页
        btPrev.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        btNext.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    /**
     * 切换章节内容
     *
     * @param changeIndex 索引变化 -1上一页, 1下一页
     */
    private void doChangeChapter(int changeIndex) {
        // An empty list leaves all views and mPosition untouched.
        if (mChapterList.isEmpty()) {
            return;
        }
        // The position is clamped after the step. At 0, a step of -1 gives -1, which becomes 0; at
        // the last index, a step of +1 comes back to size minus one.
        mPosition += changeIndex;
        if (mPosition < 0) {
            mPosition = 0;
        }
        if (mPosition >= mChapterList.size()) {
            mPosition = mChapterList.size() - 1;
        }

        ChapterInfo info = mChapterList.get(mPosition);
        String index = info.getIndex();
        String content = info.getContent();
        String title = info.getTitle();
        // The font scale is re-read on every chapter change, so a changed setting applies on the
        // next page turn. A scale of 1.2 gives 18 × 1.2 = 21.6 sp text.
        float fontSizeScale = (float) SPUtils.get(this, "字体大小调整", 1.0f);

        // The toolbar carries the chapter's index string, and the body header carries its title.
        tvTitle.setText(index);
        tvContent.setText(content);
        tvContentTitle.setText(title);

        tvContentTitle.setTextSize(18 * fontSizeScale);
        tvContent.setTextSize(18 * fontSizeScale);

        setBottomButton();
        // This non-forced call reuses a cached count when one exists.
        getChapterMessage(false);
    }

    /**
     * 获取 章节 留言信息
     */
    private void getChapterMessage(boolean isForce) {
        if (mPosition >= mChapterList.size()) {
            return;
        }
        // This is final so the observer writes the fetched count into this same chapter object,
        // even if the user has paged away before the reply arrives.
        final ChapterInfo chapterInfo = mChapterList.get(mPosition);
        String typeId = chapterInfo.getId();
        int messageCount = chapterInfo.getMessageCount();
        // A count of 0 or more counts as already known and is shown directly, for example "留言(3)".
        // Only a negative count or a forced refresh reaches the network.
        if (!isForce && messageCount >= 0) {
            String s = "留言(" + messageCount + ")";
            tvMessages.setText(s);
            return;
        }

        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService().getMessageList(accessToken, typeId, "TANTRA")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<MessageList>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListInfo<MessageList>> result) {
                        ListInfo<MessageList> listInfo = result.getData();
                        List<MessageList> list = listInfo.getList();
                        int size = list.size();
                        // Caching the size here means later visits to this chapter skip the
                        // request.
                        chapterInfo.setMessageCount(size);
                        // The label reads the chapter at the current mPosition, not necessarily
                        // the one the request was made for.
                        String s = "留言(" + mChapterList.get(mPosition).getMessageCount() + ")";
                        tvMessages.setText(s);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed message screen keeps the current label.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (REQUEST_CODE_MESSAGE == requestCode) {
            // 留言状态发生改变，强制刷新
            getChapterMessage(true);
        }
    }
}
