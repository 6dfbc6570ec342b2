/*
 * Searches for members by keyword and hands over a family's editor role to the one the user
 * confirms. initData creates the list, the adapter and the FamilyInfo from the intent. initView
 * then attaches that adapter, so initData must run first or the adapter is still null. A search
 * runs on the keyboard's search action and again on every onStart, while any typing clears the
 * shown results. Tapping a result opens a confirmation dialog. Confirming calls transferOwner,
 * which on success returns RESULT_OK and closes the screen.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.TransferEditorBean;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.TransferEditorListAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TransferEditorActivity extends BaseActivity {

    public final static String RETURN_DATA        = "return_data";
    private final static String KEY_FAMILY_INFO    = "key_family_info";

    private EditText etKeyword;
    private RecyclerView rvTransfer;

    private List<TransferEditorBean.TransferEditorResultBean> mList;
    private TransferEditorListAdapter mTransferAdapter;
    private FamilyInfo familyInfo;

    /**
     * The value named resultCode is passed to startActivityForResult as the request code. A
     * non-null fragment receives the result; otherwise the activity does.
     */
    public static void show(Activity context, Fragment fragment, FamilyInfo familyInfo, int resultCode) {
        Intent intent = new Intent();
        intent.setClass(context, TransferEditorActivity.class);
        intent.putExtra(KEY_FAMILY_INFO, familyInfo);
        if (fragment!=null) {
            fragment.startActivityForResult(intent, resultCode);
        } else {
            context.startActivityForResult(intent, resultCode);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_transfer_editor;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView vBack = findViewById(R.id.iv_toolbar_back);
        TextView vTitle = findViewById(R.id.tv_toolbar_title);
        etKeyword = findViewById(R.id.et_keyword);
        rvTransfer = findViewById(R.id.rv_transfer);

        vBack.setOnClickListener(mClick);
        vTitle.setText("移交编辑人");
        etKeyword.setOnEditorActionListener(mEditorAction);
        etKeyword.addTextChangedListener(mTextWatcher);
        rvTransfer.setLayoutManager(new LinearLayoutManager(this));
        rvTransfer.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter wraps mList, so changes to mList appear only after notifyDataSetChanged.
        rvTransfer.setAdapter(mTransferAdapter);
        mTransferAdapter.setOnListClickListener(mClickListener);
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        mList = new ArrayList<>();
        mTransferAdapter = new TransferEditorListAdapter(this, mList);
        familyInfo = getIntent().getParcelableExtra(KEY_FAMILY_INFO);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the search with the current text each time the screen becomes visible again;
        // empty text sends no request.
        doSearchHasStarMember(etKeyword.getText().toString());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit empties the results, so matches for an older keyword never stay on screen
            // beside new text.
            mList.clear();
            mTransferAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled. An empty keyword shows a prompt and returns
            // false, leaving the event unconsumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                String keyword = etKeyword.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastMaster.toast("请输入开星号或用户名");
                    return false;
                }
                doSearchHasStarMember(keyword);
                return true;
            }
            return false;
        }
    };

    /**
     * Silently skips empty keywords. Otherwise it asks the server with the fixed arguments 1 and
     * 999 and replaces the whole list with the returned entries.
     */
    private void doSearchHasStarMember(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        showProgress("加载中...");
        String mToken = PrefUtils.getAccessToken();
        ServiceClient.getService().searchHasStarMember(mToken, keyword, 1, 999)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<TransferEditorBean>>() {
                    @Override
                    public void onSuccess(ServiceResult<TransferEditorBean> result) {
                        hideProgress();
                        List<TransferEditorBean.TransferEditorResultBean> data = result.getData().getData();
                        mList.clear();
                        // A null or empty result leaves the list cleared, so an old result set is
                        // never kept.
                        if (data != null && !data.isEmpty()) {
                            mList.addAll(data);
                        }
                        mTransferAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }
                });
    }

    private IOnListClickListener mClickListener = new IOnListClickListener() {
        @Override
        public void onItemClick(Object data) {

        }

        @Override
        public void onItemClick(int position) {
            // The position indexes mList directly, so it relies on the adapter showing mList in
            // the same order.
            TransferEditorBean.TransferEditorResultBean bean = mList.get(position);
            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(TransferEditorActivity.this);
            dialog.setTitle("提示");
            dialog.setContent("是否移交到用户"+bean.getRealname()+"（开星号："+bean.getCode()+"）");
            dialog.setConfirmText("确定");
            dialog.setCancelText("取消");
            dialog.setClick(v -> {
                // Only the confirm button starts the transfer; any click on the dialog dismisses
                // it.
                if (v.getId() == R.id.tv_confirm) {
                    // Uses the family id from the FamilyInfo extra together with the chosen
                    // member's code and real name.
                    transferOwner(familyInfo.getId(), bean.getCode(), bean.getRealname());
                }
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        public void onTagClick(int position, int tagPosition) {

        }
    };

    /**
     * 申请移交谱籍
     */
    private void transferOwner(String id, String code, String realname) {
        // Submits the handover. On success it shows the server's message, sets RESULT_OK and
        // finishes. On error it shows the exception message and stays on the screen. The progress
        // is hidden on success, error and completion, so repeated hide calls must be harmless.
        showProgress("移交中...");
        String mToken = PrefUtils.getAccessToken();
        ServiceClient.getService().transferOwner(mToken, id, code, realname)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        ToastMaster.toast(result.getMsg());
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastMaster.toast(e.getMessage());
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideProgress();
                    }
                });
    }
}
