/*
 * Renders one page of a genealogy index laid out in four vertical columns, with a footer that
 * shows the page number. Callers set the page number and up to four lists of GenealogyIndex
 * entries before the view is built. initView then fills each non-empty column, turning entries
 * without a page into black header bars and entries with a page into name-and-page rows. The
 * lifecycle callbacks keep two flags, view started and visible to the user, which the export page
 * interface reads. Both onStart and a visible hint call tryToExport.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.model.GenealogyIndex;
import com.android.openstar.utils.DisplayUtils;

import java.util.List;

public class GenealogyIndexFragment extends BaseFragment implements GenealogyExportFragmentPage {
    public static final int topDp = 40;
    public static final int bottomDp = 30;

    public static final int titleItemHeightDp = 22;

    public static final int detailItemHeightDp = 18;

    private int pageNumber = 0;
    /**
     * Pixel heights are computed in initView from titleItemHeightDp and detailItemHeightDp. They
     * stay 0 until then, so the create methods depend on initView having run first.
     */
    private int titleItemHeight;
    private int detailItemHeight;
    /**
     * Font size for header bars, applied with COMPLEX_UNIT_SP so it is measured in scaled pixels.
     */
    private int titleItemFonrtSize = 10;
    private LinearLayout llColumnOne, llColumnTwo, llColumnThree, llColumnFour;
    private TextView tvIndexPage;

    /**
     * The lists are read only in initView, so setting them after the view is built does not change
     * the columns. A null or empty list leaves its column blank.
     */
    private List<GenealogyIndex> firstIndexList, secondIndexList, thridIndexList, fourthIndexList;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setFirstIndexList(List<GenealogyIndex> firstIndexList) {
        this.firstIndexList = firstIndexList;
    }

    public void setSecondIndexList(List<GenealogyIndex> secondIndexList) {
        this.secondIndexList = secondIndexList;
    }

    public void setThridIndexList(List<GenealogyIndex> thridIndexList) {
        this.thridIndexList = thridIndexList;
    }

    public void setFourthIndexList(List<GenealogyIndex> fourthIndexList) {
        this.fourthIndexList = fourthIndexList;
    }


    /**
     * Only the index is stored here. The page number and lists still have to be set through the
     * setters before the fragment's view is created.
     */
    public static GenealogyIndexFragment newInstance(int fragmentIndex) {
        GenealogyIndexFragment fragment = new GenealogyIndexFragment();
        fragment.setFragmentIndex(fragmentIndex);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy_index;
    }

    @Override
    protected void initView(Bundle arguments) {
        super.initView(arguments);

        llColumnOne = (LinearLayout) mFragmentView.findViewById(R.id.ll_column_one);
        llColumnTwo = (LinearLayout) mFragmentView.findViewById(R.id.ll_column_two);
        llColumnThree = (LinearLayout) mFragmentView.findViewById(R.id.ll_column_three);
        llColumnFour = (LinearLayout) mFragmentView.findViewById(R.id.ll_column_four);
        tvIndexPage = (TextView) mFragmentView.findViewById(R.id.tv_index_page);

        // Every item has a fixed height, so a column's height follows from its contents. For
        // example, two headers and ten rows take 2×22 + 10×18 = 224 dp.
        this.titleItemHeight = DisplayUtils.dip2px(titleItemHeightDp);

        this.detailItemHeight = DisplayUtils.dip2px(detailItemHeightDp);

        // pageNumber is read once here, so a later setPageNumber call does not update the footer.
        // A value of 3 gives "- 索引3 -".
        tvIndexPage.setText(String.format("- 索引%d -", pageNumber));

        if(firstIndexList != null && firstIndexList.size()>0){
            generateItem(llColumnOne, firstIndexList);
        }

        if(secondIndexList != null && secondIndexList.size()>0){
            generateItem(llColumnTwo, secondIndexList);
        }

        if(thridIndexList != null && thridIndexList.size()>0){
            generateItem(llColumnThree, thridIndexList);
        }

        if(fourthIndexList != null && fourthIndexList.size()>0){
            generateItem(llColumnFour, fourthIndexList);
        }

    }


    /**
     * Appends one view per entry, in list order. TextUtils.isEmpty treats both a null page and ""
     * as empty, so such an entry becomes a header bar and any other entry becomes a detail row. In
     * both cases the label comes from getNamge.
     */
    private void generateItem(LinearLayout parent, List<GenealogyIndex> indexList) {
        for (GenealogyIndex index : indexList) {
            if (TextUtils.isEmpty(index.getPage())) {
                parent.addView(createTitleView(index.getNamge()));
            } else {
                parent.addView(createDetailView(index.getNamge(), index.getPage()));
            }

        }
    }

    @Override
    protected void initData() {
        super.initData();

    }

    private TextView createTitleView(String name) {
        // Built in code with mActivity as context: white centred text on the black colour
        // resource, full column width and titleItemHeight tall.
        TextView tvTitle = new TextView(mActivity);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleItemFonrtSize);
        tvTitle.setTextColor(Color.rgb(255, 255, 255));
        tvTitle.setText(name);
        tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setBackgroundResource(R.color.black);
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleItemHeight));
        return tvTitle;
    }

    private View createDetailView(String name, String page) {
        // Inflated with a null root, so the layout_ attributes on the item's root are not applied.
        // The LinearLayout.LayoutParams set below supply the full width and the fixed detail
        // height.
        ConstraintLayout clIndexItem = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(R.layout.item_genealogy_index_title, null);
        TextView tvItemTitle = (TextView) clIndexItem.findViewById(R.id.tv_title);
        TextView tvPage = (TextView) clIndexItem.findViewById(R.id.tv_page);
        tvItemTitle.setText(name);
        tvPage.setText(page);

        clIndexItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, detailItemHeight));

        return clIndexItem;
    }


    private int fragmentIndex;
    /**
     * Holds the last value passed to setUserVisibleHint and is reported through isVisibableToView.
     */
    boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Only a change to visible triggers an export attempt. Becoming hidden just clears the
        // flag.
        if (isVisibleToUser) {
            Log.d("=== fragment ===", String.format("%s setUserVisibleHint on %d", GenealogyIndexFragment.class.getName(), fragmentIndex));
            tryToExport();

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=== fragment ===", String.format("%s onActivityCreated on %d", GenealogyIndexFragment.class.getName(), fragmentIndex));
    }

    /**
     * True from onStart until onDestroyView, that is, while the inflated view exists and has
     * started. It is reported through isInintedView.
     */
    boolean isInintedView = false;

    @Override
    public void onStart() {
        super.onStart();
        Log.d("=== fragment ===", String.format("%s onStart on %d", GenealogyIndexFragment.class.getName(), fragmentIndex));
        // The flag is set before tryToExport so that the call sees the started state.
        isInintedView = true;
        tryToExport();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("=== fragment ===", String.format("%s onHiddenChanged on %d", GenealogyIndexFragment.class.getName(), fragmentIndex));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d("=== fragment ===", String.format("%s onAttach on %d", GenealogyIndexFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down the view, so a later check of the flag does not
        // treat the destroyed view as ready.
        isInintedView = false;
        super.onDestroyView();
    }


    @Override
    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    @Override
    public int getFragmentIndex() {
        return fragmentIndex;
    }

    @Override
    public boolean isInintedView() {
        return this.isInintedView;
    }

    @Override
    public boolean isVisibableToView() {
        return isVisibleToUser;
    }

    /**
     * Overridden to return mFragmentView, the view inflated from getLayoutId, so callers of the
     * page interface receive that view.
     */
    @Override
    public View getView() {
        return mFragmentView;
    }
}
