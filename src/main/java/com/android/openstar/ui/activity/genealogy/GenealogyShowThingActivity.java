/*
 * Shows one read-only text value for a person field (real name, form of address, nickname,
 * signature or introduction) under a toolbar titled after that field. Callers launch it through
 * show with a type constant and a value. initData copies the extras into fields, and initView and
 * initToolbar then switch on mType. initData must therefore run first: a switch on a null String
 * throws a NullPointerException. Both toolbar buttons simply go back.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

public class GenealogyShowThingActivity extends BaseActivity {

    public final static String RETURN_DATA = "return_data";
    /** type :
     * 姓名，
     * 昵称，
     * 称谓，
     * 个人签名，
     * 简介
     */

    public final static String TYPE_REALNAME   = "type_realname";
    /**
     * The type constants choose the toolbar title; a value matching none of them leaves the title
     * empty.
     */
    public final static String TYPE_CALL       = "type_call";
    public final static String TYPE_NICKNAME   = "type_nickname";
    public final static String TYPE_SIGNATURE  = "type_signature";
    public final static String TYPE_ABSTRACTX  = "type_abstractx";
    /**
     * The extra keys are private, so only show fills them.
     */
    private final static String KEY_FAMILY_ID    = "key_family_id";
    private final static String KEY_TYPE         = "key_type";
    private final static String KEY_DEFAULT_VALUE = "key_default_value";
    private String mFamilyId;
    private String mType;
    private String mDefaultValue;
    private TextView vContent;

    /**
     * When a fragment is given, the screen is launched through it, so the result arrives in that
     * fragment's onActivityResult; otherwise it arrives in the activity's.
     */
    public static void show(Activity context, Fragment fragment, int requestCode, String familyId, String type, String defaultValue) {
        Intent intent = new Intent();
        intent.setClass(context, GenealogyShowThingActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_DEFAULT_VALUE, defaultValue);
        if (fragment!=null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Convenience overload for callers without a fragment.
     */
    public static void show(Activity context, int requestCode, String familyId, String type, String defaultValue) {
        show(context,null, requestCode, familyId, type, defaultValue);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_show_things;
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId     = getIntent().getStringExtra(KEY_FAMILY_ID);
        mType         = getIntent().getStringExtra(KEY_TYPE);
        mDefaultValue = getIntent().getStringExtra(KEY_DEFAULT_VALUE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        vContent = findViewById(R.id.v_genealogy_set);
        // The passed value is shown as-is; a null extra leaves the view empty.
        vContent.setText(mDefaultValue);
        // Every branch is empty, so the content is shown the same way for every type.
        switch (mType) {
            case TYPE_REALNAME     :  //姓名
                break;
            case TYPE_CALL         :  //称谓
                break;
            case TYPE_NICKNAME     : //昵称
                break;
            case TYPE_SIGNATURE    : //个人签名
                break;
            case TYPE_ABSTRACTX    : //简介
                break;

        }
    }

    private void initToolbar() {
        ImageView vBack = findViewById(R.id.iv_toolbar_back);
        TextView vTitle = findViewById(R.id.tv_toolbar_title);
        TextView vAction = findViewById(R.id.tv_toolbar_action);

        String title = "";
        switch (mType) {
            case TYPE_REALNAME:
                title = "姓名";
                break;
            case TYPE_CALL:
                title = "称谓";
                break;
            case TYPE_NICKNAME:
                title = "昵称";
                break;
            case TYPE_SIGNATURE:
                title = "个人签名";
                break;
            case TYPE_ABSTRACTX:
                title = "简介";
                break;
        }
        vBack.setOnClickListener(mClick);
        vTitle.setText(title);
        vAction.setText("确定");
        // The confirm action gets its text and listener but stays invisible, so only the back
        // arrow can be tapped.
        vAction.setVisibility(View.INVISIBLE);
        vAction.setOnClickListener(mClick);
    }

    /**
     * Neither button calls setResult here before going back.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_toolbar_action:
                case R.id.iv_toolbar_back:
                    onBackPressed();
            }
        }
    };
}
