/*
 * Edits one text value, such as a name, nickname, signature, address, transfer code or
 * introduction, on a screen set up by a type string passed in the launching intent. The type picks
 * the input hint, length limit, input kind and toolbar title. When the confirm button is tapped,
 * the text is either handed back to the caller as the activity result, when no family id was
 * given, or sent to the server through the update call that matches the type. After a successful
 * update, the activity returns the text, starts a refresh of the user info and finishes. mType is
 * read in initData and then switched on in initView and initToolbar, so it must be set before
 * them; a null type makes those string switches throw NullPointerException.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.LengthFilter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GenealogyAddThingActivity extends BaseActivity {

    /**
     * These type keys each choose a hint and maximum length in initView, a title in initToolbar
     * and a server endpoint in doUpdateInfo, so a new type needs a case in all three switches.
     */
    public static final String TYPE_REALNAME = "type_realname";    //姓名
    public static final String TYPE_NICKNAME = "type_nickname";    //昵称
    public static final String TYPE_SIGNATURE = "type_signature";    //个人签名
    public static final String TYPE_CALL = "type_call";    //称谓
    public static final String TYPE_WEIXIN = "type_weixin";    //微信
    public static final String TYPE_DETAIL_ADDRESS = "type_detail_address";    //详细地址
    public static final String TYPE_BURY_ADDRESS = "type_bury_address";    //埋葬地
    public static final String TYPE_TRANSFER = "type_transfer";  //移交密码
    public static final String TYPE_ABSTRACTX = "type_abstractx";  //简介

    /**
     * This is the result extra key holding the entered text, used both when returning locally and
     * after a successful server update.
     */
    public static final String RETURN_DATA = "return_data";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_DEFAULT_VALUE = "key_default_value";

    /**
     * This field holds one of the TYPE_ constants, or null or an unknown value if the caller
     * passed something else.
     */
    private String mType;
    private String mFamilyId;
    private EditText etContent;
    /**
     * This explanation row is hidden by default and shown only for the transfer type.
     */
    private RelativeLayout rlDescription;
    private String mDefaultValue;

    /**
     * 在fragment中start Activity
     *
     * @param context
     * @param fragment
     * @param requestCode
     * @param familyId
     * @param type
     */
    public static void show(Activity context, Fragment fragment, int requestCode, String familyId, String type, String value) {
        // If a fragment is given, its startActivityForResult is used so the result arrives in that
        // fragment's onActivityResult; otherwise the activity receives it.
        Intent intent = new Intent();
        intent.setClass(context, GenealogyAddThingActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_DEFAULT_VALUE, value);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 在Activity中Start Activity
     *
     * @param context
     * @param requestCode
     * @param familyId
     * @param type
     */
    public static void show(Activity context, int requestCode, String familyId, String type, String value) {
        // This overload passes a null fragment, so the launching activity gets the result.
        show(context, null, requestCode, familyId, type, value);
    }

    @Override
    protected void initData() {
        super.initData();
        // An empty or missing family id switches confirm into local-return mode, with no network
        // call.
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mType = getIntent().getStringExtra(KEY_TYPE);
        mDefaultValue = getIntent().getStringExtra(KEY_DEFAULT_VALUE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        rlDescription = findViewById(R.id.ll_description);
        etContent = findViewById(R.id.et_genealogy_set);
        // The caller's current value is shown for editing; a null value leaves the field empty.
        etContent.setText(mDefaultValue);
        //设置内容输入范围为多行
        etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etContent.setSingleLine(false);
        etContent.setHorizontallyScrolling(false);
        rlDescription.setVisibility(View.GONE);

        // TYPE_CALL and TYPE_TRANSFER set no length of their own, so they keep this default of 6.
        String hintStr = "";
        //默认最大长度
        int length = 6;
        switch (mType) {
            case TYPE_REALNAME:
                hintStr = "姓名";
                length = 10;
                break;
            case TYPE_NICKNAME:
                hintStr = "昵称";
                length = 10;
                break;
            case TYPE_SIGNATURE:
                hintStr = "个人签名";
                length = 50;
                break;
            case TYPE_CALL:
                hintStr = "称谓";
                break;
            case TYPE_WEIXIN:
                hintStr = "微信号";
                length = 60;
                break;
            case TYPE_DETAIL_ADDRESS:
                hintStr = "详细地址";
                length = 250;
                break;
            case TYPE_BURY_ADDRESS:
                hintStr = "埋葬地";
                length = 250;
                break;
            case TYPE_TRANSFER:
                // This replaces the multi-line text input set above with a numeric-only input.
                etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                rlDescription.setVisibility(View.VISIBLE);
                hintStr = "移交密码";
                break;
            case TYPE_ABSTRACTX:
                hintStr = "简介";
                length = 1000;
                break;
            default:
                // An unknown type returns before any filter is installed, so the field has no
                // length limit.
                return;
        }
        // LengthFilter receives the label and the maximum, for example "简介" and 1000 for the
        // introduction.
        InputFilter[] filters = {new LengthFilter(hintStr, length)};
        etContent.setFilters(filters);

    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        ImageView backView = findViewById(R.id.iv_toolbar_back);
        TextView titleView = findViewById(R.id.tv_toolbar_title);
        TextView actionView = findViewById(R.id.tv_toolbar_action);
        // The title stays empty for an unknown type.
        String title = "";
        switch (mType) {
            case TYPE_REALNAME:
                title = "姓名";
                break;
            case TYPE_NICKNAME:
                title = "昵称";
                break;
            case TYPE_SIGNATURE:
                title = "个人签名";
                break;
            case TYPE_CALL:
                title = "称谓";
                break;
            case TYPE_WEIXIN:
                title = "微信号";
                break;
            case TYPE_DETAIL_ADDRESS:
                title = "详细地址";
                break;
            case TYPE_BURY_ADDRESS:
                title = "埋葬地";
                break;
            case TYPE_TRANSFER:
                title = "移交密码";
                break;
            case TYPE_ABSTRACTX:
                title = "简介";
                break;
        }
        // The back arrow and the confirm text share mClick, which tells them apart by view id.
        backView.setOnClickListener(mClick);
        titleView.setText(title);
        actionView.setText("确定");
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(mClick);
    }

    private void doReturnData() {
        String content = etContent.getText().toString();
        // Empty input is accepted only for nickname and real name, so those can be cleared; for
        // example, an empty signature only shows the "please enter content" toast and sends
        // nothing.
        if (!TextUtils.isEmpty(content) || TYPE_NICKNAME.equals(mType) || TYPE_REALNAME.equals(mType)) {
            // Without a family id, the text is returned to the caller as-is and this screen
            // closes.
            if (TextUtils.isEmpty(mFamilyId)) {
                Intent intent = new Intent();
                intent.putExtra(RETURN_DATA, content);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                doUpdateInfo(content);
            }
        } else {
            ToastMaster.toast("请输入内容");
        }
    }

    /**
     * 提交更改的内容
     *
     * @param content
     */
    private void doUpdateInfo(String content) {
        // The observable stays null for a type matched by no case, and then nothing is submitted
        // and no progress dialog appears.
        Observable<ServiceResult> observable = null;
        // Every endpoint takes the stored access token, the family id and the new text.
        String token = PrefUtils.getAccessToken();
        switch (mType) {
            case TYPE_REALNAME:
                observable = ServiceClient.getService().doUpdateRealname(token, mFamilyId, content);
                break;
            case TYPE_NICKNAME:
                content = TextUtils.isEmpty(content) ? "" : content;
                observable = ServiceClient.getService().doUpdateNickname(token, mFamilyId, content);
                break;
            case TYPE_SIGNATURE:
                observable = ServiceClient.getService().doUpdateSignature(token, mFamilyId, content);
                break;
            case TYPE_CALL:
                observable = ServiceClient.getService().doUpdateCall(token, mFamilyId, content);
                break;
            case TYPE_WEIXIN:
                observable = ServiceClient.getService().doUpdateWeixin(token, mFamilyId, content);
                break;
            case TYPE_DETAIL_ADDRESS:
                observable = ServiceClient.getService().doUpdateDetailAddress(token, mFamilyId, content);
                break;
            case TYPE_BURY_ADDRESS:
                observable = ServiceClient.getService().doUpdateBuryAddress(token, mFamilyId, content);
                break;
            case TYPE_TRANSFER:
                observable = ServiceClient.getService().doUpdateTransfer(token, mFamilyId, content);
                break;
            case TYPE_ABSTRACTX:
                observable = ServiceClient.getService().doUpdateAbstractx(token, mFamilyId, content);
                break;
        }
        if (observable != null) {
            showProgress("提交中...");
            // A copy is needed because content may be reassigned in the switch, which stops it
            // being effectively final, so the anonymous observer can't capture it.
            String finalContent = content;
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            ToastMaster.toast("修改成功");
                            hideProgress();
                            // The result is set before finish so the caller receives RESULT_OK
                            // with the submitted text.
                            Intent intent = new Intent();
                            intent.putExtra(RETURN_DATA, finalContent);
                            setResult(RESULT_OK, intent);

                            // getUserInfo only starts an asynchronous request; the catch covers
                            // exceptions thrown while building the request, not failures of the
                            // request itself.
                            try {
                                getUserInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The activity finishes without waiting for the user-info refresh,
                            // whose callbacks run later.
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure, the screen stays open with the text intact, so the user
                            // can retry after reading the toast.
                            super.onError(msg);
                            ToastMaster.toast(msg);
                            hideProgress();
                        }
                    });
        }
    }

    /**
     * Fetches the current user's info with the token and the fixed argument 1, hands it to
     * updateLocalUserInfo, and stores its transfer code in preferences under "pwd".
     */
    private void getUserInfo() {
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .getUserInfo(token, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo userInfo = result.getData();
                        updateLocalUserInfo(userInfo);
                        // This keeps the stored "pwd" value in step with the server's transfer
                        // code, which may have just been changed through TYPE_TRANSFER.
                        PrefUtils.put("pwd", userInfo.getTransfer_code());
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }
                });
    }

    /**
     * The layout must contain the ids looked up in initView and initToolbar.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_add_things;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    // The back arrow sets no result here before leaving.
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:
                    // Confirm runs the check and either returns the text or submits it, as
                    // doReturnData decides.
                    doReturnData();
                    break;
            }
        }
    };

}
