/* Replacement for Android-PickerView (com.bigkoo.pickerview), which no registry here serves. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * 条件选择器：一个弹窗，顶栏（取消/确定或自定义布局）下面是一到三列选项列表，
 * 点选上一级会刷新下一级；确定后把三列选中的位置交给 OnOptionsSelectListener
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final View mContentView;
    /**
     * Uses tappable ListViews instead of the scrolling wheels of Android-PickerView, so a choice
     * changes only on a tap, never by scrolling.
     */
    private final ListView[] mColumns = new ListView[3];
    private final int[] mSelected = new int[3];
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        Context context = builder.mContext;
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.mLayoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.mLayoutRes, root, false);
            root.addView(custom);
            builder.mCustomListener.customLayout(custom);
        } else {
            LinearLayout bar = new LinearLayout(context);
            TextView tvCancel = newButton(context, builder.mCancelText, (int) (16 * dp));
            tvCancel.setOnClickListener(v -> dismiss());
            TextView tvSubmit = newButton(context, builder.mSubmitText, (int) (16 * dp));
            tvSubmit.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            View space = new View(context);
            bar.addView(tvCancel);
            bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
            bar.addView(tvSubmit);
            root.addView(bar);
        }
        LinearLayout columns = new LinearLayout(context);
        for (int i = 0; i < mColumns.length; i++) {
            final int column = i;
            ListView listView = new ListView(context);
            listView.setDivider(new ColorDrawable(builder.mDividerColor));
            listView.setDividerHeight(1);
            listView.setOnItemClickListener((parent, view, position, id) -> select(column, position));
            columns.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mColumns[i] = listView;
        }
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (220 * dp)));
        mContentView = root;

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        // Both modes use a Dialog window here; the library shows its non-dialog picker inside the
        // activity's own view tree.
        window.setGravity(builder.mIsDialog ? Gravity.CENTER : Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView newButton(Context context, String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(Color.BLUE);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * 一级选项
     */
    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    /**
     * 三级联动选项：options2.get(i) 是第 i 个一级选项的二级列表，options3.get(i).get(j) 同理
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        select(0, 0);
    }

    private void select(int column, int position) {
        mSelected[column] = position;
        for (int i = column + 1; i < mSelected.length; i++) {
            mSelected[i] = 0;
        }
        showColumns();
    }

    private void showColumns() {
        showColumn(0, mOptions1);
        showColumn(1, mOptions2 == null ? null : mOptions2.get(mSelected[0]));
        showColumn(2, mOptions3 == null ? null : mOptions3.get(mSelected[0]).get(mSelected[1]));
    }

    private void showColumn(final int column, List<T> items) {
        ListView listView = mColumns[column];
        listView.setVisibility(items == null ? View.GONE : View.VISIBLE);
        if (items == null) {
            return;
        }
        listView.setAdapter(new ArrayAdapter<T>(listView.getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(mBuilder.mContentTextSize);
                // Always shows unselected items in gray, whereas the library also lets the builder
                // set that color.
                textView.setTextColor(position == mSelected[column] ? mBuilder.mTextColorCenter : Color.GRAY);
                return textView;
            }
        });
        listView.setSelection(mSelected[column]);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * 把当前选中的位置交给 OnOptionsSelectListener
     */
    public void returnData() {
        mBuilder.mOptionsSelectListener.onOptionsSelect(mSelected[0], mSelected[1], mSelected[2], mContentView);
    }
}
