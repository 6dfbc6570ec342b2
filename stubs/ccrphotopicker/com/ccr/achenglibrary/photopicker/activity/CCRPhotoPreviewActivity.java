/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ccr.achenglibrary.photopicker.imageloader.CCRImage;
import com.ccr.achenglibrary.photopicker.imageloader.CCRImageLoader;
import com.ccr.achenglibrary.photopicker.util.CCRAsyncTask;
import com.ccr.achenglibrary.photopicker.util.CCRPhotoPickerUtil;
import com.ccr.achenglibrary.photopicker.util.CCRSavePhotoTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图预览：左右滑动查看，可显示 "当前/总数"，可把当前图片保存到指定目录
 */
public class CCRPhotoPreviewActivity extends Activity implements CCRAsyncTask.Callback<Void> {

    private static final String EXTRA_SAVE_IMG_DIR = "EXTRA_SAVE_IMG_DIR";
    private static final String EXTRA_PREVIEW_IMAGES = "EXTRA_PREVIEW_IMAGES";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String EXTRA_SHOW_SAVE = "EXTRA_SHOW_SAVE";
    private static final String EXTRA_FINISH_ON_TAP = "EXTRA_FINISH_ON_TAP";
    private static final String EXTRA_SHOW_INDICATOR = "EXTRA_SHOW_INDICATOR";

    private ArrayList<String> mPreviewImages;
    private File mSaveImgDir;
    private ViewPager mViewPager;
    private TextView tvIndicator;
    private CCRSavePhotoTask mSavePhotoTask;

    /**
     * 预览单张图片
     */
    public static Intent newIntent(Context context, File saveImgDir, String photo, boolean showSave, boolean finishOnTap, boolean showIndicator) {
        ArrayList<String> previewImages = new ArrayList<>();
        previewImages.add(photo);
        return newIntent(context, saveImgDir, previewImages, 0, showSave, finishOnTap, showIndicator);
    }

    /**
     * 预览多张图片
     *
     * @param saveImgDir    保存图片的目录
     * @param showSave      是否显示 "保存" 按钮
     * @param finishOnTap   点击图片是否关闭预览
     * @param showIndicator 是否显示 "当前/总数"
     */
    public static Intent newIntent(Context context, File saveImgDir, ArrayList<String> previewImages, int currentPosition,
                                   boolean showSave, boolean finishOnTap, boolean showIndicator) {
        Intent intent = new Intent(context, CCRPhotoPreviewActivity.class);
        intent.putExtra(EXTRA_SAVE_IMG_DIR, saveImgDir);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_IMAGES, previewImages);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        intent.putExtra(EXTRA_SHOW_SAVE, showSave);
        intent.putExtra(EXTRA_FINISH_ON_TAP, finishOnTap);
        intent.putExtra(EXTRA_SHOW_INDICATOR, showIndicator);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPreviewImages = intent.getStringArrayListExtra(EXTRA_PREVIEW_IMAGES);
        mSaveImgDir = (File) intent.getSerializableExtra(EXTRA_SAVE_IMG_DIR);
        final boolean finishOnTap = intent.getBooleanExtra(EXTRA_FINISH_ON_TAP, false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPreviewImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(CCRPhotoPreviewActivity.this);
                if (finishOnTap) {
                    imageView.setOnClickListener(v -> finish());
                }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                CCRImage.display(imageView, mPreviewImages.get(position));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        tvIndicator = newBarText("", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tvIndicator.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_INDICATOR, false) ? View.VISIBLE : View.GONE);
        root.addView(tvIndicator);
        TextView tvSave = newBarText("保存", Gravity.BOTTOM | Gravity.END);
        tvSave.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_SAVE, false) ? View.VISIBLE : View.GONE);
        tvSave.setOnClickListener(v -> savePic(mPreviewImages.get(mViewPager.getCurrentItem())));
        root.addView(tvSave);
        setContentView(root);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        mViewPager.setCurrentItem(intent.getIntExtra(EXTRA_CURRENT_POSITION, 0));
        updateIndicator();
    }

    private TextView newBarText(String text, int gravity) {
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setText(text);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return textView;
    }

    private void updateIndicator() {
        tvIndicator.setText((mViewPager.getCurrentItem() + 1) + "/" + mPreviewImages.size());
    }

    /**
     * 下载当前图片并保存到保存目录
     */
    private void savePic(String url) {
        if (mSavePhotoTask != null) {
            return;
        }
        mSavePhotoTask = new CCRSavePhotoTask(this, this, new File(mSaveImgDir, CCRPhotoPickerUtil.md5(url) + ".jpg"));
        CCRImage.download(url, new CCRImageLoader.DownloadDelegate() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                mSavePhotoTask.setBitmapAndPerform(bitmap);
            }

            @Override
            public void onFailed(String url) {
                mSavePhotoTask = null;
                CCRPhotoPickerUtil.showSafe("保存图片失败");
            }
        });
    }

    @Override
    public void onPostExecute(Void aVoid) {
        mSavePhotoTask = null;
    }

    @Override
    public void onTaskCancelled() {
        mSavePhotoTask = null;
    }

    @Override
    protected void onDestroy() {
        if (mSavePhotoTask != null) {
            mSavePhotoTask.cancelTask();
        }
        super.onDestroy();
    }
}
