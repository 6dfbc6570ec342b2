/*
 * Searches the locally stored family tree by name or nickname and lists the matching members. It
 * runs in one of two modes chosen by the request code the caller passes. In browse mode, with code
 * 0, tapping a result opens that person's page. In pick mode, with any nonzero code, tapping a
 * result returns the chosen member to the caller under the extra "data" and closes the screen. A
 * search starts from the keyboard's Done action or the Enter key, then runs a database query and
 * refreshes the shared result list.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.ui.adapter.GenealogySearchAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerLinearItemDecoration;
import com.android.openstar.widget.familytree.FamilyBean;
import com.android.openstar.widget.familytree.FamilyDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索家谱成员
 */
public class GenealogySearchActivity extends BaseActivity {
    /**
     * Intent extra key that carries the caller's request code into this activity.
     */
    private static final String REQUEST_CODE = "REQUEST_CODE";

    private RecyclerView rvSearchMember;

    private EditText etKeyword;

    private GenealogySearchAdapter mFamilyAdapter;

    private List<FamilyBean> mFamilyList;

    /**
     * Zero means browse mode; initData overwrites it with the value from the intent.
     */
    private int requestCode = 0;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GenealogySearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The caller's onActivityResult receives RESULT_OK and the member under "data". Passing 0 as
     * the code would make this behave as browse mode.
     */
    public static void show(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, GenealogySearchActivity.class);
        intent.putExtra(REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_search;
    }

    @Override
    protected void initData() {
        super.initData();
        requestCode = getIntent().getIntExtra(REQUEST_CODE, 0);

        mFamilyList = new ArrayList<>();
        mFamilyAdapter = new GenealogySearchAdapter(this, mFamilyList);
        mFamilyAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        rvSearchMember = findViewById(R.id.rv_search_genealogy);
        rvSearchMember.setLayoutManager(new LinearLayoutManager(this));
        // Adds a light-grey divider between rows, inset 16 on the left.
        rvSearchMember.addItemDecoration(new DividerLinearItemDecoration().color(Color.parseColor("#eeeeee")).paddingLeft(16));
        rvSearchMember.setAdapter(mFamilyAdapter);

    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        etKeyword = findViewById(R.id.et_keyword);

        ivBack.setOnClickListener(mClick);
        etKeyword.setOnEditorActionListener(mEditorAction);
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_toolbar_back) {
                onBackPressed();
            }
        }
    };

    private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts the IME Done action or a hardware Enter press. Only the key-down event
            // counts, so one Enter press does not search twice. Returning true consumes the event.
            if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                doSearch();
                return true;
            }
            return false;
        }
    };

    /**
     * Clears the old results before checking the keyword, so an empty search also empties the
     * list. A new database helper is opened for each search and closed once the query returns.
     */
    private void doSearch() {
        hideKeyboard();
        mFamilyList.clear();

        String keyword = etKeyword.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            FamilyDBHelper dbHelper = new FamilyDBHelper(this);
            List<FamilyBean> familyList = dbHelper.getFamilyByNameOrNickname(keyword);
            dbHelper.closeDB();

            // A null or empty query result shows a "no matching members" toast and leaves the list
            // empty.
            if (familyList == null || familyList.isEmpty()) {
                ToastMaster.toast("没有搜索到相关家谱成员");
            } else {
                mFamilyList.addAll(familyList);
            }
        } else {
            ToastMaster.toast("请输入搜索内容");
        }

        // Notifies the adapter on every path, so clearing the list or filling it is always shown.
        mFamilyAdapter.notifyDataSetChanged();
    }

    // 点击
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            FamilyBean familyBean = mFamilyList.get(position);
            // A nonzero request code means the screen is picking a member. The chosen member is
            // set as the result before leaving, so the caller gets RESULT_OK with "data".
            if (requestCode != 0) {
                Intent intent = new Intent();
                intent.putExtra("data", familyBean);
                setResult(RESULT_OK, intent);
                onBackPressed();
            } else {
                GenealogyPersonActivity.show(GenealogySearchActivity.this, familyBean);
            }
        }
    };


}
