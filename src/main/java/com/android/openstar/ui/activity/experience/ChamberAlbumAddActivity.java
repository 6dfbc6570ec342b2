/*
 * Lets the user name and create a new album for a given family member, and returns RESULT_OK to
 * the launching screen on success. show starts it for result with the member id, which initData
 * stores. The toolbar's save action checks that the name is non-empty and then calls
 * doCreateAlbum. If the server rejects the request with its out-of-space message, a dialog offers
 * to open the purchase screen in place of a plain toast.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 添加相册页面
 */
public class ChamberAlbumAddActivity extends BaseActivity {
    private EditText mSaveAlbum;
    private static final String KEY_FAMILY_ID = "key_family_id";
    private String memberId;

    /**
     * Started for result so the caller can reload when this screen finishes with RESULT_OK; the id
     * travels under KEY_FAMILY_ID.
     */
    public static void show(Activity activity, int requestCode, String memberId){
        Intent intent = new Intent();
        intent.setClass(activity, ChamberAlbumAddActivity.class);
        intent.putExtra(KEY_FAMILY_ID, memberId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void initData() {
        super.initData();
        memberId = getIntent().getStringExtra(KEY_FAMILY_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tvToolbarAction = (TextView) findViewById(R.id.tv_toolbar_action);
        mSaveAlbum = (EditText) findViewById(R.id.et_album_add);
        tvToolbarTitle.setText("添加相册");
        tvToolbarAction.setText("保存");
        tvToolbarAction.setVisibility(View.VISIBLE);
        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarAction.setOnClickListener(mClick);
        mSaveAlbum.setOnClickListener(mClick);
    }

    /**
     * Returning after the empty-name toast skips doCreateAlbum. A name made only of spaces is not
     * empty and still goes through.
     */
    public View.OnClickListener mClick = (v)->{
        switch (v.getId()){
            case R.id.iv_toolbar_back:{//返回
                finish();
                break;
            }
            case R.id.tv_toolbar_action://保存
                if(TextUtils.isEmpty(mSaveAlbum.getText().toString())){
                    ToastMaster.toast("相册名称不能为空");
                    return;
                }
                doCreateAlbum();
                break;
            case R.id.et_album_add://编辑
                // Tapping the field makes its cursor visible again.
                mSaveAlbum.setCursorVisible(true);
                break;
        }
    };

    /**
     * 显示购买的dialog
     */
    private void showBuyTipsDialog() {
        // The open-star id is read when the dialog is built and then handed to the purchase
        // screen.
        final String openStarId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent(getString(R.string.dialog_buy_star_content));
        dialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        dialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        // Every button click dismisses the dialog, and only the confirm button also opens
        // MineBuyActivity.
        dialog.setClick(view -> {
            switch (view.getId()) {
                case R.id.tv_confirm://购买
                    MineBuyActivity.show(this,openStarId, true);
                    break;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void doCreateAlbum(){
        // Progress is shown before the request and hidden on both the success path and the error
        // path.
        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        // The name is read from the field again here, so it is the text at the moment save was
        // tapped.
        String albumName = mSaveAlbum.getText().toString();
        ServiceClient.getService()
            .createAlbum(accessToken, albumName, memberId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MyObserver<ServiceResult>() {
                @Override
                public void onSuccess(ServiceResult result) {
                    hideProgress();
                    ToastMaster.toast("保存成功");
                    // Setting RESULT_OK before finish lets the launching screen's onActivityResult
                    // refresh its data.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    // The match is on the exact server message text. Any other wording, even a
                    // slightly different out-of-space message, falls back to a toast.
                    if("剩余空间不足，请购买更多空间".equals(msg)){//需要购买弹出提示
                        showBuyTipsDialog();
                    }else{
                        ToastMaster.toast(msg);
                    }
                    hideProgress();
                }
            });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_album_add;
    }
}
