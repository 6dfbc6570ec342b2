/* Replacement for PhotoPicker (me.iwf.photopicker), which no registry here serves. */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 选图页：三列展示相册（MediaStore）中的图片，点选/取消，"完成" 返回选中的路径；
 * 可在第一格拍照（拍完直接返回这张），可长按查看大图
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CODE_TAKE_PHOTO = 1;

    private final ArrayList<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private boolean mShowCamera;
    private TextView tvDone;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        mShowCamera = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        final boolean previewEnabled = getIntent().getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        loadPhotos();

        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        final int cellSize = (int) (110 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tvDone = new TextView(this);
        tvDone.setGravity(Gravity.END);
        tvDone.setPadding(padding, padding, padding, padding);
        tvDone.setOnClickListener(v -> done());
        root.addView(tvDone);

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size() + (mShowCamera ? 1 : 0);
            }

            @Override
            public String getItem(int position) {
                return mPhotos.get(mShowCamera ? position - 1 : position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (mShowCamera && position == 0) {
                    TextView tvCamera = new TextView(PhotoPickerActivity.this);
                    tvCamera.setText("拍照");
                    tvCamera.setGravity(Gravity.CENTER);
                    tvCamera.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    return tvCamera;
                }
                ImageView imageView = new ImageView(PhotoPickerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                // 选中的图片加绿框
                imageView.setPadding(padding / 4, padding / 4, padding / 4, padding / 4);
                imageView.setBackgroundColor(mSelected.contains(getItem(position)) ? Color.GREEN : Color.TRANSPARENT);
                Glide.with(PhotoPickerActivity.this).load(getItem(position)).into(imageView);
                return imageView;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (mShowCamera && position == 0) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PHOTO);
            } else {
                toggle(mAdapter.getItem(position).toString());
            }
        });
        if (previewEnabled) {
            gridView.setOnItemLongClickListener((parent, view, position, id) -> {
                if (mShowCamera && position == 0) {
                    return false;
                }
                ArrayList<String> photos = new ArrayList<>();
                photos.add(mAdapter.getItem(position).toString());
                PhotoPreview.builder().setPhotos(photos).setShowDeleteButton(false).start(this);
                return true;
            });
        }
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    /**
     * 读取相册中的图片路径，新的在前
     */
    private void loadPhotos() {
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                mPhotos.add(cursor.getString(0));
            }
        }
    }

    private void toggle(String path) {
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        tvDone.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private void done() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mSelected));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
            // 相机不带输出路径时在 "data" 中返回照片，存成文件后返回
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            File file = new File(getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(file.getAbsolutePath());
            done();
        }
    }
}
