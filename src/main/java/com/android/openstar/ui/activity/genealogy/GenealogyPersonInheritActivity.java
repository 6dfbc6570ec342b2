/*
 * Lets the user apply to inherit, or withdraw inheritance of, a family tree member passed in as a
 * FamilyInfo. The user chooses a relation from a three-column grid and enters a code. Tapping a
 * grid cell sets mRelative to a server relation name and rewrites the input hint with the member's
 * real name. The confirm and cancel buttons each check that a relation and a code are present
 * before calling the service. On success either request posts a GenealogyTreeChangeEvent over
 * EventBus and closes the screen.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.GenealogyPersonInheritAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.DividerGridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承/撤销族谱内人员的界面
 *
 */
public class GenealogyPersonInheritActivity extends BaseActivity {
    /**
     * Intent extra key for the FamilyInfo of the member; initData reads it back as a Parcelable.
     */
    private static final String INHERITOR = "INHERITOR";

    private TextView tvConfirm;
    private TextView tvCancel;
    private EditText etCode;
    private RecyclerView rvRelative;

    private FamilyInfo inheritor;
    private GenealogyPersonInheritAdapter mRelativeAdapter;
    private List<String> mRelativeList;

    /**
     * Server relation name chosen from the grid; it stays empty until a cell is tapped, and both
     * submit paths reject the empty value.
     */
    private String mRelative = "";

    /**
     * Starts without a result; other screens learn of changes through the GenealogyTreeChangeEvent
     * instead.
     */
    public static void show(Activity activity, FamilyInfo inheritor) {
        Intent intent = new Intent();
        intent.putExtra(INHERITOR, inheritor);
        intent.setClass(activity, GenealogyPersonInheritActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        inheritor = getIntent().getParcelableExtra(INHERITOR);
        // Labels in display order; onItemClick reads them back by position and maps each to a
        // relation name, so a label added here needs a matching case there.
        mRelativeList = new ArrayList<>();
        mRelativeList.add("父亲");
        mRelativeList.add("母亲");
        mRelativeList.add("养父");
        mRelativeList.add("养母");
        mRelativeList.add("兄弟");
        mRelativeList.add("姐妹");
        mRelativeList.add("配偶");
        mRelativeAdapter = new GenealogyPersonInheritAdapter(this , mRelativeList);
        // mListClick is an instance field initialized at construction, so it is already set when
        // initData runs.
        mRelativeAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        hideKeyboard();

        initToolbar();
        tvConfirm = (TextView) findViewById(R.id.tv_genealogy_person_inherit);
        tvCancel = (TextView) findViewById(R.id.tv_genealogy_person_inheritback);
        etCode = (EditText) findViewById(R.id.et_genealogy_person_inherit);
        rvRelative = (RecyclerView) findViewById(R.id.rv_genealogy_person_inherit);
        // Three columns lay the seven labels out as rows of three, three and one.
        rvRelative.setLayoutManager(new GridLayoutManager(this, 3));
        rvRelative.addItemDecoration(new DividerGridItemDecoration(this));
        rvRelative.setAdapter(mRelativeAdapter);
        tvConfirm.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tvAction = (TextView) findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("继承/撤销");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText("说明");
        tvAction.setOnClickListener(mClick);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_inherit;
    }

    /**
     * One listener serves back, the instructions action and both submit buttons, dispatching on
     * view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:

                    GenealogyPersonInheritIllustrationActivity.show(GenealogyPersonInheritActivity.this);
                    break;
                case R.id.tv_genealogy_person_inherit:
                    doApplyInheritFamily();
                    break;
                case R.id.tv_genealogy_person_inheritback:
                    doCancelInheritFamily();
                    break;
            }
        }
    };

    private IOnListClickListener mListClick = new OnListClickListener(){

        @Override
        public void onItemClick(int position) {
            mRelativeAdapter.notifyDataSetChanged();
            String relativeStr = mRelativeList.get(position);
            // Maps the label to the server's relation name. For example, position 6, the spouse
            // label, gives "SPOUSE"; a label with no case keeps the previous value.
            switch (relativeStr) {
                case "父亲":
                    mRelative = "FATHER";
                    break;
                case "母亲":
                    mRelative = "MOTHER";
                    break;
                case "养父":
                    mRelative = "FOSTER_FATHER";
                    break;
                case "养母":
                    mRelative = "FOSTER_MOTHER";
                    break;
                case "兄弟":
                    mRelative = "BROTHER";
                    break;
                case "姐妹":
                    mRelative = "SISTER";
                    break;
                case "配偶":
                    mRelative = "SPOUSE";
                    break;
            }
            // The hint names the member and the chosen relation, so the user knows whose code to
            // enter.
            String hint = "请输入" + inheritor.getRealname() + relativeStr + "的开星号";
            etCode.setHint(hint);
        }
    };

    /**
     * 申请继承族谱
     */
    private void doApplyInheritFamily() {
        // The relation is checked before the code, so with both missing only the relation prompt
        // appears.
        String opencode = etCode.getText().toString();
        if (TextUtils.isEmpty(mRelative)) {
            ToastMaster.toast("请选择关系类型");
        } else if (TextUtils.isEmpty(opencode)) {
            ToastMaster.toast("请输入开星号");
        } else {
            showProgress("提交中...");
            String token = PrefUtils.getAccessToken();
            // Sends the token, member id, entered code and relation name; the request runs on an
            // IO thread and its callbacks on the main thread.
            ServiceClient.getService().applyInheritMember(token, inheritor.getId(), opencode, mRelative)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            hideProgress();
                            ToastMaster.toast("申请成功，已通知本人确认是否通过");
                            // Posting the event lets EventBus subscribers react to the changed
                            // tree before this screen finishes.
                            EventBus.getDefault().post(new GenealogyTreeChangeEvent());
                            finish();
                        }

                        @Override
                        public void onError(String e) {
                            super.onError(e);
                            ToastMaster.toast(e);
                            hideProgress();
                        }
                    });
        }
    }

    /**
     * Withdraws inheritance; it validates the same two inputs as doApplyInheritFamily, but the
     * request carries only the token, member id and code.
     */
    private void doCancelInheritFamily() {
        String opencode = etCode.getText().toString();
        if (TextUtils.isEmpty(mRelative)) {
            ToastMaster.toast("请选择关系类型");
        } else if (TextUtils.isEmpty(opencode)) {
            ToastMaster.toast("请输入开星号");
        } else {
            showProgress("提交中...");
            String token = PrefUtils.getAccessToken();
            ServiceClient.getService().cancelInheritMember(token, inheritor.getId(), opencode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            hideProgress();
                            // Posts the same event as the apply path, so subscribers refresh after
                            // a withdrawal too.
                            EventBus.getDefault().post(new GenealogyTreeChangeEvent());
                            ToastMaster.toast("已撤销");
                            finish();
                        }

                        @Override
                        public void onError(String e) {
                            // On failure the error is shown and the screen stays open for another
                            // try.
                            super.onError(e);
                            ToastMaster.toast(e);
                            hideProgress();
                        }
                    });
        }
    }
}
