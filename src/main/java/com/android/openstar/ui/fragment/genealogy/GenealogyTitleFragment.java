/*
 * Shows one title string, taken from the arguments under "title", as a page of the genealogy pager
 * built on BasePageFragment. It tracks two flags: whether the page is visible to the user, and
 * whether its view has started. Both flags are exposed through the overridden accessors.
 * tryToExport is called when the page becomes visible and again when it starts, so it runs after
 * each of the two events.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.openstar.R;

/**
 * 家谱中各部分的标题页（编委会、家谱序言、姓氏来源……）
 */
public class GenealogyTitleFragment extends BasePageFragment {

    boolean isVisibleToUser = false;    // 可加载 View
    boolean isInintedView = false;      // 以加载View

    /**
     * The display page index and the fragment index are set directly on the instance, not stored
     * in the arguments bundle.
     */
    public static GenealogyTitleFragment newInstance(String title, int displayPageIndex, int fragmentIndex) {
        GenealogyTitleFragment fragment = new GenealogyTitleFragment();
        fragment.setDisplayPageIndex(displayPageIndex);
        fragment.setFragmentIndex(fragmentIndex);
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ((TextView) mFragmentView.findViewById(R.id.tv_title)).setText(getArguments().getString("title"));
    }

    @Override
    public int getFragmentIndex() {
        return fragmentIndex;
    }

    @Override
    public boolean isInintedView() {
        return isInintedView;
    }

    @Override
    public boolean isVisibableToView() {
        return isVisibleToUser;
    }

    /**
     * Returns the base class's mFragmentView rather than the Fragment's own view.
     */
    @Override
    public View getView() {
        return this.mFragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            tryToExport();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isInintedView = true;
        tryToExport();
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before the base teardown, so it no longer reports a view once
        // destruction begins.
        this.isInintedView = false;
        super.onDestroyView();
    }
}
