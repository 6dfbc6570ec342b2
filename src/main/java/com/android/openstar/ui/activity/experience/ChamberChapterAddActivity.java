/*
 * Lets the user write a new chapter under a tantra, or edit an existing chapter, and save it to
 * the server. show packs the tantra id, an optional ChapterInfo and the member id into the
 * launching Intent, and initData reads them back. Whether a ChapterInfo was passed decides
 * everything else: the prefilled fields, the toolbar title, and whether doSave calls updateChapter
 * or createChapter. The request runs on the IO scheduler and its callbacks run on the main thread.
 * Success returns RESULT_OK to the caller; a server message about insufficient space opens a
 * purchase prompt.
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

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ChapterInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * chamber 法脉 章节添加编辑页面
 */
public class ChamberChapterAddActivity extends BaseActivity {
    /**
     * Intent extra keys that show writes and initData reads back, so each pair must stay
     * identical.
     */
    private static final String KEY_TANTRA_ID = "key_tantra_id";
    private static final String KEY_CHPATER_INFO = "key_chapter_info";
    private static final String KEY_MEMBER_ID = "key_member_id";
    /**
     * Null means add mode and non-null means edit mode. It decides the prefilled text, the toolbar
     * title and which service call doSave makes.
     */
    private ChapterInfo mChapterInfo;
    private EditText etChapterTitle;
    private EditText etContent;
    private String mTantraId;
    private String memberId;

    /**
     * 展示 添加章节 页面
     *
     * @param tantraId    法脉id
     * @param chapterInfo 章节信息
     */
    public static void show(Activity context, int requestCode, String tantraId,
                            ChapterInfo chapterInfo, String memberId) {
        // The caller gets RESULT_OK with this requestCode only after a successful save. Backing
        // out leaves the default result.
        Intent intent = new Intent();
        intent.setClass(context, ChamberChapterAddActivity.class);
        intent.putExtra(KEY_TANTRA_ID, tantraId);
        intent.putExtra(KEY_CHPATER_INFO, chapterInfo);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        super.initData();
        // initView and initToolbar both read mChapterInfo, so these fields must be filled before
        // either runs.
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mTantraId = getIntent().getStringExtra(KEY_TANTRA_ID);
        mChapterInfo = getIntent().getParcelableExtra(KEY_CHPATER_INFO);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_chapter_add;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        etChapterTitle = findViewById(R.id.et_chapter_title);
        etContent = findViewById(R.id.et_chapter_content);

        // In edit mode the inputs start from the stored title and content; in add mode they stay
        // blank.
        if (mChapterInfo != null) {
            String title = mChapterInfo.getTitle();
            String content = mChapterInfo.getContent();

            etChapterTitle.setText(title);
            etContent.setText(content);
        }
    }

    /**
     * 初始化 toolbar
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        // The toolbar shows the fixed add title unless a chapter is being edited, in which case it
        // shows that chapter's current title.
        String title = "添加章节";
        if (mChapterInfo != null) {
            title = mChapterInfo.getTitle();
        }
        ivBack.setOnClickListener(mClick);
        tvTitle.setText(title);
        tvAction.setText("保存");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(mClick);
    }

    /**
     * One listener serves both the back icon and the save action, dispatching on the clicked
     * view's id.
     */
    private final View.OnClickListener mClick = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.tv_toolbar_action:
                doSave();
                break;
            default:
                break;
        }
    };

    /**
     * 展示 购买对话框 指引购买星空
     */
    private void showBuyTipsDialog() {
        // The star id is read once, before the dialog exists, and is captured by the click lambda
        // below.
        String openStarId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent(getString(R.string.dialog_buy_star_content));
        dialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        dialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        dialog.setClick(view -> {
            int id = view.getId();
            // Only the confirm button opens the purchase page. Either button closes the dialog.
            if (id == R.id.tv_confirm) {
                MineBuyActivity.show(this, openStarId, true);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 执行提交保存 章节内容 请求
     */
    private void doSave() {
        String title = etChapterTitle.getText().toString();
        String content = etContent.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so a title of spaces such as "
        // " passes and is sent.
        if (TextUtils.isEmpty(title)) {
            ToastMaster.toast("请输入章节名称及标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastMaster.toast("请输入内容");
            return;
        }

        // The progress indicator shown here is hidden in both the success and the error callback.
        hideKeyboard();
        showProgress("提交中...");
        Observable<ServiceResult> observable;
        String accessToken = PrefUtils.getAccessToken();
        // Edit sends the chapter's own id; add sends the tantra id so the server knows where the
        // new chapter belongs.
        if (mChapterInfo != null) {
            // 编辑
            String id = mChapterInfo.getId();
            observable = ServiceClient.getService().updateChapter(accessToken, id,
                    title, content, memberId);
        } else {
            // 添加
            observable = ServiceClient.getService().createChapter(accessToken, mTantraId,
                    title, content, memberId);
        }
        // The network call runs on the IO scheduler, and the callbacks touch views, so they are
        // moved to the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("保存成功");
                        // The result is set before finish so the launching activity sees RESULT_OK
                        // in onActivityResult.
                        setResult(Activity.RESULT_OK);
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        // Only this exact server message triggers the purchase dialog; any other
                        // message is toasted. Either way the page stays open, so the user can
                        // retry.
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            // 剩余空间不足
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                        hideProgress();
                    }
                });
    }
}
