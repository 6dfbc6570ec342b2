/*
 * Cover page of a genealogy export: newInstance fills in defaults for title, editor, date and
 * address, and initView writes them into the layout. The lifecycle hooks feed the export check:
 * onStart marks the view ready and onDestroyView clears that flag, while setUserVisibleHint
 * records visibility. Both onStart and a visible hint call tryToExport, so the check runs again
 * whichever of the two arrives last. The cover always takes fragment index 0.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GenealogyCoverFragment extends BaseFragment implements GenealogyExportFragmentPage {

    private String name;
    private String editor;
    private String date;

    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    private int fragmentIndex;

    @Override
    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    @Override
    public int getFragmentIndex() {
        return fragmentIndex;
    }

    /**
     * Written only by setUserVisibleHint and read by tryToExport through isVisibableToView.
     */
    boolean isVisibleToUser = false;

    @Override
    public boolean isVisibableToView() {
        return this.isVisibleToUser;
    }

    /**
     * True from onStart until onDestroyView, so the readiness check in tryToExport passes only
     * while the view exists.
     */
    boolean isInintedView = false;

    @Override
    public boolean isInintedView() {
        return isInintedView;
    }

    /**
     * Returns the root view inflated by BaseFragment, which is the view handed to the PDF
     * exporter.
     */
    @Override
    public View getView() {
        return mFragmentView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {

        try {
            // With no date, the current time is formatted and its first four characters, the year
            // digits, go through StringUtils.numberStringToChinese and get 年 appended. Any
            // exception leaves an empty date, which initView then skips.
            if (date == null || date.equals("")) {
                Date d=new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = sdf.format(d);
                String year=date.substring(0,4);
                this.date = String.format("%s年", StringUtils.numberStringToChinese(year));
            } else {
                this.date = date;
            }
        } catch (Exception e) {
            this.date = "";
        }
    }

    public static GenealogyCoverFragment newInstance(String name, String editor, String date,String address) {
        GenealogyCoverFragment fragment = new GenealogyCoverFragment();
        // Null or empty name, editor and address fall back to "*氏家谱", "编委会" and "" in turn, while
        // date relies on setDate's own fallback.
        if (name == null || name.equals("")) {
            fragment.setName("*氏家谱");
        } else {
            fragment.setName(name);
        }

        if (editor == null || editor.equals("")) {
            fragment.setEditor("编委会");
        } else {
            fragment.setEditor(editor);
        }

        fragment.setDate(date);

        // With index 0, tryToExport exports the cover only when the helper's export page is below
        // 0, for example -1.
        fragment.setFragmentIndex(0);

        if(TextUtils.isEmpty(address)){
            fragment.setAddress("");
        }else {
            fragment.setAddress(address);
        }

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy_cover;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvTitle = mFragmentView.findViewById(R.id.tv_title);
        tvTitle.setText(name);

        TextView tvDate = mFragmentView.findViewById(R.id.tv_date);
        if (date != null && date.length() > 0) {

            // Puts each character on its own line so the date reads vertically; for example "ab"
            // becomes "a\nb\n".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < date.length(); i++) {
                sb.append(date.substring(i, i + 1));
                sb.append("\n");
            }
            tvDate.setText(sb.toString());
        }

        TextView tvEditor = mFragmentView.findViewById(R.id.tv_editor);
        tvEditor.setText(editor);

        TextView tvAddress = mFragmentView.findViewById(R.id.tv_address);

        tvAddress.setText(address);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A hidden hint only clears the flag; a visible one retries the export in case onStart has
        // already run.
        if (isVisibleToUser) {
            Log.d("=== fragment ===", String.format("%s setUserVisibleHint on %d", GenealogyCoverFragment.class.getName(), fragmentIndex));
            tryToExport();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=== fragment ===", String.format("%s onActivityCreated on %d", GenealogyCoverFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("=== fragment ===", String.format("%s onStart on %d", GenealogyCoverFragment.class.getName(), fragmentIndex));
        // Set before tryToExport so the readiness check can pass on this same call.
        isInintedView = true;
        tryToExport();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("=== fragment ===", String.format("%s onHiddenChanged on %d", GenealogyCoverFragment.class.getName(), fragmentIndex));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("=== fragment ===", String.format("%s onAttach on %d", GenealogyCoverFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down the view, so a later tryToExport treats the
        // page as not ready.
        isInintedView = false;
        super.onDestroyView();
    }

}
