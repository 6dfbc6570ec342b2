/*
 * Shows the relatives above and beside one genealogy member in three stacked lists: parents,
 * siblings and foster parents. The fragment is built with newInstance, which stores the family id
 * and name as arguments. The base class then calls initData to read them and create the three
 * backing lists and adapters, and initView to bind those adapters to the layout's recycler views.
 * The host later pushes server data in through updateParentList, which refills all three lists in
 * place. Tapping any entry opens the edit screen for that person. The add-foster link appears only
 * when the shown family id is the logged-in member's own id.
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
import com.android.openstar.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系人-上级
 */
public class GenealogyPersonParentFragment extends BaseFragment {

    /**
     * Argument key for the id of the member whose relatives are shown; it is read back in
     * initData.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";

    /**
     * Argument key for that member's display name, which is passed on to the add screen.
     */
    private static final String KEY_FAMILY_NAME = "key_family_name";

    private RecyclerView rvParentList;

    private FamilyListAdapter mParentAdapter;

    private List<FamilyInfo> mParentList;

    private TextView tvType;

    private RecyclerView rvBsList;

    private FamilyListAdapter mBsAdapter;

    private List<FamilyInfo> mBsList;

    private RecyclerView rvFosterParentList;

    private FamilyListAdapter mFosterParentAdapter;

    private List<FamilyInfo> mFosterParentList;

    private String mFamilyId;

    private String mFamilyName;

    private TextView tvFoster;

    private TextView tvAddFoster;

    public GenealogyPersonParentFragment() {

    }

    /**
     * Arguments go in a Bundle rather than a constructor so they are kept when the system
     * recreates the fragment with the empty constructor.
     */
    public static GenealogyPersonParentFragment newInstance(String familyId, String familyName) {
        GenealogyPersonParentFragment fragment = new GenealogyPersonParentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FAMILY_ID, familyId);
        bundle.putString(KEY_FAMILY_NAME, familyName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Reuses the spouse fragment's layout, so its view ids are named for that screen:
        // "superiors" holds parents, "children" is the sibling header and "bottom" holds siblings.
        return R.layout.genealogy_spouse_fragment;
    }

    @Override
    protected void initData() {
        super.initData();

        // Without arguments both fields stay null; the equality check in initView is then false
        // and the add-foster link stays hidden.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFamilyId = bundle.getString(KEY_FAMILY_ID);
            mFamilyName = bundle.getString(KEY_FAMILY_NAME);
        }

        // The adapters keep these list instances, so later updates must clear and refill them
        // rather than replace them.
        mParentList = new ArrayList<>();
        mParentAdapter = new FamilyListAdapter(mActivity, mParentList);
        mParentAdapter.setListClick(mParentClick);

        mBsList = new ArrayList<>();
        mBsAdapter = new FamilyListAdapter(mActivity, mBsList);
        mBsAdapter.setListClick(mBsClick);

        mFosterParentList = new ArrayList<>();
        mFosterParentAdapter = new FamilyListAdapter(mActivity, mFosterParentList);
        mFosterParentAdapter.setListClick(mFosterParentClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rvParentList = mFragmentView.findViewById(R.id.rv_genealogy_person_superiors);
        tvType = mFragmentView.findViewById(R.id.tv_genealogy_person_children);
        rvBsList = mFragmentView.findViewById(R.id.rv_genealogy_person_bottom);
        rvFosterParentList = mFragmentView.findViewById(R.id.rv_genealogy_person_foster);
        tvFoster = mFragmentView.findViewById(R.id.tv_genealogy_person_foster);
        tvAddFoster = mFragmentView.findViewById(R.id.tv_genealogy_add_foster);

        rvParentList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvParentList.setNestedScrollingEnabled(false);
        rvParentList.setHasFixedSize(true);
        rvParentList.setFocusable(false);
        rvParentList.setAdapter(mParentAdapter);

        rvBsList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvBsList.setNestedScrollingEnabled(false);
        rvBsList.setHasFixedSize(true);
        rvBsList.setFocusable(false);
        rvBsList.setAdapter(mBsAdapter);


        // Only this fragment shows the foster list and its header; the spouse fragment never
        // touches those views.
        rvFosterParentList.setVisibility(View.VISIBLE);
        rvFosterParentList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvFosterParentList.setNestedScrollingEnabled(false);
        rvFosterParentList.setHasFixedSize(true);
        rvFosterParentList.setFocusable(false);
        rvFosterParentList.setAdapter(mFosterParentAdapter);

        tvType.setText("兄弟姐妹");
        tvFoster.setVisibility(View.VISIBLE);
        // Example: if the stored member id is "42" and mFamilyId is "42", the viewer is looking at
        // their own tree and may add foster parents. Any other id, or a null mFamilyId, hides the
        // link.
        if (PrefUtils.getMemberId().equals(mFamilyId)) {
            tvAddFoster.setVisibility(View.VISIBLE);
        } else {
            tvAddFoster.setVisibility(View.GONE);
        }
        tvAddFoster.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_genealogy_add_foster) {
                // Passes null for the fourth argument and the type tag "fparent", so the add
                // screen creates a foster parent for this family.
                GenealogyAddActivity.show(mActivity, mFamilyId, mFamilyName, null, "fparent");
            }
        }
    };

    /**
     * Has no null checks. familyList and all three of its lists must be non-null, and initData
     * must already have run so the backing lists exist. Each list is cleared and refilled, then
     * its adapter is notified so it can redraw.
     */
    public void updateParentList(FamilyList familyList) {
        List<FamilyInfo> parentList = familyList.getParents();
        List<FamilyInfo> bsList = familyList.getBs();
        List<FamilyInfo> fparentList = familyList.getFparents();

        mParentList.clear();
        mParentList.addAll(parentList);
        mParentAdapter.notifyDataSetChanged();

        mBsList.clear();
        mBsList.addAll(bsList);
        mBsAdapter.notifyDataSetChanged();

        // Hides the sibling header when there are no siblings, so an empty section shows no
        // heading.
        tvType.setVisibility(mBsList.size() == 0 ? View.GONE : View.VISIBLE);

        mFosterParentList.clear();
        mFosterParentList.addAll(fparentList);
        mFosterParentAdapter.notifyDataSetChanged();
        // The foster header is shown in initView but is hidden here when the data has no foster
        // parents.
        tvFoster.setVisibility(mFosterParentList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each click listener indexes its own list by the adapter position and opens the edit screen
     * with only the person, with no family id.
     */
    private IOnListClickListener mParentClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyInfo familyBean = mParentList.get(position);
            GenealogyPersonUpdateActivity.show(mActivity, familyBean);
        }
    };

    private IOnListClickListener mBsClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyInfo familyBean = mBsList.get(position);
            GenealogyPersonUpdateActivity.show(mActivity, familyBean);
        }
    };

    private IOnListClickListener mFosterParentClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyInfo familyBean = mFosterParentList.get(position);
            GenealogyPersonUpdateActivity.show(mActivity, familyBean);
        }
    };

}
