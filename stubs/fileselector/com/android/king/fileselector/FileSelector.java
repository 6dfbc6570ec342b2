/* Replacement for FileSelector (com.android.king.fileselector), which no registry here serves. */
package com.android.king.fileselector;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 文件选择：Builder 设置后 getIntent() 交给 startActivityForResult，
 * 选中的路径在结果的 RESULT_LIST_DATA（ArrayList&lt;String&gt;）
 */
public class FileSelector {

    public static final String RESULT_LIST_DATA = "file_path_list";

    static final String EXTRA_FILE_ROOT = "file_root";
    static final String EXTRA_IS_MULTIPLE = "is_multiple";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_FILTERS = "filters";

    public static class Builder {

        private final Intent mIntent;

        public Builder(Context context) {
            mIntent = new Intent(context, FileSelectorActivity.class);
        }

        /**
         * 起始目录，空串为外部存储根目录
         */
        public Builder setFileRoot(String fileRoot) {
            mIntent.putExtra(EXTRA_FILE_ROOT, fileRoot);
            return this;
        }

        /**
         * 多选时点 "确定" 返回，单选时点中文件即返回
         */
        public Builder setIsMultiple(boolean isMultiple) {
            mIntent.putExtra(EXTRA_IS_MULTIPLE, isMultiple);
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            mIntent.putExtra(EXTRA_MAX_COUNT, maxCount);
            return this;
        }

        /**
         * 只列出这些类别的文件：image、video、doc、audio
         */
        public Builder setFilters(ArrayList<String> filters) {
            mIntent.putStringArrayListExtra(EXTRA_FILTERS, filters);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
