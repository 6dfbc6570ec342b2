/*
 * Lets the user type a message and posts it to the server, closing with RESULT_OK once it is
 * saved. show packs an id, a create type and a member id into the intent, and initData reads them
 * back into fields. The save action passes those fields unchanged to createMessages along with the
 * stored access token and the typed text. Empty text is rejected with a toast before any request
 * is made. A failed request leaves the screen open with the text still in place, so the user can
 * press save again.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChamberMessageAddActivity extends BaseActivity {
    /**
     * Extra keys shared by show and initData; both sides must use the same constants or the fields
     * read back as null.
     */
    private static final String KEY_ID = "key_id";
    private static final String KEY_CREATE_TYPE = "key_create_type";

    private static final String KEY_MEMBER_ID = "key_member_id";
    private String mId;
    private String mCreateType;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_message_add;
    }

    @Override
    protected void initData() {
        super.initData();
        mId = getIntent().getStringExtra(KEY_ID);
        mCreateType = getIntent().getStringExtra(KEY_CREATE_TYPE);
        // memberId is declared further down the class. It may be null if the caller passed none,
        // and it is forwarded as is.
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);


    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("留言");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText("保存");

        ImageView imageView = findViewById(R.id.iv_toolbar_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sets no result, so the caller sees the default cancelled result and
                // does not refresh.
                finish();
            }
        });
        EditText editText = findViewById(R.id.et_chamber_messages_add);

        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty string is rejected. Text made only of spaces, such as "
                // ", passes the check and is sent.
                if (!editText.getText().toString().equals("")) {
                    showProgress("提交中...");

                    String access_token = PrefUtils.getAccessToken();
                    String content = editText.getText().toString();

                    ServiceClient.getService()
                            .createMessages(access_token, mId, content, mCreateType,memberId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<ServiceResult>() {
                                @Override
                                public void onSuccess(ServiceResult result) {
                                    hideProgress();
                                    // RESULT_OK carries no data, so it only tells the caller that
                                    // a message was saved and its list can be reloaded.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    ToastMaster.toast(msg);
                                    hideProgress();
                                }
                            });
                }else {
                    ToastMaster.toast("请输入内容");
                }
            }
        });
    }

    private String memberId;

    /**
     * code is the request code returned to the caller. id, create_type and memberId are stored as
     * extras and later sent with the message.
     */
    public static void show(Activity activity, int code, String id, String create_type,String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberMessageAddActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_CREATE_TYPE, create_type);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivityForResult(intent, code);
    }
}
