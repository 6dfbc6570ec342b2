/* Replacement for FileSelector (com.android.king.fileselector), which no registry here serves. */
package com.android.king.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 文件浏览选择页：列出当前目录的子目录和符合类别的文件，点目录进入、返回键回到上一级，
 * 点文件选中（多选时再点 "确定"）
 */
public class FileSelectorActivity extends Activity {

    private static final Map<String, List<String>> TYPE_EXTENSIONS = new HashMap<>();

    static {
        TYPE_EXTENSIONS.put("image", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
        TYPE_EXTENSIONS.put("video", Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv"));
        TYPE_EXTENSIONS.put("doc", Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"));
        TYPE_EXTENSIONS.put("audio", Arrays.asList("mp3", "wav", "aac", "amr", "m4a", "flac", "ogg"));
    }

    private final ArrayList<String> mSelected = new ArrayList<>();
    private final List<File> mFiles = new ArrayList<>();
    private final List<String> mExtensions = new ArrayList<>();
    private File mRoot;
    private File mCurrentDir;
    private boolean mIsMultiple;
    private int mMaxCount;
    private TextView tvPath;
    private TextView tvConfirm;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String fileRoot = intent.getStringExtra(FileSelector.EXTRA_FILE_ROOT);
        mRoot = TextUtils.isEmpty(fileRoot) ? Environment.getExternalStorageDirectory() : new File(fileRoot);
        mIsMultiple = intent.getBooleanExtra(FileSelector.EXTRA_IS_MULTIPLE, false);
        mMaxCount = intent.getIntExtra(FileSelector.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        ArrayList<String> filters = intent.getStringArrayListExtra(FileSelector.EXTRA_FILTERS);
        if (filters != null) {
            for (String filter : filters) {
                mExtensions.addAll(TYPE_EXTENSIONS.get(filter));
            }
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        tvPath = new TextView(this);
        tvPath.setPadding(padding, padding, padding, padding);
        bar.addView(tvPath, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tvConfirm = new TextView(this);
        tvConfirm.setGravity(Gravity.CENTER);
        tvConfirm.setPadding(padding, padding, padding, padding);
        tvConfirm.setOnClickListener(v -> confirm());
        bar.addView(tvConfirm);
        root.addView(bar);

        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onFileClick(mFiles.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showDir(mRoot);
    }

    private boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory() || mExtensions.isEmpty()) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && mExtensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * 列出目录：子目录在前，再按名字排序
     */
    private void showDir(File dir) {
        mCurrentDir = dir;
        mFiles.clear();
        File[] files = dir.listFiles(this::accept);
        if (files != null) {
            Collections.addAll(mFiles, files);
        }
        Collections.sort(mFiles, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        tvPath.setText(dir.getAbsolutePath());
        refresh();
    }

    private void refresh() {
        mAdapter.clear();
        for (File file : mFiles) {
            String name = file.getName();
            mAdapter.add(file.isDirectory() ? name + "/" : (mSelected.contains(file.getAbsolutePath()) ? "✓ " : "") + name);
        }
        tvConfirm.setText("确定(" + mSelected.size() + ")");
    }

    private void onFileClick(File file) {
        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            showDir(file);
        } else if (!mIsMultiple) {
            mSelected.add(path);
            confirm();
        } else if (mSelected.contains(path)) {
            mSelected.remove(path);
            refresh();
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
            refresh();
        } else {
            Toast.makeText(this, "最多选择" + mMaxCount + "个文件", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirm() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(FileSelector.RESULT_LIST_DATA, mSelected));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mCurrentDir.equals(mRoot)) {
            super.onBackPressed();
        } else {
            showDir(mCurrentDir.getParentFile());
        }
    }
}
