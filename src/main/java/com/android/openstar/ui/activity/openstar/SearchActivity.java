/*
 * Searches members by a typed key and lists the results. The key is submitted with the keyboard's
 * search action, and the same search runs again in onStart with whatever text the field holds. Any
 * edit to the text clears the current results at once. doSearch sends the key with the access
 * token on an io thread, then refills mSearchList, the list given to SearchAdapter, on the main
 * thread and notifies the adapter. initView attaches the adapter built in initData, so initData
 * has to run first for the RecyclerView to receive it.
 */
package com.android.openstar.ui.activity.openstar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.SearchAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private ImageView ivToolbarBack;
    private EditText etSearchKey;
    private RecyclerView rvSearchMember;
    /**
     * This list is handed to the adapter. It is only changed on the main thread, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<UserInfo> mSearchList;
    private SearchAdapter mSearchAdapter;

    public View.OnClickListener mClick = view -> {
        if (view.getId() == R.id.iv_toolbar_back) {
            finish();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing on every edit makes results for the previous key disappear as soon as the
            // text changes.
            mSearchList.clear();
            mSearchAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Only the search IME action is handled; other actions return false and fall through
            // to the default handling.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard is hidden before the empty check, so it closes even when the key is
                // rejected.
                hideKeyboard();
                String searchKey = etSearchKey.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    ToastMaster.toast("请输入搜索内容");
                    // For an empty key, returning false after the toast leaves the action
                    // unconsumed.
                    return false;
                }
                doSearch(searchKey);
                return true;
            }
            return false;
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        etSearchKey = (EditText) findViewById(R.id.et_search_key);
        rvSearchMember = (RecyclerView) findViewById(R.id.rv_search_member);

        ivToolbarBack.setOnClickListener(mClick);
        etSearchKey.setOnEditorActionListener(mEditorAction);
        etSearchKey.addTextChangedListener(mTextWatcher);
        rvSearchMember.setLayoutManager(new LinearLayoutManager(this));
        rvSearchMember.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvSearchMember.setAdapter(mSearchAdapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {
        super.initData();
        mSearchList = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mSearchList);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-runs the current key each time the screen becomes visible, which refreshes the
        // results. An empty field makes doSearch return without a request.
        String searchKey = etSearchKey.getText().toString();
        doSearch(searchKey);
    }

    private void doSearch(String searchKey) {
        // An empty or null key sends nothing and never opens the progress dialog.
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        showProgress("搜索中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService().doSearchMember(accessToken, searchKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<UserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<UserInfo>> result) {
                        List<UserInfo> members = result.getData();
                        // The old results are cleared first, so a null or empty response leaves an
                        // empty list rather than stale entries.
                        mSearchList.clear();
                        if (members != null && !members.isEmpty()) {
                            mSearchList.addAll(members);
                        }
                        mSearchAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the list is left as it was, the message is toasted and
                        // progress is hidden.
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

}
