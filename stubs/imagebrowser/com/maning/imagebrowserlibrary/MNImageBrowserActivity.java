/* Replacement for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry here serves. */
package com.maning.imagebrowserlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 图片浏览页：左右滑动的大图，点击、长按回调给调用者
 */
public class MNImageBrowserActivity extends FragmentActivity {

    /** show() 交过来的配置 */
    static MNImageBrowser sBrowser;
    private static WeakReference<MNImageBrowserActivity> sCurrent;

    private MNImageBrowser mBrowser;
    private ArrayList<String> mImageList;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private TextView tvIndicator;
    private GestureDetector mPullDownDetector;

    static MNImageBrowserActivity current() {
        return sCurrent == null ? null : sCurrent.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrowser = sBrowser;
        mImageList = mBrowser.mImageList;
        sCurrent = new WeakReference<>(this);
        if (mBrowser.mFullScreenMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mBrowser.mOpenPullDownGestureEffect) {
            final float minDistance = 100 * getResources().getDisplayMetrics().density;
            mPullDownDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 != null && e2.getY() - e1.getY() > minDistance && velocityY > Math.abs(velocityX)) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager);
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // 删除图片后全部重建
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final String url = mImageList.get(position);
                ImageView imageView = new ImageView(MNImageBrowserActivity.this);
                imageView.setOnClickListener(v -> {
                    if (mBrowser.mOnClickListener != null) {
                        mBrowser.mOnClickListener.onClick(MNImageBrowserActivity.this, v, position, url);
                    }
                });
                imageView.setOnLongClickListener(v -> {
                    if (mBrowser.mOnLongClickListener != null) {
                        mBrowser.mOnLongClickListener.onLongClick(MNImageBrowserActivity.this, v, position, url);
                    }
                    return true;
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mBrowser.mImageEngine.loadImage(MNImageBrowserActivity.this, url, imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });

        tvIndicator = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tvIndicator.setPadding(padding, padding, padding, padding);
        tvIndicator.setTextColor(Color.WHITE);
        tvIndicator.setTextSize(16);
        tvIndicator.setVisibility(mBrowser.mIndicatorHide ? View.GONE : View.VISIBLE);
        root.addView(tvIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        mViewPager.setCurrentItem(mBrowser.mCurrentPosition);
        updateIndicator();
    }

    private void updateIndicator() {
        tvIndicator.setText((mViewPager.getCurrentItem() + 1) + "/" + mImageList.size());
    }

    void removeCurrentImage() {
        mImageList.remove(mViewPager.getCurrentItem());
        if (mImageList.isEmpty()) {
            finish();
        } else {
            mAdapter.notifyDataSetChanged();
            updateIndicator();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPullDownDetector != null) {
            mPullDownDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        if (current() == this) {
            sCurrent = null;
        }
        super.onDestroy();
    }
}
