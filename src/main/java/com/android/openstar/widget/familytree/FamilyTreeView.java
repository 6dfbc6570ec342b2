/*
 * Lays out a three-row family tree: parents on top, the selected person with spouse in the middle,
 * and children below. drawFamilyTree clears and rebuilds every row from the local database, then
 * requests layout and redraw. onMeasure fixes each member's width, and onLayout centres each row
 * inside a content area at least as large as the view and records its size for scrollTo's clamp.
 * onDraw draws the connecting lines from the laid-out positions. Drags past the touch slop are
 * taken from the children and scroll the view, while shorter touches reach a member's click
 * listener.
 */
package com.android.openstar.widget.familytree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 家谱树：中间一行是选中的人和配偶，上一行是父母（养父母模式下是养父母），下一行是子女。
 * 成员从本地家谱库 (FamilyDBHelper) 查询；可拖动浏览，点击成员回调 OnFamilyClickListener
 */
public class FamilyTreeView extends ViewGroup {

    /**
     * Every member view is forced to exactly this width, and row widths in onLayout are computed
     * from it.
     */
    private static final int ITEM_WIDTH = DisplayUtil.dip2px(70);
    private static final int AVATAR_HEIGHT = DisplayUtil.dip2px(60);
    //同一行成员的间距
    private static final int SPACE_HORIZONTAL = DisplayUtil.dip2px(20);
    //行与行的间距
    private static final int SPACE_VERTICAL = DisplayUtil.dip2px(50);
    /**
     * Space kept around the tree inside the content area.
     */
    private static final int MARGIN = DisplayUtil.dip2px(30);
    private static final float NAME_SIZE = 12;
    private static final float CALL_SIZE = 10;

    /**
     * One helper per view; it stays open until destroyView.
     */
    private final FamilyDBHelper mDBHelper;
    private OnFamilyClickListener mOnFamilyClickListener;
    /**
     * Read only in drawFamilyTree, so a change takes effect on the next drawFamilyTree call.
     */
    private boolean mIsFosterMode = false;

    /**
     * Up to two entries, father then mother; members not found are skipped.
     */
    private final List<View> mParentViews = new ArrayList<>();
    //第一个是选中的人，第二个是配偶
    private final List<View> mCoupleViews = new ArrayList<>();
    private final List<View> mChildViews = new ArrayList<>();
    /**
     * Set in onLayout and used by scrollTo as its bounds; both are 0 before the first layout.
     */
    private int mContentWidth, mContentHeight;
    /**
     * One-shot flag consumed in onLayout, because centring needs the members' laid-out positions.
     */
    private boolean mScrollCenter = false;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    /**
     * mDown* holds the gesture start for the slop test; mLast* holds the previous point for drag
     * deltas.
     */
    private float mDownX, mDownY, mLastX, mLastY;

    public FamilyTreeView(Context context) {
        this(context, null);
    }

    public FamilyTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDBHelper = new FamilyDBHelper(context);
        //只画到子女，不用查子女的配偶
        mDBHelper.setInquirySpouse(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setColor(Color.parseColor("#999999"));
        mLinePaint.setStrokeWidth(DisplayUtil.dip2px(1));
        // ViewGroup skips onDraw by default, and the connecting lines are drawn there.
        setWillNotDraw(false);
    }

    public void setOnFamilyClickListener(OnFamilyClickListener listener) {
        mOnFamilyClickListener = listener;
    }

    public boolean getIsFosterMode() {
        return mIsFosterMode;
    }

    /**
     * 养父母模式：上一行画养父母
     */
    public void setFosterMode(boolean isFosterMode) {
        mIsFosterMode = isFosterMode;
    }

    /**
     * 以 family 为选中的人画树
     *
     * @param scrollCenter 画完后把选中的人滚到中间
     */
    public void drawFamilyTree(FamilyBean family, boolean scrollCenter) {
        // Views and row lists are cleared together so that the rows hold only views attached to
        // this parent.
        removeAllViews();
        mParentViews.clear();
        mCoupleViews.clear();
        mChildViews.clear();

        // The flag is set on the caller's bean itself before it is bound to a view.
        family.setSelect(true);
        String fatherId = mIsFosterMode ? family.getFoster_father_id() : family.getFather_id();
        String motherId = mIsFosterMode ? family.getFoster_mother_id() : family.getMother_id();
        // A lookup that gives null is ignored by addFamily, so a missing parent leaves one item or
        // an empty top row.
        addFamily(mParentViews, mDBHelper.findFamilyById(fatherId));
        addFamily(mParentViews, mDBHelper.findFamilyById(motherId));

        // The spouse must be loaded before getSpouse is read on the next lines.
        mDBHelper.setSpouse(family);
        addFamily(mCoupleViews, family);
        addFamily(mCoupleViews, family.getSpouse());

        for (FamilyBean child : mDBHelper.getChildrenAndGrandChildren(family, "")) {
            addFamily(mChildViews, child);
        }
        // Scrolling is deferred to onLayout, which runs after requestLayout.
        mScrollCenter = scrollCenter;
        requestLayout();
        invalidate();
    }

    private void addFamily(List<View> row, final FamilyBean family) {
        if (family == null) {
            return;
        }
        FamilyTreeItemView itemView = FamilyTreeItemView.create(getContext(), this);
        itemView.setData(family, AVATAR_HEIGHT, NAME_SIZE, CALL_SIZE);
        // The click passes the member's view and bean back; the tree is not redrawn here.
        itemView.setOnClickListener(v -> {
            if (mOnFamilyClickListener != null) {
                mOnFamilyClickListener.onFamilySelect(v, family);
            }
        });
        addView(itemView, new LayoutParams(ITEM_WIDTH, LayoutParams.WRAP_CONTENT));
        row.add(itemView);
    }

    /**
     * 把选中的人滚到中间
     */
    public void scrollToCenter() {
        // Does nothing before a tree has been drawn.
        if (mCoupleViews.isEmpty()) {
            return;
        }
        View self = mCoupleViews.get(0);
        // The target centres the selected person, but scrollTo clamps it, so near the content
        // edges the person stays off-centre.
        scrollTo(self.getLeft() + self.getWidth() / 2 - getWidth() / 2,
                self.getTop() + self.getHeight() / 2 - getHeight() / 2);
    }

    /**
     * Closes the view's database helper; drawFamilyTree queries through this same helper.
     */
    public void destroyView() {
        mDBHelper.closeDB();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Members get exactly ITEM_WIDTH and any height they need.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(ITEM_WIDTH, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(childWidthSpec, childHeightSpec);
        // The view's own size comes only from the parent's spec; a larger tree is reached by
        // scrolling, not by growing.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        List<List<View>> rows = new ArrayList<>();
        int itemHeight = 0;
        int treeWidth = 0;
        // Empty rows are skipped entirely, so no vertical gap is kept for missing parents or
        // children.
        for (List<View> row : Arrays.asList(mParentViews, mCoupleViews, mChildViews)) {
            if (row.isEmpty()) {
                continue;
            }
            rows.add(row);
            // Row width is n items plus n-1 gaps; three members give 3 * (70 + 20) - 20 = 250 dp.
            treeWidth = Math.max(treeWidth, row.size() * (ITEM_WIDTH + SPACE_HORIZONTAL) - SPACE_HORIZONTAL);
            for (View v : row) {
                itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
            }
        }
        // Every row uses the tallest member's height as its pitch, so rows line up even if item
        // heights differ.
        int treeHeight = rows.size() * (itemHeight + SPACE_VERTICAL) - SPACE_VERTICAL;
        // The content area is never smaller than the view, so a small tree is centred and cannot
        // be scrolled.
        mContentWidth = Math.max(getWidth(), treeWidth + 2 * MARGIN);
        mContentHeight = Math.max(getHeight(), treeHeight + 2 * MARGIN);

        int top = (mContentHeight - treeHeight) / 2;
        for (List<View> row : rows) {
            // Each row is centred on its own, which puts the couple and the children under the
            // middle of the parents.
            int left = (mContentWidth - (row.size() * (ITEM_WIDTH + SPACE_HORIZONTAL) - SPACE_HORIZONTAL)) / 2;
            for (View v : row) {
                v.layout(left, top, left + ITEM_WIDTH, top + v.getMeasuredHeight());
                left += ITEM_WIDTH + SPACE_HORIZONTAL;
            }
            top += itemHeight + SPACE_VERTICAL;
        }
        if (mScrollCenter) {
            mScrollCenter = false;
            scrollToCenter();
        } else {
            // Scrolling to the current position runs the clamp again against the new content size.
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        //不滚出画好的树
        x = Math.max(0, Math.min(x, mContentWidth - getWidth()));
        y = Math.max(0, Math.min(y, mContentHeight - getHeight()));
        super.scrollTo(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the lines appear behind the member views.
        drawCouple(canvas, mParentViews);
        drawCouple(canvas, mCoupleViews);
        if (!mCoupleViews.isEmpty()) {
            // Only the selected person, at index 0, is linked to the parents; the spouse is not.
            drawLink(canvas, mParentViews, mCoupleViews.subList(0, 1));
        }
        drawLink(canvas, mCoupleViews, mChildViews);
    }

    /**
     * 夫妻之间的横线
     */
    private void drawCouple(Canvas canvas, List<View> couple) {
        // Only the first two members are joined; a single member gets no line.
        if (couple.size() > 1) {
            View left = couple.get(0);
            View right = couple.get(1);
            float y = (left.getTop() + left.getBottom()) / 2f;
            canvas.drawLine(left.getRight(), y, right.getLeft(), y, mLinePaint);
        }
    }

    /**
     * 从上一行（夫妻横线的中点）连到下一行每个人的头顶
     */
    private void drawLink(Canvas canvas, List<View> uppers, List<View> lowers) {
        if (uppers.isEmpty() || lowers.isEmpty()) {
            return;
        }
        View first = uppers.get(0);
        View last = uppers.get(uppers.size() - 1);
        // For a couple this is the middle of their joining line; for a single member, the middle
        // of that member.
        float startX = (first.getLeft() + last.getRight()) / 2f;
        // Two members start the drop at their joining line's height; a single member starts it
        // from its bottom edge.
        float startY = uppers.size() > 1 ? (first.getTop() + first.getBottom()) / 2f : first.getBottom();
        float endY = lowers.get(0).getTop();
        // The horizontal bar sits halfway between the upper row's bottom and the lower row's top;
        // for example, 300 and 400 put it at 350.
        float midY = (first.getBottom() + endY) / 2f;
        canvas.drawLine(startX, startY, startX, midY, mLinePaint);
        // For each lower member: along the bar to its centre, then down to its top edge.
        for (View v : lowers) {
            float x = (v.getLeft() + v.getRight()) / 2f;
            canvas.drawLine(startX, midY, x, midY, mLinePaint);
            canvas.drawLine(x, midY, x, endY, mLinePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //移动超过一点距离就当作拖动，不再算点击
                return Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop;
            default:
                break;
        }
        // A down event is never intercepted, so a tap can still reach a member's click listener.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // Claiming the down event is what lets a drag that starts on empty space deliver
                // its move events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The delta is the previous point minus the current one, so the content follows
                // the finger.
                int dx = (int) (mLastX - event.getX());
                int dy = (int) (mLastY - event.getY());
                scrollBy(dx, dy);
                //不足一像素的部分留到下次
                mLastX -= dx;
                mLastY -= dy;
                return true;
            default:
                // Up, cancel and other actions go to the default handling.
                return super.onTouchEvent(event);
        }
    }
}
