/*
 * Lets the user edit a genealogy's name, chief editor, compile date and address, and saves each
 * change to the server as soon as it is accepted. The static show method copies the incoming
 * values into static fields before it starts the screen, and initView reads them from there. Name,
 * editor and address edits come back from EditTextActivity through onActivityResult. Date edits
 * come from the text dialog or from the date picker listener. Each accepted edit writes into the
 * shared EditGenealogyActivity.genealogyDetail, refreshes the label and calls updateGenealogy,
 * which sends every field of that shared object, so genealogyDetail must already be set.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.openstar.EditTextActivity;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.DatePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Function: 编辑设置
 */
public class GenealogySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so these values outlive any one instance; edits overwrite them so that reopening an
     * editor starts from the latest value.
     */
    public static String name, editor, date;

    public static String address;
    /**
     * Request code that show starts this screen with, so the caller can recognise this screen's
     * result.
     */
    public static int REQUEST_CODE_SETTING = 4332;
    TextView tvName, tvEditor, tvDate, tvAddress;
    /**
     * Request codes that tell onActivityResult which EditTextActivity launch has returned.
     */
    int REQUEST_CODE_NAME = 1000;
    int REQUEST_CODE_EDITOR = 1001;
    int REQUEST_CODE_ADDRESS = 1002;
    private DatePickerDialog pvTime;

    public static void show(Activity mActivity, String genealogyName, String genealogyEditor, String genealogyDate, String genealogyAddress) {
        name = genealogyName;
        editor = genealogyEditor;
        date = genealogyDate;
        // Keeps only the first 10 characters of a longer value, so a 19-character timestamp
        // becomes its 10-character date part; shorter values and null pass through unchanged.
        if (date != null && date.length() > 10) {
            date = date.substring(0, 10);
        }

        address = genealogyAddress;
        Intent intent = new Intent();
        intent.setClass(mActivity, GenealogySettingActivity.class);
        // Started for a result so that the RESULT_OK set in updateGenealogy reaches the caller.
        mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvName = findViewById(R.id.tv_genealogy_name);
        tvEditor = findViewById(R.id.tv_genealogy_editor);
        tvDate = findViewById(R.id.tv_genealogy_date);
        tvAddress = findViewById(R.id.tv_genealogy_address);
        findViewById(R.id.ll_genealogy_name).setOnClickListener(this);
        findViewById(R.id.ll_genealogy_editor).setOnClickListener(this);
        findViewById(R.id.ll_genealogy_edit_date).setOnClickListener(this);
        findViewById(R.id.ll_genealogy_address).setOnClickListener(this);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("册谱设置");
        tvName.setText(name);
        tvEditor.setText(editor);
        tvAddress.setText(address);
        tvDate.setText(date);
        // Builds the date picker once the labels exist, because its listener writes to tvDate.
        initPtTime();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_genealogy_name://家谱名字
                // Passes the current value as the initial text together with the request code that
                // onActivityResult matches on.
                EditTextActivity.show(GenealogySettingActivity.this, "家谱名字", name, REQUEST_CODE_NAME);
                break;
            case R.id.ll_genealogy_editor://主编
                EditTextActivity.show(GenealogySettingActivity.this, "主编", editor, REQUEST_CODE_EDITOR);
                break;
            case R.id.ll_genealogy_edit_date://编谱日期
                showEditDateDialog();
                break;
            case R.id.ll_genealogy_address://地址
                EditTextActivity.show(GenealogySettingActivity.this, "编谱地址", address, REQUEST_CODE_ADDRESS);
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Shows a plain text-entry dialog prefilled with the current date. It cannot be dismissed from
     * outside, so only the buttons close it. On confirm the text is stored and saved exactly as
     * typed, with no format check.
     */
    private void showEditDateDialog() {
        final EditText editText = new EditText(this);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("编谱日期");
        inputDialog.setView(editText);
        inputDialog.setCancelable(false);
        editText.setText(date);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText.getText() == null) {
                            date = "";
                        } else {
                            date = editText.getText().toString();
                        }
                        // Written into the shared detail before updateGenealogy, because the
                        // request reads every field from that object rather than from the static
                        // fields.
                        EditGenealogyActivity.genealogyDetail.setView_date(date);
                        updateGenealogy();
                        tvDate.setText(date);
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        inputDialog.show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results count. A null or empty value is ignored, so these three fields cannot be
        // cleared through this path.
        if (resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra(EditTextActivity.KEY_VALUE);
            if (value != null && !value.equals("")) {

                if (REQUEST_CODE_NAME == requestCode) {
                    EditGenealogyActivity.genealogyDetail.setTitle(value);
                    name = value;
                    tvName.setText(value);
                    updateGenealogy();
                } else if (REQUEST_CODE_EDITOR == requestCode) {
                    EditGenealogyActivity.genealogyDetail.setEditor(value);
                    editor = value;
                    tvEditor.setText(value);
                    updateGenealogy();
                } else if (REQUEST_CODE_ADDRESS == requestCode) {
                    EditGenealogyActivity.genealogyDetail.setAddress(value);
                    address = value;
                    tvAddress.setText(value);
                    updateGenealogy();
                }
            }
        }
    }


    /**
     * Marks the result OK before the request is sent, so the caller is told of a change even if
     * saving fails. It sends all eleven fields of genealogyDetail, not just the edited one, and
     * hides the progress on both success and error.
     */
    private void updateGenealogy() {
        setResult(Activity.RESULT_OK);
        showProgress("保存中...");
        ServiceClient.getService().
                updateGenealogy(PrefUtils.getAccessToken(), EditGenealogyActivity.genealogyDetail.getTitle(),
                        EditGenealogyActivity.genealogyDetail.getEditor(), EditGenealogyActivity.genealogyDetail.getView_date(),
                        EditGenealogyActivity.genealogyDetail.getAddress(), EditGenealogyActivity.genealogyDetail.getDetails(),
                        EditGenealogyActivity.genealogyDetail.getPreface(), EditGenealogyActivity.genealogyDetail.getSource()
                        , EditGenealogyActivity.genealogyDetail.getPrecepts(), EditGenealogyActivity.genealogyDetail.getBiography(),
                        EditGenealogyActivity.genealogyDetail.getMemorabilia(), EditGenealogyActivity.genealogyDetail.getPostscript())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // Shows the error text without rolling back the local change to
                        // genealogyDetail or the label.
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });

    }

    private void initPtTime() {
        pvTime = new DatePickerDialog(this);
        pvTime.setAdShow(false);
        // The picked value goes through the same write, save and label-refresh steps as the dialog
        // path.
        pvTime.setListener(date -> {
            EditGenealogyActivity.genealogyDetail.setView_date(date);
            updateGenealogy();
            tvDate.setText(date);
        });
    }

}
