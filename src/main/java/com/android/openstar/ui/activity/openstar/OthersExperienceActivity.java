/*
 * Shows one family member's experiences in a paged, pull-to-refresh list that can be filtered by
 * year, and supports liking, commenting, deleting and following. Loading is a chain of requests
 * started from initView: chamber info, then user info (which creates the adapter and decides edit
 * rights), then the blood-relation value, then the intimacy value, whose success starts the first
 * list refresh. The list, the page counter and the chosen year are shared by the refresh
 * callbacks, the year dialog and every action that reloads from page one. When an experience is
 * chosen for commenting, a comment bar appears, and a global layout listener measures the soft
 * keyboard and scrolls that experience to sit just above the bar.
 */
package com.android.openstar.ui.activity.openstar;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ConsanguinityInfo;
import com.android.openstar.model.ExperienceInfo;
import com.android.openstar.model.IntimacyInfo;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.ServiceStringResult;
import com.android.openstar.model.SubscribeInfo;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.experience.ChamberVideoPlayActivity;
import com.android.openstar.ui.activity.experience.CreateExperienceActivity;
import com.android.openstar.ui.adapter.OtherExperienceListViewHolder;
import com.android.openstar.ui.adapter.OthersBottomTimeAdapter;
import com.android.openstar.ui.adapter.OthersExperienceAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.AnimUtil;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.DisplayUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.ExperiencePopupWindow;
import com.android.openstar.widget.customizeview.XuListView;
import com.android.openstar.widget.indexbar.DivItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 他人家族经历页面
 */
public class OthersExperienceActivity extends BaseActivity {

    /**
     * Intent extra that carries the id of the member whose experiences are shown; initData reads
     * it into mFamilyId.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";

    /**
     * Delay in milliseconds before the keyboard is shown after the comment bar appears, and before
     * the list is scrolled once the keyboard height is known.
     */
    private static final int DELAYED = 300;
    /**
     * Number of items requested per page; a page that returns fewer than this marks the end of the
     * list.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Length in milliseconds of the background dim and undim animation run by toggleBright.
     */
    private static final long DURATION = 500;
    /**
     * Window alpha when the menu popup is open; END_ALPHA is the alpha when it is closed.
     */
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;

    /**
     * Follow state last given to setToolbarButton; setFollowButton reads it to choose which of the
     * two popup labels to show.
     */
    private boolean mIsAttention = false;

    /**
     * 年份datelist
     */
    private ArrayList<String> newDate = new ArrayList<>();
    /**
     * Adapter for the year picker, built over newDate in initData and attached to the dialog's
     * list the first time the dialog is built.
     */
    private OthersBottomTimeAdapter mOthersBottomTimeAdapter;
    //底部弹出对话框
    private Dialog mBottomDialog;

    /**
     * tvAttention, tvClose and reportBtn are bound only inside showPop, so they are null until the
     * menu popup has been shown once.
     */
    private TextView tvYear,
            tvAttention,
            tvClose,
            reportBtn;

    /**
     * Next page to request; reset to 1 on refresh and increased only after a full page arrives.
     */
    private int mPage = 1;

    private String mFamilyId;
    /**
     * chosenDate is the year sent as the list's start time, where empty means all years.
     * mExperienceId and mCommentId hold the comment target until it is sent, and mCommentId is
     * empty for a top-level comment.
     */
    private String chosenDate, mExperienceId = "", mCommentId = "";

    /**
     * Set from the loaded user info; when true the add button is shown and the adapter is built in
     * edit mode.
     */
    private boolean mCanEdit = false;

    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<ExperienceInfo> mExperienceList;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvExperienceList;
    private LinearLayoutManager mLayoutManager;
    private OthersExperienceAdapter mExperienceAdapter;

    /**
     * Loaded first in the startup chain; a null result stops the chain before the user info is
     * requested.
     */
    private ChamberInfo mChamberInfo = null;

    //添加
    private ImageView ivAdd, ivMenu, sendIv;
    private LinearLayout edittextbody;
    private EditText editText;
    /**
     * List index of the experience being commented on; the global layout listener scrolls to it
     * when the keyboard opens.
     */
    private int mExperiencePosition;

    /**
     * Last keyboard height the layout listener measured, starting at 0, so the listener only
     * reacts when the height changes.
     */
    private int currentKeyboardHeight;

    private PopupWindow mPopupWindow;
    private AnimUtil animUtil;

    /**
     * Opens this screen for the given member id; doShowMember uses it to open the same screen for
     * another member.
     */
    public static void show(Context context, String familyId) {
        Intent intent = new Intent();
        intent.setClass(context, OthersExperienceActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_others_experience;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra leaves mFamilyId null, and every request below sends it as the family or
        // member id.
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);

        mLayoutManager = new LinearLayoutManager(this);
        mExperienceList = new ArrayList<>();

        // 获取系统时间的年
        final String date = DateTimeUtils.getEnDate();
        // Takes the first four characters of the date text as the year, so getEnDate must return
        // the year first.
        String currentYear = date.substring(0, 4);
        int currentYearInit = Integer.valueOf(currentYear);
        chosenDate = currentYear;
        int listCount = 10;
        newDate.clear();
        // Builds ten years counting down from the current year, so year Y gives Y, Y-1 … Y-9.
        for (int i = 0; i < listCount; i++) {
            newDate.add(currentYearInit + "");
            currentYearInit--;
        }
        // With the entry inserted at the front and the placeholders below, the final list is "-",
        // "全部", Y … Y-9, "-", "-", which is 14 entries; the selection listener ignores the "-"
        // entries.
        newDate.add(0, "全部");
        //下面三个"-"让textview居中显示
        newDate.add(0, "-");
        newDate.add("-");
        newDate.add("-");
        mOthersBottomTimeAdapter = new OthersBottomTimeAdapter(this, newDate);
        // Replaces the current year set above, so the first load and the empty year label mean all
        // years.
        chosenDate = "";

        // The registration check guards against registering twice, and onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolBar();

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rvExperienceList = (RecyclerView) findViewById(R.id.rv_experience_list);

        //发表评论或回复
        edittextbody = findViewById(R.id.edit_layout);
        editText = findViewById(R.id.circleEt);
        sendIv = findViewById(R.id.sendIv);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // Pull to refresh reloads page one, and load more asks for the page in mPage; both go
        // through getExperienceList.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getExperienceList(true));

        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getExperienceList(false));
        // Auto load more is off, so the next page is fetched only when the user pulls up.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // The content is disabled while a request runs, so no item can be tapped while
        // mExperienceList is being rewritten.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvExperienceList.setLayoutManager(mLayoutManager);
        rvExperienceList.addItemDecoration(new DivItemDecoration(2, true));

        // A touch on the list closes an open comment bar; see mTouch.
        rvExperienceList.setOnTouchListener(mTouch);
        // Measures the keyboard on every layout pass; onDestroy removes this listener.
        rvExperienceList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        sendIv.setOnClickListener(mClick);

        // chosenDate is empty here, so the year label starts out blank.
        tvYear.setText(chosenDate);

        // Starts the startup request chain; the list itself is first filled when getIntimacyData
        // succeeds.
        getChamberInfo();
    }

    /**
     * Binds the toolbar views that mClick handles and creates the single PopupWindow and AnimUtil
     * that showPop and toggleBright reuse.
     */
    private void initToolBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        tvYear = (TextView) findViewById(R.id.tv_othersyear);
        tvYear.setOnClickListener(mClick);

        ivAdd = (ImageView) findViewById(R.id.iv_toolbar_action1);
        ivAdd.setOnClickListener(mClick);
        ivAdd.setImageResource(R.drawable.experience_add3x);
        ivMenu = (ImageView) findViewById(R.id.iv_toolbar_action3);

        ivBack.setOnClickListener(mClick);
        ivMenu.setOnClickListener(mClick);

        mPopupWindow = new PopupWindow(this);
        animUtil = new AnimUtil();
    }

    // 设置topBar上 【关注】，【已关注】的按钮
    private void setToolbarButton(boolean attention) {
        // The state is stored even for one's own family, so a later setFollowButton reflects the
        // latest value.
        mIsAttention = attention;
        if (mCanEdit) {
            // 自己的家族
            ivAdd.setVisibility(View.VISIBLE);
            ivMenu.setVisibility(View.GONE);
        } else {
            ivAdd.setVisibility(View.GONE);
            ivMenu.setVisibility(View.VISIBLE);
            // The follow labels exist only after showPop, so they are updated here only while the
            // popup is showing; showPop sets them itself each time it opens.
            if (mPopupWindow.isShowing()) {
                setFollowButton();
            }
        }
    }

    /**
     * Only one of the two labels is visible: "已关注" when followed, otherwise "关注".
     */
    private void setFollowButton() {
        tvClose.setText("已关注");
        tvClose.setVisibility(mIsAttention ? View.VISIBLE : View.GONE);
        tvAttention.setText("关注");
        tvAttention.setVisibility(mIsAttention ? View.GONE : View.VISIBLE);
    }


    /**
     * Inflates a new menu layout on every call and binds its views again, so tvAttention, tvClose
     * and reportBtn always point at the showing content.
     */
    private void showPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_others_menu, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set together with outside touch, so a tap outside the popup
        // closes it and the dismiss listener undims the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Anchored under the menu icon and shifted 100 pixels to the left.
        mPopupWindow.showAsDropDown(ivMenu, -100, 0);
        //关闭时恢复背景亮度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        tvAttention = mPopupWindow.getContentView().findViewById(R.id.tv_attention);
        tvClose = mPopupWindow.getContentView().findViewById(R.id.tv_close_attention);
        tvAttention.setOnClickListener(mClick);
        tvClose.setOnClickListener(mClick);

        reportBtn = mPopupWindow.getContentView().findViewById(R.id.reportBtn);
        reportBtn.setOnClickListener(mClick);

        setFollowButton();
    }

    /**
     * Runs one 500 ms pass from START_ALPHA to END_ALPHA and maps it according to bright. bright
     * starts false, so the first call when the menu opens maps progress 0.7→1 to alpha 1→0.7
     * (dimming) and then flips bright to true. The call from the popup's dismiss then brightens
     * from 0.7 to 1 and flips it back, so every open must be matched by one dismiss to keep the
     * two in step.
     */
    private void toggleBright() {
        // 设置动画效果(三个参数依次为:起始透明度,结束透明度,变暗或变亮的时间ms)
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // bright 为 false 时变暗(END_ALPHA -> START_ALPHA)，为 true 时变亮(START_ALPHA -> END_ALPHA)
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA) - progress;
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                //在一次动画结束的时候，翻转状态
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    //背景透明度
    private float bgAlpha = 1f;
    //判断是变亮还是变暗  开关
    private boolean bright = false;

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float alpha) {
        // Changes the whole activity window's alpha; FLAG_DIM_BEHIND is added on every frame of
        // the animation.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Builds the bottom dialog only once and reuses it, so the list position and chosenDate carry
     * over between openings.
     */
    private void showYearSelectDialog() {
        if (null == mBottomDialog) {
            mBottomDialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_time, null);
            //设置自定义的布局
            mBottomDialog.setContentView(contentView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView
                    .getLayoutParams();
            // Stretches the content to the full screen width in pixels so the dialog spans the
            // bottom edge.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            //点击外部可以dismiss
            mBottomDialog.setCanceledOnTouchOutside(true);
            //获得dialog的window窗口
            Window window = mBottomDialog.getWindow();
            if (null != window) {
                //设置窗口的位置属性
                window.setGravity(Gravity.BOTTOM);
                //添加弹出、弹入的动画
                window.setWindowAnimations(R.style.BottomDialog_Animation);
            }
            TextView cancelTV = (TextView) contentView.findViewById(R.id.bottom_cancel);
            TextView confirmTV = (TextView) contentView.findViewById(R.id.bottom_confirm);
            XuListView xuListView = (XuListView) contentView.findViewById(R.id.lv_dialog_time);

            cancelTV.setOnClickListener(v -> mBottomDialog.dismiss());

            // Confirm shows the chosen year and starts an animated refresh, which calls
            // getExperienceList(true) with chosenDate as the start time; cancel keeps chosenDate
            // as last selected.
            confirmTV.setOnClickListener(v -> {
                if (null != chosenDate) {
                    tvYear.setText(chosenDate);
                    mRefreshLayout.autoRefresh();
                }
                mBottomDialog.dismiss();
            });
            xuListView.setAdapter(mOthersBottomTimeAdapter);
            xuListView.setSelection(0);
            xuListView.setVisibleItemCount(3);
            // Maps the centred row to chosenDate: "全部" clears it to mean all years, a "-"
            // placeholder leaves it unchanged, and a year is stored as text.
            xuListView.setSelectionChangeLisenter(position -> {
                String date = newDate.get(position);
                if ("全部".equals(date)) {
                    chosenDate = "";
                } else if (!"-".equals(date)) {
                    chosenDate = newDate.get(position);
                }
            });
        }
        //显示dialog
        mBottomDialog.show();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches clicks from the toolbar, the comment send button and the menu popup's
            // entries, all of which share this listener.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_othersyear:
                    showYearSelectDialog();
                    break;
                case R.id.iv_toolbar_action1:
                    CreateExperienceActivity.show(OthersExperienceActivity.this, mFamilyId, false);
                    break;
                case R.id.iv_toolbar_action3:
                    // The popup is shown first and the window is then dimmed; its dismiss listener
                    // runs the matching undim.
                    showPop();
                    toggleBright();
                    break;
                case R.id.sendIv:
                    doCreateComment();
                    break;
                case R.id.tv_attention:
                    doAttentionOrCancel(true);
                    break;
                case R.id.tv_close_attention:
                    doAttentionOrCancel(false);
                    break;
                case R.id.reportBtn:
                    ToastMaster.toast("举报成功!");
                    break;
            }
        }
    };

    /**
     * While the comment bar is open, the first touch on the list only hides the keyboard and the
     * bar and is consumed; otherwise the list handles the touch.
     */
    private View.OnTouchListener mTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (edittextbody.getVisibility() == View.VISIBLE) {
                hideKeyboard();
                edittextbody.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    };

    /**
     * Callbacks from each list row, given to the adapter when it is created in getUserInfo.
     */
    private final OtherExperienceListViewHolder.OnItemClick mItemClick = new OtherExperienceListViewHolder.OnItemClick() {
        @Override
        public void doLikeOrComment(View view, int position) {
            showLikePopupWindow(view, position);
        }

        @Override
        public void doComment(int position, String id, String commentId) {
            // Stores the target before showing the bar, so doCreateComment sends to this
            // experience and comment, and the layout listener scrolls to this position.
            mExperiencePosition = position;
            mExperienceId = id;
            mCommentId = commentId;
            edittextbody.setVisibility(View.VISIBLE);
            // Shows the keyboard after DELAYED ms, once the bar is visible, rather than at once.
            edittextbody.postDelayed(() -> showKeyboard(editText), DELAYED);
        }

        @Override
        public void doDelete(int position) {
            showDeleteDialog(position);
        }

        @Override
        public void doDeleteComment(int position, int commentPosition, String familyId, String commentId) {
            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(OthersExperienceActivity.this);
            dialog.setTitle("提示");
            dialog.setContent("确定删除评论？");
            dialog.setConfirmText("删除");
            dialog.setCancelText("取消");
            dialog.setClick(view -> {
                // Only the confirm button deletes; any other click just closes the dialog.
                if (view.getId() == R.id.tv_confirm)
                    doDeleteCommentService(commentId, position, commentPosition);
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        public void onClickVideo(String videoUrl, String videoName) {
            ChamberVideoPlayActivity.show(OthersExperienceActivity.this, null, videoUrl, videoName, PrefUtils.getMemberId());
        }

        @Override
        public void doShowMember(String memberId) {
            OthersExperienceActivity.show(OthersExperienceActivity.this, memberId);
        }
    };

    /**
     * Keyboard height is the screen height minus the visible frame height, plus the status bar
     * when the frame starts below it. Example: screen 1920, frame top 72, bottom 1100, status bar
     * 72 gives 1920 − (1028 + 72) = 820.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = () -> {
        Rect r = new Rect();
        rvExperienceList.getWindowVisibleDisplayFrame(r);
        final int statusBarH = DisplayUtils.getStatusBarHeight();//获取状态栏高度
        int screenH = DisplayUtils.getScreenHeight();
        //计算软键盘高度，r.top 大于 0 时需扣除状态栏高度
        int keyboardH = screenH - (r.bottom - r.top + (r.top > 0 ? statusBarH : 0));
        // A layout pass with the same height does nothing, which stops the scrolling below from
        // running on every layout.
        if (keyboardH == currentKeyboardHeight) { //键盘高度没有变化
            return;
        }

        currentKeyboardHeight = keyboardH;

        // Toolbar height is taken as 56dp, converted to pixels.
        int toolBarH = DisplayUtils.dip2px(56);
        int editH = edittextbody.getHeight();
        int editHeight = editH + edittextbody.getPaddingBottom() + edittextbody.getPaddingTop();

        int selectionBottom = keyboardH + editHeight;

        // Under 150 px is treated as the keyboard having closed, so the comment bar is hidden as
        // well.
        if (currentKeyboardHeight < 150) { //说明是隐藏键盘的情况
            hideKeyboard();
            edittextbody.setVisibility(View.GONE);
            return;
        }
        //偏移列表
        int offset = mExperiencePosition + 1;
        mLayoutManager.scrollToPosition(offset);
        if (mLayoutManager != null && mExperiencePosition >= 0) {
            // After DELAYED ms the target row has been laid out and can be measured. Example:
            // keyboard 820, bar 120, status bar 72, toolbar 168, screen 1920 and row 400 give
            // visibleH = −340, so the row's top sits 340 px below the list top and its bottom
            // meets the top of the comment bar.
            rvExperienceList.postDelayed(() -> {
                int visibleH = 0;
                View v = mLayoutManager.findViewByPosition(offset);
                if (v != null) {
                    visibleH = selectionBottom + statusBarH + toolBarH - screenH + v.getMeasuredHeight();
                }
                mLayoutManager.scrollToPositionWithOffset(offset, -visibleH);
            }, DELAYED);
        }
    };

    /**
     * Last link of the startup chain: it passes the intimacy value to the adapter and then starts
     * the first list refresh.
     */
    private void getIntimacyData() {
        String token = PrefUtils.getAccessToken();
        String fromMemberId = PrefUtils.getMemberId();

        ServiceClient.getService().getIntimacyInfo(token, fromMemberId, mFamilyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<IntimacyInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<IntimacyInfo> serviceResult) {
                        IntimacyInfo intimacyInfo = serviceResult.getData();
                        if (intimacyInfo != null) {
                            String value = intimacyInfo.getValue();
                            mExperienceAdapter.setIntimacyValue(value);
                            mRefreshLayout.autoRefresh();
                        } else {
                            // A null payload is sent through onError, so the list is never loaded
                            // automatically in this case.
                            onError("IntimacyInfo is null");
                        }
                    }
                });
    }

    /**
     * Passes the relation value to the adapter and then asks for the intimacy value;
     * mExperienceAdapter already exists, because getUserInfo creates it before calling here.
     */
    private void getConsanguinityInfo() {
        String token = PrefUtils.getAccessToken();
        String fromMemberId = PrefUtils.getMemberId();

        ServiceClient.getService().getConsanguinityInfo(token, fromMemberId, mFamilyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ConsanguinityInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ConsanguinityInfo> serviceResult) {
                        ConsanguinityInfo consanguinityInfo = serviceResult.getData();
                        if (consanguinityInfo != null) {
                            String relationValue = consanguinityInfo.getValue();
                            mExperienceAdapter.setConsanguinityInfo(relationValue);
                            getIntimacyData();
                        } else {
                            onError("ConsanguinityInfo is null");
                        }
                    }
                });
    }

    /**
     * First request of the chain; its result is kept for the adapter, which receives it in
     * getUserInfo.
     */
    private void getChamberInfo() {
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getChamberInfo(token, mFamilyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ChamberInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ChamberInfo> serviceResult) {
                        mChamberInfo = serviceResult.getData();
                        if (mChamberInfo != null) {
                            getUserInfo();
                        } else {
                            onError("ChamberInfo is null");
                        }
                    }
                });
    }

    // 获取家人信息
    private void getUserInfo() {

        String token = PrefUtils.getAccessToken();

        // mFamilyId is sent as the member whose info is loaded; the result decides edit rights and
        // the toolbar buttons.
        ServiceClient.getService().getUserInfo(token, mFamilyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> serviceResult) {
                        UserInfo userInfo = serviceResult.getData();
                        if (userInfo != null) {
                            // The adapter is built only on the first success, using this value;
                            // later user-info results update the chamber and user but not the edit
                            // mode given to the constructor.
                            mCanEdit = userInfo.canEdit();
                            //一定要先new 后设置值

                            if (mExperienceAdapter == null) {
                                mExperienceAdapter = new OthersExperienceAdapter(OthersExperienceActivity.this, mExperienceList, mCanEdit);
                                mExperienceAdapter.setFamilyId(mFamilyId);
                                mExperienceAdapter.setItemClick(mItemClick);
                                rvExperienceList.setAdapter(mExperienceAdapter);
                            }

                            mExperienceAdapter.setChamberInfo(mChamberInfo);
                            mExperienceAdapter.setUserInfo(userInfo);


                            // One's own space marks the state as followed and shows the add
                            // button; for anyone else the follow state comes from the subscription
                            // list.
                            if (mCanEdit) {
                                // 如果是自己的空间
                                setToolbarButton(true);
                            } else {
                                // 判断是否关注该用户
                                getSubscribeList();
                            }
                            getConsanguinityInfo();
                        } else {
                            onError("UserInfo is null");
                        }
                    }
                });
    }

    /**
     * Searches the user's subscriptions for one whose be_id equals mFamilyId; a match marks this
     * member as followed.
     */
    private void getSubscribeList() {
        String token = PrefUtils.getAccessToken();

        ServiceClient.getService().getSubscribeList(token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SubscribeInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SubscribeInfo>> serviceResult) {
                        List<SubscribeInfo> subscribeArray = serviceResult.getData();
                        String beId = null;

                        for (SubscribeInfo subscribe : subscribeArray) {
                            String id = subscribe.getBe_id();
                            if (id.equals(mFamilyId)) {
                                beId = id;
                                break;
                            }
                        }

                        boolean isSubscribeBe = !TextUtils.isEmpty(beId);
                        setToolbarButton(isSubscribeBe);
                    }
                });
    }

    /**
     * refresh resets paging to page one; otherwise the current mPage is requested. chosenDate,
     * empty for all years, is sent as the start time.
     */
    private void getExperienceList(final boolean refresh) {
        if (refresh) {
            mPage = 1;
        }
        String token = PrefUtils.getAccessToken();
        String pageStr = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);
        String starttime = chosenDate;

        ServiceClient.getService().getExperienceList(token, mFamilyId, pageStr, pageSize, starttime)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<ExperienceInfo>>>() {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(ServiceResult<ListInfo<ExperienceInfo>> serviceResult) {
                        // The old list is cleared only when the first page arrives, so it stays
                        // visible during a refresh; the no-more-data flag is reset too.
                        if (mPage == 1) {
                            mExperienceList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        ListInfo<ExperienceInfo> listInfo = serviceResult.getData();
                        if (listInfo != null) {
                            List<ExperienceInfo> dataList = listInfo.getData();
                            if (dataList != null && !dataList.isEmpty()) {
                                mExperienceList.addAll(dataList);
                                int size = dataList.size();
                                // Example: page one returns 10 items, so mPage becomes 2; page two
                                // returns 4, so mPage stays 2 and load more is turned off. An
                                // empty page changes neither.
                                if (size >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        }
                        // The adapter is created in getUserInfo, so an early response may arrive
                        // before it exists.
                        if (mExperienceAdapter != null) {
                            mExperienceAdapter.notifyDataSetChanged();
                        }
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        // Also ends the progress shown by the comment, like and delete actions
                        // that reload through here.
                        hideProgress();
                    }
                });
    }

    /**
     * true follows this member and false stops following; on success the toolbar and popup labels
     * are updated to match.
     */
    private void doAttentionOrCancel(boolean attention) {
        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        Observable<ServiceResult> observable;

        if (attention) {
            observable = ServiceClient.getService().Subscribe(token, mFamilyId);
        } else {
            observable = ServiceClient.getService().cancelSubscribe(token, mFamilyId);
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        setToolbarButton(attention);
                        String msg;
                        if (attention) {
                            msg = "已添加关注";
                        } else {
                            msg = "已取消关注";
                        }
                        ToastMaster.toast(msg);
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
     * 提交评论
     */
    private void doCreateComment() {
        // The text is converted with stringToUtf8 before the empty check and the send.
        String commentContent = StringUtils.stringToUtf8(editText.getText().toString());

        if (TextUtils.isEmpty(commentContent)) {
            ToastMaster.toast("评论内容不能为空...");
            return;
        }

        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        // Sends to the target set by doComment or the like popup; an empty mCommentId is the case
        // set by the popup's comment button.
        ServiceClient.getService().doCreateComment(token, mExperienceId, mCommentId, commentContent)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        hideKeyboard();
                        editText.setText("");
                        edittextbody.setVisibility(View.GONE);

                        // Success does not hide the progress here; the reload from page one hides
                        // it in its own callbacks.
                        getExperienceList(true);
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
     * isLike is the item's current state, so true sends the cancel request and false sends the
     * like request; success reloads from page one, which also ends the progress.
     */
    private void doLikeOrCancel(String id, final boolean isLike) {

        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        Observable<ServiceStringResult> observable;
        if (isLike) {
            observable = ServiceClient.getService().doCancelLikeExperience(token, id);
        } else {
            observable = ServiceClient.getService().doLikeExperience(token, id);
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {
                    @Override
                    public void onSuccess(ServiceStringResult serviceStringResult) {
                        getExperienceList(true);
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
     * 点赞，评论
     */
    private void showLikePopupWindow(View v, int position) {
        // The like state and author are read when the popup opens, so the action uses the state
        // shown at that moment.
        ExperienceInfo info = mExperienceList.get(position);
        boolean like = info.isLike();
        final String unionFamilyID = info.getMember_id();
        UserInfo user = getLocalUserInfo();

        ExperiencePopupWindow popupWindow = new ExperiencePopupWindow(this);
        // The chat entry is hidden when the experience's author is the local user.
        if (user != null && user.getId().equals(unionFamilyID)) {
            popupWindow.setShowChat(false);
        }

        popupWindow.update();
        // Every entry closes the popup after its action. The comment entry sets an empty
        // mCommentId so the comment goes to the experience itself.
        popupWindow.setClickListener(clicked -> {
            switch (clicked.getId()) {
                case R.id.digBtn:
                    doLikeOrCancel(info.getId(), like);
                    break;
                case R.id.commentBtn:
                    mExperiencePosition = position;
                    mExperienceId = info.getId();
                    mCommentId = "";
                    edittextbody.setVisibility(View.VISIBLE);
                    edittextbody.postDelayed(() -> showKeyboard(editText), DELAYED);

                    break;
                case R.id.chatBtn:
                    ChatMessageActivity.show(this, info.getMember_id());
                    break;
                case R.id.reportBtn:
                    ToastMaster.toast("举报成功");
                    break;
                default:
                    break;
            }
            popupWindow.dismiss();
        });
        popupWindow.showPopupWindow(v);
    }

    /**
     * Removes the comment at commentPosition from the local item without reloading, so both
     * indexes must still match the list shown when the dialog opened.
     */
    public void doDeleteCommentService(String commentId, final int position, final int commentPosition) {
        String token = PrefUtils.getAccessToken();
        showProgress("删除中...");
        ServiceClient.getService().doDeleteComment(token, commentId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {
                    @Override
                    public void onSuccess(ServiceStringResult r) {
                        hideProgress();
                        mExperienceList.get(position).getComments().remove(commentPosition);
                        mExperienceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guard makes the unregister safe even when registration did not happen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removed here because the listener scrolls the list and reads the comment bar.
        rvExperienceList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
    }

    /**
     * 经历变化时刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExperienceChangeEvent event) {
        // Goes through the refresh listener, so the list reloads from page one with the current
        // year.
        mRefreshLayout.autoRefresh();
    }

    /**
     * 删除经历确认对话框
     */
    private void showDeleteDialog(int position) {
        // The item is captured when the dialog opens, so deletion targets that object even if
        // positions change later.
        ExperienceInfo item = mExperienceList.get(position);
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle("提示");
        dialog.setContent("是否删除经历？");
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setClick(view -> {
            if (view.getId() == R.id.tv_confirm)
                doDeleteExperience(item);
            dialog.dismiss();
        });
        dialog.show();
    }

    private void doDeleteExperience(ExperienceInfo item) {
        showProgress("删除中...");
        String token = PrefUtils.getAccessToken();
        String id = item.getId();
        ServiceClient.getService().doDeleteExperience(token, id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult r) {
                        // Removes the item with remove(Object), which matches by equals, and
                        // updates the adapter without reloading.
                        mExperienceList.remove(item);
                        mExperienceAdapter.notifyDataSetChanged();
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
}
