package com.android.openstar.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ExperienceInfo;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.MessageCountInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.ServiceStringResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.experience.ChamberVideoPlayActivity;
import com.android.openstar.ui.activity.experience.CreateExperienceActivity;
import com.android.openstar.ui.activity.openstar.ChatMessageActivity;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.adapter.ExperienceAdapter;
import com.android.openstar.ui.adapter.ExperienceListViewHolder;
import com.android.openstar.ui.adapter.OthersBottomTimeAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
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
 * 经历
 */
public class ExperienceFragment extends BaseFragment {
    private static final int DELAYED = 300;
    private static final int PAGE_SIZE = 10;

    private ArrayList<String> newDate = new ArrayList<>();
    private String chosenDate;
    private Dialog mBottomDialog;

    private ImageView ivMenu;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView rvExperienceList;
    private LinearLayoutManager mLayoutManager;
    private ExperienceAdapter mExperienceAdapter;
    private List<ExperienceInfo> mExperienceList;
    private OthersBottomTimeAdapter mOthersBottomTimeAdapter;

    private TextView      tvYear;
    private View          edittextbody;
    private EditText      editText;
    private ImageView     sendIv;

    private boolean mIsLoadingChamber = false;
    private boolean mIsLoadingMessage = false;
    private int     mPage             = 1;

    private int    currentKeyboardHeight;
    private int    mExperiencePosition;
    private String mExperienceId = "";
    private String mCommentId    = "";


    public static ExperienceFragment newInstance() {
        return new ExperienceFragment();
    }

    /**
     * 初始化列表数据、年份选项并注册事件
     */
    @Override
    protected void initData() {
        super.initData();
        UserInfo loginUser = getLocalUserInfo();
        String userAvatar = loginUser.getAvatar();
        String userNick = loginUser.getDisplayName();

        mLayoutManager = new LinearLayoutManager(mActivity);
        mExperienceList = new ArrayList<>();
        mExperienceAdapter = new ExperienceAdapter(mActivity, mExperienceList);
        mExperienceAdapter.setUserData(userAvatar, userNick);
        mExperienceAdapter.setItemClick(mItemClick);

        String newYear = DateTimeUtils.getEnDate().substring(0, 4);
        chosenDate = newYear;
        int intChosenDate = Integer.valueOf(chosenDate);
        newDate.clear();
        for (int i = 0; i < 10; i++) {
            newDate.add("" + intChosenDate);
            intChosenDate--;
        }
        newDate.add(0, "全部");
        newDate.add(0, "-");
        newDate.add("-");
        newDate.add("-");
        mOthersBottomTimeAdapter = new OthersBottomTimeAdapter(mActivity, newDate);
        chosenDate = "";

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_experience;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        mRefreshLayout = mFragmentView.findViewById(R.id.refreshLayout);
        rvExperienceList = mFragmentView.findViewById(R.id.rv_experience_list);
        edittextbody = mFragmentView.findViewById(R.id.edit_layout);
        editText = mFragmentView.findViewById(R.id.circleEt);
        sendIv = mFragmentView.findViewById(R.id.sendIv);

        //设置 Header 为经典样式
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        //设置 Footer 为经典样式
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            getExperienceList(true);
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getExperienceList(false);
        });
        //关闭自动加载
        mRefreshLayout.setEnableAutoLoadMore(false);
        //刷新、加载时禁止操作内容
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);

        rvExperienceList.setLayoutManager(mLayoutManager);
        rvExperienceList.addItemDecoration(new DivItemDecoration(2, true));
        rvExperienceList.setAdapter(mExperienceAdapter);
        rvExperienceList.setOnTouchListener(mTouch);
        rvExperienceList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        tvYear.setText(chosenDate);
        sendIv.setOnClickListener(mClick);

        getChamberInfo();

        mRefreshLayout.autoRefresh();
    }

    private void initToolbar() {
        tvYear = mFragmentView.findViewById(R.id.tv_experience_year);
        ivMenu = mFragmentView.findViewById(R.id.iv_menu);

        tvYear.setOnClickListener(mClick);
        ivMenu.setOnClickListener(mClick);
    }

    private void showYearSelectDialog() {
        if (mBottomDialog == null) {
            mBottomDialog = new Dialog(mActivity, R.style.BottomDialog);
            //填充对话框的布局
            View view = View.inflate(mActivity, R.layout.dialog_bottom_time, null);
            //将布局设置给Dialog
            mBottomDialog.setContentView(view);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            //设置宽度
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            //将属性设置给布局
            view.setLayoutParams(layoutParams);
            //点击对话框外部时关闭对话框
            mBottomDialog.setCanceledOnTouchOutside(true);
            //获得窗体
            Window window = mBottomDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                //设置弹出动画
                window.setWindowAnimations(R.style.BottomDialog_Animation);
            }

            TextView cancel = view.findViewById(R.id.bottom_cancel);
            TextView confirm = view.findViewById(R.id.bottom_confirm);
            XuListView timeLV = view.findViewById(R.id.lv_dialog_time);

            cancel.setOnClickListener(v -> mBottomDialog.dismiss());
            confirm.setOnClickListener(v -> {
                if (null != chosenDate) {
                    tvYear.setText(chosenDate);
                    mRefreshLayout.autoRefresh();
                }
                mBottomDialog.dismiss();
            });
            timeLV.setAdapter(mOthersBottomTimeAdapter);
            timeLV.setSelection(0);
            timeLV.setVisibleItemCount(3);
            timeLV.setSelectionChangeLisenter(pos -> {
                String year = newDate.get(pos);
                if ("全部".equals(year))
                    chosenDate = "";
                else if (!"-".equals(year)) {
                    chosenDate = newDate.get(pos);
                }
            });
        }
        mBottomDialog.show();
    }

    private void showDeleteDialog(int position) {
        ExperienceInfo data = mExperienceList.get(position);
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(mActivity);
        dialog.setTitle("提示");
        dialog.setContent("是否删除经历？");
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                doDeleteExperience(data);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showLikePopupWindow(View view, int position) {
        ExperienceInfo data = mExperienceList.get(position);
        boolean isLike = data.isLike();
        String memberId = data.getMember_id();
        UserInfo loginUser = getLocalUserInfo();

        ExperiencePopupWindow popupWindow = new ExperiencePopupWindow(mActivity);
        popupWindow.update();
        if (loginUser != null && loginUser.getId().equals(memberId)) {
            popupWindow.setShowChat(false);
        }
        popupWindow.setClickListener(v -> {
            switch (v.getId()) {
                case R.id.chatBtn:
                    ChatMessageActivity.show(getActivity(), data.getMember_id());
                    break;
                case R.id.digBtn:
                    doLikeOrCancel(data.getId(), isLike);
                    break;
                case R.id.commentBtn:
                    mExperiencePosition = position;
                    mExperienceId = data.getId();
                    mCommentId = "";
                    edittextbody.setVisibility(View.VISIBLE);
                    edittextbody.postDelayed(() -> showKeyboard(editText), DELAYED);
                    break;
                case R.id.reportBtn:
                    ToastMaster.toast("举报成功!");
                    break;
            }
            popupWindow.dismiss();
        });
        popupWindow.showPopupWindow(view);
    }

    private void getMessageCount() {
        if (mIsLoadingMessage) {
            return;
        }

        mIsLoadingMessage = true;
        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();

        ServiceClient.getService()
                .getMessageUnReadCount(accessToken, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MessageCountInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<MessageCountInfo> result) {
                        MessageCountInfo data = result.getData();
                        int count = null == data ? 0 : data.getCount();
                        mExperienceAdapter.setMessageCount(count);
                        mIsLoadingMessage = false;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        mIsLoadingMessage = false;
                    }
                });

    }

    private void getChamberInfo() {
        if (mIsLoadingChamber) {
            return;
        }

        mIsLoadingChamber = true;
        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();

        ServiceClient.getService()
                .getChamberInfo(accessToken, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ChamberInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<ChamberInfo> result) {
                        ChamberInfo data = result.getData();
                        if (null != data) {
                            mExperienceAdapter.setChamberInfo(data);
                        } else {
                            onError("ChamberInfo is null");
                        }

                        //获取消息数量
                        getMessageCount();
                        mIsLoadingChamber = false;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        mIsLoadingChamber = false;
                    }
                });
    }

    private void getExperienceList(boolean isRefresh) {
        if (isRefresh) {
            mPage = 1;
        }

        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();
        String page = String.valueOf(mPage);
        String pageSize = String.valueOf(PAGE_SIZE);

        ServiceClient.getService()
                .getExperienceList(accessToken, memberId, page, pageSize, chosenDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<ExperienceInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListInfo<ExperienceInfo>> result) {
                        if (mPage == 1) {
                            mExperienceList.clear();
                            mRefreshLayout.setNoMoreData(false);
                        }
                        ListInfo<ExperienceInfo> data = result.getData();
                        if (null != data) {
                            List<ExperienceInfo> list = data.getData();
                            if (null != list && !list.isEmpty()) {
                                mExperienceList.addAll(list);
                                if (list.size() >= PAGE_SIZE) {
                                    mPage++;
                                } else {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                                }
                            }
                        }
                        mExperienceAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.toast(errorMessage);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        hideProgress();
                    }
                });
    }

    private void doCreateComment() {
        String commentContent = editText.getText().toString();
        commentContent = StringUtils.stringToUtf8(commentContent);

        if (TextUtils.isEmpty(commentContent)) {
            ToastMaster.toast("评论内容不能为空...");
            return;
        }

        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();

        ServiceClient.getService()
                .doCreateComment(accessToken, mExperienceId, mCommentId, commentContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideKeyboard();
                        editText.setText("");
                        edittextbody.setVisibility(View.GONE);
                        getExperienceList(true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.toast(errorMessage);
                        hideProgress();
                    }
                });

    }

    private void doDeleteExperience(ExperienceInfo data) {
        showProgress("删除中...");
        String accessToken = PrefUtils.getAccessToken();
        String experienceId = data.getId();

        ServiceClient.getService()
                .doDeleteExperience(accessToken, experienceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        mExperienceList.remove(data);
                        mExperienceAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.toast(errorMessage);
                        hideProgress();
                    }
                });
    }

    private void doLikeOrCancel(String experienceId, boolean isLike) {
        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();

        Observable<ServiceStringResult> observable;
        if (isLike) {
            //取消点赞
            observable = ServiceClient.getService().doCancelLikeExperience(accessToken, experienceId);
        } else {
            //点赞
            observable = ServiceClient.getService().doLikeExperience(accessToken, experienceId);
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {
                    @Override
                    public void onSuccess(ServiceStringResult result) {
                        getExperienceList(true);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        ToastMaster.toast(errorMessage);
                        hideProgress();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getMessageCount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getMessageCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        rvExperienceList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExperienceChangeEvent event) {
        if (null != mFragmentView) {
            UserInfo loginUser = getLocalUserInfo();
            String userAvatar = loginUser.getAvatar();
            String userNick = loginUser.getRealname();
            mExperienceAdapter.setUserData(userAvatar, userNick);

            getChamberInfo();

            mRefreshLayout.autoRefresh();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int visibility = edittextbody.getVisibility();
            if (visibility == View.VISIBLE) {
                hideKeyboard();
                edittextbody.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    };

    public View.OnClickListener mClick = v -> {
        final String myMemberId = PrefUtils.getMemberId();
        switch (v.getId()) {
            case R.id.tv_experience_year:
                showYearSelectDialog();
                break;
            case R.id.iv_menu:
                CreateExperienceActivity.show(mActivity, myMemberId, false);
                break;
            case R.id.sendIv:
                // 提交评论
                doCreateComment();
                break;
        }
    };

    private void doDeleteComment(String commentId, int position, int commenPosition) {
        String accessToken = PrefUtils.getAccessToken();
        showProgress("删除中...");
        ServiceClient.getService()
                .doDeleteComment(accessToken, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {
                    @Override
                    public void onSuccess(ServiceStringResult result) {
                        hideProgress();
                        mExperienceList.get(position).getComments().remove(commenPosition);
                        mExperienceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        hideProgress();
                    }
                });

    }

    private ExperienceListViewHolder.OnItemClick mItemClick = new ExperienceListViewHolder.OnItemClick() {
        @Override
        public void doLikeOrComment(View view, int position) {
            showLikePopupWindow(view, position);
        }

        @Override
        public void doDelete(int position) {
            showDeleteDialog(position);
        }

        @Override
        public void doDeleteComment(int position, int commentPosition, String experienceId, String commentId) {
            Log.d(String.valueOf(position), String.valueOf(commentPosition));
            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(mActivity);
            dialog.setTitle("提示");
            dialog.setContent("确定删除评论？");
            dialog.setConfirmText("删除");
            dialog.setCancelText("取消");
            dialog.setClick(v -> {
                if (v.getId() == R.id.tv_confirm) {
                    ExperienceFragment.this.doDeleteComment(commentId, position, commentPosition);
                }
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        public void doComment(int position, String experienceId, String commentId) {
            mExperiencePosition = position;
            mExperienceId = experienceId;
            mCommentId = commentId;
            edittextbody.setVisibility(View.VISIBLE);
            edittextbody.postDelayed(() -> showKeyboard(editText), DELAYED);
        }

        @Override
        public void onClickVideo(String videoUrl, String videoTitle) {
            ChamberVideoPlayActivity.show(
                    getActivity(),
                    null,
                    videoUrl,
                    videoTitle,
                    PrefUtils.getMemberId());
        }

        @Override
        public void doShowMember(String memberId) {
            OthersExperienceActivity.show(getActivity(), memberId);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = () -> {
        //获取当前界面可视部分
        final Rect rect = new Rect();
        rvExperienceList.getWindowVisibleDisplayFrame(rect);

        int statusBarHeight = DisplayUtils.getStatusBarHeight();
        //获取屏幕的高度
        int screenHeight = DisplayUtils.getScreenHeight();
        int keyboardHeight = screenHeight - (rect.bottom - rect.top + (rect.top > 0 ? statusBarHeight : 0));
        if (keyboardHeight == currentKeyboardHeight) {//有变化时才处理
            return;
        }
        currentKeyboardHeight = keyboardHeight;

        int toolBarHeight = DisplayUtils.dip2px(56.0f);
        int bottomHeight = DisplayUtils.dip2px(56.0f);

        int editTextBodyHeight = edittextbody.getHeight();
        int editTextTop = edittextbody.getPaddingTop();
        int editTextBottom = edittextbody.getPaddingBottom();

        int editTextHeight = editTextBodyHeight + editTextTop + editTextBottom;

        if (currentKeyboardHeight < 150) {
            hideKeyboard();
            //键盘收起时隐藏输入框
            edittextbody.setVisibility(View.GONE);
            return;
        }

        final int position = mExperiencePosition + 1;
        mLayoutManager.scrollToPosition(position);

        if (null == mLayoutManager || mExperiencePosition < 0) {
            return;
        }

        rvExperienceList.postDelayed(() -> {
            View commentView = mLayoutManager.findViewByPosition(position);
            int commentHeight = 0;
            if (null != commentView) {
                commentHeight = commentView.getMeasuredHeight();
            }
            int scrollHeight = commentView == null ? 0
                    : keyboardHeight + bottomHeight + editTextHeight - screenHeight + statusBarHeight + toolBarHeight + commentHeight;
            mLayoutManager.scrollToPositionWithOffset(position, -scrollHeight);
        }, DELAYED);
    };
}
