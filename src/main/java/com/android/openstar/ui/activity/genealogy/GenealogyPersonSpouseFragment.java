/*
 * Shows the member, their spouses and their children in two lists. It uses the same layout and the
 * same lifecycle as the parent fragment. initData creates the backing lists and adapters, and
 * initView binds them to the recycler views. The host then calls updateSpouseList with loaded
 * data, which refills both lists and records the member's id. Spouse taps pass that id to the edit
 * screen, while child taps do not.
 */
package com.android.openstar.ui.activity.genealogy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.FamilyList;
import com.android.openstar.ui.adapter.FamilyListAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系人-本人及配偶
 */

public class GenealogyPersonSpouseFragment extends BaseFragment {

    private RecyclerView rvSpouseList;

    private FamilyListAdapter mSpouseAdapter;

    private List<FamilyInfo> mSpouseList;

    private TextView tvType;

    private RecyclerView rvChildList;

    private FamilyListAdapter mChildAdapter;

    private List<FamilyInfo> mChildList;

    private String mFamilyId;

    public GenealogyPersonSpouseFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all data arrives later through updateSpouseList.
     */
    public static GenealogyPersonSpouseFragment newInstance() {
        GenealogyPersonSpouseFragment fragment = new GenealogyPersonSpouseFragment();

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.genealogy_spouse_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        mSpouseList = new ArrayList<>();
        mSpouseAdapter = new FamilyListAdapter(mActivity, mSpouseList);
        mSpouseAdapter.setListClick(mSpouseClick);

        mChildList = new ArrayList<>();
        mChildAdapter = new FamilyListAdapter(mActivity, mChildList);
        mChildAdapter.setListClick(mChildClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Spouses go into the layout's "superiors" list and children into its "bottom" list; the
        // foster views in the shared layout are left untouched.
        rvSpouseList = mFragmentView.findViewById(R.id.rv_genealogy_person_superiors);
        tvType = mFragmentView.findViewById(R.id.tv_genealogy_person_children);
        rvChildList = mFragmentView.findViewById(R.id.rv_genealogy_person_bottom);

        rvSpouseList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvSpouseList.setNestedScrollingEnabled(false);
        rvSpouseList.setHasFixedSize(true);
        rvSpouseList.setFocusable(false);
        rvSpouseList.setAdapter(mSpouseAdapter);

        rvChildList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvChildList.setNestedScrollingEnabled(false);
        rvChildList.setHasFixedSize(true);
        rvChildList.setFocusable(false);
        rvChildList.setAdapter(mChildAdapter);
    }

    public void updateSpouseList(FamilyList familyList) {
        // Skips the update when there is no data or the view has not been built yet, so calls made
        // before initView are dropped rather than crashing. The member, spouse list and child list
        // inside familyList must still be non-null.
        if (familyList != null && mFragmentView != null) {
            FamilyInfo familyBean = familyList.getMember();

            List<FamilyInfo> spouseList = familyList.getSpouses();
            List<FamilyInfo> childList = familyList.getChilds();

            // Stores the member's id for spouse clicks; it stays null until the first successful
            // update.
            mFamilyId = familyBean.getId();

            mSpouseList.clear();
            mSpouseList.addAll(spouseList);
            mSpouseAdapter.notifyDataSetChanged();

            mChildList.clear();
            mChildList.addAll(childList);
            mChildAdapter.notifyDataSetChanged();
            // The children header is hidden when there are no children.
            tvType.setVisibility(mChildList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private IOnListClickListener mSpouseClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyInfo familyBean = mSpouseList.get(position);
            // Spouse edits also receive the member's id, so the edit screen knows which member
            // this spouse belongs to.
            GenealogyPersonUpdateActivity.show(mActivity, mFamilyId, familyBean);
        }
    };

    private IOnListClickListener mChildClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyInfo familyBean = mChildList.get(position);
            // Child edits use the overload without a family id, like every list in the parent
            // fragment.
            GenealogyPersonUpdateActivity.show(mActivity, familyBean);
        }
    };

}
