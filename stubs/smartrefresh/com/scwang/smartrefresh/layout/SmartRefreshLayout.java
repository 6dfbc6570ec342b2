/* Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载的容器：包住一个内容 View（如 RecyclerView）。
 * 内容在顶部时下拉松手触发刷新，在底部时上拉松手（或滚到底自动）触发加载更多；
 * 刷新头、加载尾是浮在内容上下两端的一行文字。
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private RefreshState mState = RefreshState.None;
    private ClassicsHeader mRefreshHeader;
    private ClassicsFooter mRefreshFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mDisableContentWhenRefresh;
    private boolean mDisableContentWhenLoading;
    private boolean mNoMoreData;
    private final int mTouchSlop;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeader = new ClassicsHeader(context);
        mRefreshFooter = new ClassicsFooter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 头尾加在内容之后，绘制在内容之上
        setRefreshHeader(mRefreshHeader);
        setRefreshFooter(mRefreshFooter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChanged);
        super.onDetachedFromWindow();
    }

    /**
     * 内容滚到底时自动加载更多
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollChanged = () -> {
        if (mEnableAutoLoadMore && getContentView() != null && !canContentScroll(1)) {
            startLoadMore();
        }
    };

    public void setRefreshHeader(ClassicsHeader header) {
        removeView(mRefreshHeader);
        mRefreshHeader = header;
        addBar(header, Gravity.TOP);
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        removeView(mRefreshFooter);
        mRefreshFooter = footer;
        addBar(footer, Gravity.BOTTOM);
    }

    private void addBar(TextView bar, int gravity) {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(0xEEFFFFFF);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
    }

    /**
     * 设置是否已没有更多数据（没有时上拉只提示，不再回调加载更多）
     */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    /**
     * 自动刷新：显示刷新头并回调 OnRefreshListener（在下一次消息循环中，与手势触发一样）
     */
    public void autoRefresh() {
        // This stub only posts the start, and the header appears at once. The real autoRefresh
        // animates the header down before calling the refresh listener.
        post(this::startRefresh);
    }

    private void startRefresh() {
        if (mState != RefreshState.None || mRefreshListener == null) {
            return;
        }
        mState = RefreshState.Refreshing;
        mRefreshHeader.setText("正在刷新...");
        mRefreshHeader.setVisibility(VISIBLE);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (mState != RefreshState.None || !mEnableLoadMore || mLoadMoreListener == null) {
            return;
        }
        if (mNoMoreData) {
            showBriefly(mRefreshFooter, "没有更多数据了");
            return;
        }
        mState = RefreshState.Loading;
        mRefreshFooter.setText("正在加载...");
        mRefreshFooter.setVisibility(VISIBLE);
        mLoadMoreListener.onLoadMore(this);
    }

    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            mState = RefreshState.None;
            showBriefly(mRefreshHeader, success ? "刷新完成" : "刷新失败");
        }
    }

    @Override
    public void finishLoadMore() {
        if (mState == RefreshState.Loading) {
            mState = RefreshState.None;
            // In this stub the footer is simply hidden. The real ClassicsFooter first shows a
            // finished message before the footer is retracted.
            mRefreshFooter.setVisibility(GONE);
        }
    }

    /**
     * 结束加载，并标记没有更多数据
     */
    public void finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        finishLoadMore();
    }

    private void showBriefly(TextView bar, String text) {
        bar.setText(text);
        bar.setVisibility(VISIBLE);
        postDelayed(() -> {
            if (mState == RefreshState.None) {
                bar.setVisibility(GONE);
            }
        }, 800);
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshHeader && child != mRefreshFooter) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScroll(int direction) {
        View content = getContentView();
        return content != null && content.canScrollVertically(direction);
    }

    private boolean isContentDisabled() {
        return mState == RefreshState.Refreshing && mDisableContentWhenRefresh
                || mState == RefreshState.Loading && mDisableContentWhenLoading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isContentDisabled()) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // 内容已到顶还在下拉，或已到底还在上拉：由本布局接管手势
            float dy = ev.getY() - mDownY;
            return dy > mTouchSlop && !canContentScroll(-1) || dy < -mTouchSlop && !canContentScroll(1);
        }
        return false;
    }

    /**
     * In this stub nothing moves with the finger, and the release threshold is only the system
     * touch slop. The real SmartRefreshLayout drags the header or footer and the content with the
     * finger. It starts a refresh or load only after a pull past a height threshold, and then
     * animates back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - mDownY;
            if (dy > mTouchSlop) {
                startRefresh();
            } else if (dy < -mTouchSlop) {
                startLoadMore();
            }
        }
        return true;
    }
}
