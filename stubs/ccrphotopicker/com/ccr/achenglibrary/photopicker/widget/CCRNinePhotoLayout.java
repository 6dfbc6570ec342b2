/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.ccr.achenglibrary.photopicker.imageloader.CCRImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：1 张显示大图，2、4 张两列，其余三列；点击图片回调 Delegate
 */
public class CCRNinePhotoLayout extends FrameLayout {

    /**
     * 视频播放标记，盖在第一张图上，默认隐藏
     */
    public final ImageView imPlay;

    private final GridLayout mGridLayout;
    private ArrayList<String> mData = new ArrayList<>();
    private int mCurrentClickItemPosition;
    private Delegate mDelegate;

    public CCRNinePhotoLayout(Context context) {
        this(context, null);
    }

    public CCRNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridLayout = new GridLayout(context);
        addView(mGridLayout);
        imPlay = new ImageView(context);
        imPlay.setImageResource(android.R.drawable.ic_media_play);
        imPlay.setScaleType(ImageView.ScaleType.CENTER);
        imPlay.setVisibility(GONE);
        addView(imPlay);
    }

    public void setData(List<String> data) {
        mData = new ArrayList<>(data);
        mGridLayout.removeAllViews();
        int count = mData.size();
        mGridLayout.setColumnCount(count == 1 ? 1 : count == 2 || count == 4 ? 2 : 3);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) ((count == 1 ? 180 : 90) * density);
        int margin = (int) (2 * density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            mGridLayout.addView(imageView, params);
            CCRImage.display(imageView, mData.get(i));
            imageView.setOnClickListener(v -> {
                mCurrentClickItemPosition = position;
                if (mDelegate != null) {
                    mDelegate.onClickNinePhotoItem(this, v, position, mData.get(position), mData);
                }
            });
        }
        imPlay.setLayoutParams(new LayoutParams(size + 2 * margin, size + 2 * margin));
    }

    public ArrayList<String> getData() {
        return mData;
    }

    public int getItemCount() {
        return mData.size();
    }

    public String getCurrentClickItem() {
        return mData.get(mCurrentClickItemPosition);
    }

    public int getCurrentClickItemPosition() {
        return mCurrentClickItemPosition;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public interface Delegate {
        void onClickNinePhotoItem(CCRNinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }
}
