/*
 * Lays out adapter-supplied tag views on a rotating 3D sphere. onChange rebuilds one child view
 * and one unit-sphere point per adapter item, so child i always pairs with mPoints entry i. Layout
 * only centers every child. rotate turns the points in place, and updateTags converts them into
 * translation, scale, alpha and drawing order, so motion never forces a relayout. autoRotate is
 * called from outside once per frame and steps by mSpeedX/mSpeedY; a drag rotates directly and
 * also resets those speeds to the drag direction.
 */
package com.android.openstar.widget.tagcloudview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.openstar.model.FamilyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 3D 标签云：把适配器的标签均匀放在球面上，定时转动；手指拖动可改变转动方向
 */
public class TagCloudView extends ViewGroup implements TagsAdapter.OnDataSetChangeListener {

    //自动转动时每帧转过的弧度
    private static final float AUTO_SPEED = 0.01f;

    private TagsAdapter mAdapter;
    //每个标签在单位球面上的坐标 {x, y, z}
    private final List<float[]> mPoints = new ArrayList<>();
    //绕 x 轴、y 轴每帧转过的弧度
    private float mSpeedX = 0f;
    /**
     * Starts spinning about the y axis only, so the cloud turns sideways until the first drag.
     */
    private float mSpeedY = AUTO_SPEED;
    private float mLastX, mLastY;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers for adapter notifications and builds the tags at once; a null adapter throws here.
     */
    public void setAdapter(TagsAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setOnDataSetChangeListener(this);
        onChange();
    }

    @Override
    public void onChange() {
        removeAllViews();
        mPoints.clear();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            //斐波那契球面，标签分布均匀
            float y = count == 1 ? 0f : 1f - 2f * i / (count - 1);
            float r = (float) Math.sqrt(1 - y * y);
            // Steps by the golden angle (about 2.4 rad), which keeps neighbouring points apart
            // around the sphere.
            double phi = i * Math.PI * (3 - Math.sqrt(5));
            mPoints.add(new float[]{(float) (Math.cos(phi) * r), y, (float) (Math.sin(phi) * r)});
            addView(mAdapter.getView(getContext(), i, this));
        }
        updateTags();
    }

    @Override
    public void onItemChange(int position, FamilyInfo bean) {
        mAdapter.setViewData(getContext(), bean, getChildAt(position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(childSpec, childSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (width - child.getMeasuredWidth()) / 2;
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        updateTags();
    }

    /**
     * 球绕 x 轴转 angleX、绕 y 轴转 angleY（弧度）
     */
    private void rotate(float angleX, float angleY) {
        double sinX = Math.sin(angleX), cosX = Math.cos(angleX);
        double sinY = Math.sin(angleY), cosY = Math.cos(angleY);
        // Rotates about y first, then about x. Pure rotations keep each point on the unit sphere,
        // apart from float rounding.
        for (float[] p : mPoints) {
            double x = p[0] * cosY + p[2] * sinY;
            double z = -p[0] * sinY + p[2] * cosY;
            double y = p[1] * cosX - z * sinX;
            p[2] = (float) (p[1] * sinX + z * cosX);
            p[0] = (float) x;
            p[1] = (float) y;
        }
        updateTags();
    }

    /**
     * 按球面坐标设置每个标签的位置、大小、透明度，近的在上层
     */
    private void updateTags() {
        int maxChild = 0;
        for (int i = 0; i < getChildCount(); i++) {
            maxChild = Math.max(maxChild, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // Keeps the largest tag inside the view. At 600x800 with a 100 px tag, radius is 250, so a
        // tag centred at 300±250 spans 0 to 600.
        float radius = Math.max(0, Math.min(getWidth(), getHeight()) - maxChild) / 2f;
        for (int i = 0; i < getChildCount() && i < mPoints.size(); i++) {
            View child = getChildAt(i);
            float[] p = mPoints.get(i);
            // Maps depth z from -1..1 to 0..1. At z=0 this gives scale 0.75 and alpha 0.65; the
            // rearmost tags get 0.5 and 0.3.
            float degree = (p[2] + 1) / 2;
            float scale = 0.5f + degree / 2;
            child.setTranslationX(p[0] * radius);
            child.setTranslationY(p[1] * radius);
            // Gives nearer tags a higher z so they draw over farther ones.
            child.setTranslationZ(p[2]);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(0.3f + degree * 0.7f);
            mAdapter.onThemeColorChanged(child, i, degree);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                // Dragging across half the shorter side turns the sphere one radian. The floor of
                // 1 avoids dividing by zero before layout.
                float radius = Math.max(1, Math.min(getWidth(), getHeight()) / 2f);
                rotate(-dy / radius, dx / radius);
                float length = (float) Math.hypot(dx, dy);
                if (length > 0) {
                    //松手后沿拖动方向继续转动
                    mSpeedX = -dy / length * AUTO_SPEED;
                    mSpeedY = dx / length * AUTO_SPEED;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 自动转动一帧（由主界面的定时器驱动）
     */
    public void autoRotate() {
        rotate(mSpeedX, mSpeedY);
    }
}
