package com.android.openstar.ui.activity.openstar;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.BaseBean;
import com.android.openstar.model.CircleBean;
import com.android.openstar.model.CommentConfig;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.mvp.contract.CircleContract;
import com.android.openstar.mvp.presenter.AttentionPresenter;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.experience.ChamberVideoPlayActivity;
import com.android.openstar.ui.adapter.AttentionListAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.DisplayUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.CommentListView;
import com.android.openstar.widget.indexbar.DivItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AttentionActivity extends BaseActivity implements CircleContract.View {

    //列表
    private RecyclerView rvDynamicList;
    //刷新布局
    private SmartRefreshLayout mRefreshLayout;
    //编辑框
    private EditText editText;
    //发送按钮
    private ImageView sendIv;
    //键盘编辑框部局
    private LinearLayout edittextbody;
    //列表布局管理器
    private LinearLayoutManager layoutManager;
    //当前键盘的高度
    private int currentKeyboardH;
    //手机屏幕高度
    private int screenHeight;
    //编辑一栏的高度
    private int editTextBodyHeight;
    //选中朋友圈的item高度
    private int selectCircleItemH;
    //选中评论距所属动态底部的偏移
    private int selectCommentItemOffset;

    private AttentionPresenter presenter;
    private AttentionListAdapter mAttentionListAdapter;
    private CommentConfig commentConfig;
    //回复评论的id
    private String commentid;

    @Override
    protected int getContentView() {
        return R.layout.activity_attention;
    }

    @Override
    protected void initData() {
        super.initData();
        //创建new线性管理器
        layoutManager = new LinearLayoutManager(this);
        presenter = new AttentionPresenter(this);
        mAttentionListAdapter = new AttentionListAdapter(this);
        //将回复，删除评论回调出去
        mAttentionListAdapter.setCirclePresenter(presenter);
        mAttentionListAdapter.setOnItemClick(itemClick);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvDynamicList = findViewById(R.id.rv_dynamic_list);
        edittextbody = findViewById(R.id.editTextBodyLl);
        editText = findViewById(R.id.circleEt);
        sendIv = findViewById(R.id.sendIv);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(mRefresh);
        mRefreshLayout.setOnLoadMoreListener(mLoadMoreListener);
        mRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载
        // More pages load only on an explicit pull, never by reaching the end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        // The content ignores touches while refreshing or loading, so items are not tapped while
        // the list is being replaced.
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRefreshLayout.setDisableContentWhenLoading(true);
        rvDynamicList.setLayoutManager(layoutManager);
        rvDynamicList.addItemDecoration(new DivItemDecoration(2, true));
        rvDynamicList.setAdapter(mAttentionListAdapter);
        rvDynamicList.setOnTouchListener(mTouch);
        sendIv.setOnClickListener(mClick);
        setViewTreeObserver();
        // Unread messages are cleared before the first automatic refresh.
        cleanMessage();
        mRefreshLayout.autoRefresh();
    }


    private void initToolbar() {
        TextView mTitleView = findViewById(R.id.tv_toolbar_title);
        ImageView back = findViewById(R.id.iv_toolbar_back);
        TextView action = findViewById(R.id.tv_toolbar_action);

        mTitleView.setText("个人关注");
        mTitleView.setVisibility(View.VISIBLE);
        action.setText("我的关注");
        action.setVisibility(View.VISIBLE);

        action.setOnClickListener(mClick);
        back.setOnClickListener(mClick);
    }


    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_toolbar_action:
                    startActivity(new Intent(AttentionActivity.this, MyFocusActivity.class));
                    break;
                case R.id.sendIv:
                    if (presenter != null) {
                        String content = StringUtils.stringToUtf8(editText.getText().toString().trim());
                        // The reply type comes from a static flag on the adapter. Replies carry
                        // the chosen comment's id, and top-level comments send an empty id.
                        if (AttentionListAdapter.attentionREPLY_TYPE == 1) {
                            commentid = commentConfig.replyUser.getComments().get(commentConfig.commentPosition).getId();
                        } else {
                            commentid = "";
                        }
                        // Empty text returns here before the hide below, so the input bar stays
                        // open.
                        if (TextUtils.isEmpty(content)) {
                            ToastMaster.toast("评论内容不能为空...");
                            return;
                        }
                        if (commentConfig != null) {
                            presenter.addComment(commentConfig.replyUser.getId(), content, commentid, commentConfig);
                        }
                    }
                    // The bar is hidden after a send attempt even when no request is made.
                    updateEditTextBodyVisible(View.GONE, null);
                    break;
                default:
                    break;
            }
        }
    };


    private void cleanMessage() {
        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();
        // The request runs on the io scheduler and the result comes back on the main thread. The
        // result is not used.
        ServiceClient.getService().cleanUnRead(accessToken, memberId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult serviceResult) {
            }
        });
    }


    @Override
    public void showLoading(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void update2DeleteCircle(String circleId) {
        CircleBean datas = mAttentionListAdapter.getDatas();
        // Only the first matching id is removed. Returning right after the removal avoids walking
        // indices that shifted.
        for (int i = 0; i < datas.getData().getData().size(); i++) {
            if (circleId.equals(datas.getData().getData().get(i).getId())) {
                datas.getData().getData().remove(i);
                mAttentionListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void update2AddFavorite(int circlePosition, BaseBean baseBean) {
        if(baseBean!=null){
            // Any non-null result reloads the first page instead of updating one row.
            presenter.loadData(1);
        }
    }

    @Override
    public void update2DeleteFavort(BaseBean baseBean) {
        // Only code 1 reloads the list.
        if (baseBean.getCode() == 1) {
            mAttentionListAdapter.notifyDataSetChanged();
            presenter.loadData(1);
        }
    }


    @Override
    public void update2AddComment(int circlePosition) {
        presenter.loadData(1);
        // The text is cleared after a successful comment, not at send time.
        editText.setText("");
    }

    @Override
    public void update2DeleteComment(int circlePosition, String commentId) {
        List<CircleBean.DataBeanX.DataBean.CommentsBean> comments = mAttentionListAdapter.getDatas().getData().getData().get(circlePosition).getComments();
        // Only the first comment with this id is removed, and only within the given circle
        // position.
        for (int i = 0; i < comments.size(); i++) {
            if (commentId.equals(comments.get(i).getId())) {
                comments.remove(i);
                mAttentionListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void update3DeleteComment(int circlePosition, int commentPosition, String commentId) {
        List<CircleBean.DataBeanX.DataBean.CommentsBean> comments = mAttentionListAdapter.getDatas().getData().getData().get(circlePosition).getComments();
        for (int i = 0; i < comments.size(); i++) {
            if (commentId.equals(comments.get(i).getId())) {
                comments.remove(i);
                mAttentionListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig mCommentConfig) {
        // The config is stored and measured before the keyboard opens. The layout listener then
        // reads these values when the keyboard resizes the window.
        commentConfig = mCommentConfig;
        edittextbody.setVisibility(visibility);
        measureCircleItemHighAndCommentItemOffset(mCommentConfig);
        if (View.VISIBLE == visibility) {
            showKeyboard(editText);
        } else if (View.GONE == visibility) {
            hideKeyboard();
        }
    }

    @Override
    public void update2loadData(int loadType, CircleBean community) {
        // Type 1 replaces the whole list. Any other type appends the page, and an empty page
        // leaves the list as it was.
        if (loadType == 1) {
            mRefreshLayout.finishRefresh();
            mAttentionListAdapter.setDatas(community);
        } else {
            mRefreshLayout.finishLoadMore();
            CircleBean datas = mAttentionListAdapter.getDatas();
            if (community.getData().getData().size() > 0) {
                datas.getData().getData().addAll(community.getData().getData());
            }
            mAttentionListAdapter.setDatas(datas);
        }
        mAttentionListAdapter.notifyDataSetChanged();
    }

    public AttentionListAdapter.OnItemClick itemClick = new AttentionListAdapter.OnItemClick() {
        @Override
        public void onClickVideo(String videoUrl, String id) {
            ChamberVideoPlayActivity.show(AttentionActivity.this, null, videoUrl, id, PrefUtils.getMemberId());
        }

        @Override
        public void doDeleteComment(int circlePosition, int commentPosition, String commentId) {
            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(AttentionActivity.this);
            dialog.setTitle("提示");
            dialog.setContent("确定删除评论？");
            dialog.setConfirmText("删除");
            dialog.setCancelText("取消");
            dialog.setClick(v -> {
                switch (v.getId()) {
                    case R.id.tv_confirm://删除评论
                        presenter.onDeleteComment(commentId, circlePosition, commentPosition);
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                dialog.dismiss();
            });
            dialog.show();
        }
    };


    //点击界面其他地方，键盘隐藏
    private View.OnTouchListener mTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The touch is consumed while the bar is open, so the first tap only closes it and
            // does not scroll or click.
            if (edittextbody.getVisibility() == View.VISIBLE) {
                updateEditTextBodyVisible(View.GONE, null);
                return true;
            }
            return false;
        }
    };

    /**
     * @Desc:下拉刷新数据
     */
    private OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Refresh and load-more never run together. Finishing right away clears the indicator
            // that the pull started.
            if (RefreshState.Loading.equals(refreshLayout.getState())) {//加载时是否允许刷新
                refreshLayout.finishRefresh();
                return;
            }
            presenter.loadData(1);
        }
    };

    /**
     * @Desc:上拉分页数据
     */
    private OnLoadMoreListener mLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // This is the same rule as refresh: a load-more started during a refresh is closed at
            // once.
            if (RefreshState.Refreshing.equals(refreshLayout.getState())) {//刷新时是否允许加载更多
                refreshLayout.finishLoadMore();
                return;
            }
            presenter.loadData(2);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setViewTreeObserver() {
        rvDynamicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rvDynamicList.getWindowVisibleDisplayFrame(r);
                int statusBarH = getStatusBarHeight();//状态栏高度
                int screenH = rvDynamicList.getRootView().getHeight();
                // The top is pinned to the status bar height so the visible height is measured the
                // same way whatever the window's top inset reports.
                if (r.top != statusBarH) {
                    r.top = statusBarH;
                }
                // The keyboard height is the root view height minus the visible frame height. For
                // example, with a 2340 px root, top 72 and bottom 1400, this gives 2340 - 1328 =
                // 1012. With no keyboard, the result is only the status and navigation bar height.
                int keyboardH = screenH - (r.bottom - r.top);
                // Global layout fires on every layout pass. Only a changed height gets past this
                // point, so the scroll and hide below run once per keyboard change.
                if (keyboardH == currentKeyboardH) {//有变化时才处理
                    return;
                }
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight()+edittextbody.getPaddingBottom()+edittextbody.getPaddingTop();
                // Under 150 px is taken as no keyboard, because bars alone leave a small nonzero
                // value. Hiding also sets commentConfig to null, so a later layout will not
                // scroll.
                if (keyboardH < 150) {//说明是隐藏键盘的情况
                    updateEditTextBodyVisible(View.GONE, null);
                    return;
                }
                //偏移listview
                if (layoutManager != null && commentConfig != null) {
                    // This puts the selected item's top at the computed offset, so its bottom, or
                    // the replied comment, sits just above the input bar.
                    layoutManager.scrollToPositionWithOffset(commentConfig.circlePosition, getListviewOffset(commentConfig));
                }
            }
        });

    }

    /**
     * 获取状态栏⾼度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // The identifier is 0 when the resource does not exist, and the height is then taken as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with no repeat, closes an open input bar. Otherwise the back
        // key acts as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) && (null != edittextbody && edittextbody.getVisibility() == View.VISIBLE)) {
            updateEditTextBodyVisible(View.GONE, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * @Desc:偏移评论，防止评论处于被窗口的下方
     */
    private int getListviewOffset(CommentConfig config) {
        // A null config means no scroll offset.
        if (config == null) return 0;
        //这里如果你的listview上面还有其它占高度的控件，则需要减去该控件高度，listview的headview除外。
        int listviewOffset = screenHeight - selectCircleItemH - currentKeyboardH - editTextBodyHeight - DisplayUtils.dip2px(56);
        if (config.commentType == CommentConfig.Type.REPLY) {//回复评论的情况
            // For a reply, the comment's distance to the item bottom is added, so the comment
            // instead of the item's bottom lands above the bar.
            listviewOffset = listviewOffset + selectCommentItemOffset;
        }
        Log.i("TAG", "listviewOffset : " + listviewOffset);
        return listviewOffset;
    }

    /**
     * @Desc:测量偏移量
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null) return;
        int position = commentConfig.circlePosition;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = layoutManager.getChildAt(position - firstPosition);
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
            if (commentConfig.commentType == CommentConfig.Type.REPLY) {
                CommentListView commentLv = selectCircleItem.findViewById(R.id.comment_list);
                if (commentLv != null) {
                    //找到要回复的评论view,计算出该view距离所属动态底部的距离
                    View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                    if (selectCommentItem != null) {
                        //选择的commentItem距选择的CircleItem底部的距离
                        selectCommentItemOffset = 0;
                        View parentView = null;
                        // This walks up from the comment view and adds each gap between a child's
                        // bottom and its parent's height. It stops at the item view, or when a
                        // parent is null.
                        do {
                            int subItemBottom = selectCommentItem.getBottom();
                            parentView = (View) selectCommentItem.getParent();
                            if (parentView != null) {
                                selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                            }
                            selectCommentItem = parentView;
                        } while (parentView != null && parentView != selectCircleItem);
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                ToastMaster.toast("RESULT_CANCELED");
                break;
        }

    }


    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        if (presenter != null) {
            presenter.recycle();
        }
        super.onDestroy();
    }
}
