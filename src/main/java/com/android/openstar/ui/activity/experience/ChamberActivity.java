/*
 * Shows one family member's private chamber as a set of entry icons, each of which opens a
 * sub-screen for that chamber. show packs the family id, title and owner id into the intent, and
 * initData reads them back and requests camera, audio and storage permissions. initView compares
 * the logged-in member id with the family id to choose between the owner view and the visitor
 * view. Counts come from getChamberList, which runs on every onStart and again when a sub-screen
 * opened with REQUEST_CODE_CHAMBER returns RESULT_OK. The last loaded ChamberInfo is kept so the
 * public-time screen can receive its current date.
 */
package com.android.openstar.ui.activity.experience;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.imageloader.RoundImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 密室页面
 */
public class ChamberActivity extends BaseActivity {
    /**
     * Extra keys shared by show and initData; a key changed in one place must change in the other.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_OWNER_ID = "key_owner_id";
    private String mFamilyId;
    private String mOwnerId;
    private String mTitle;
    private RoundImageView ivChamberTransfer;//密传
    private RoundImageView ivChamberAlbum;//相册
    private RoundImageView ivChamberVideo;//视频
    private RoundImageView ivChamberFile;//文件
    private RoundImageView ivChamberDiary;//日记
    private TextView tvChamberTransfer;//密传数
    private TextView tvChamberAlbum;//相册
    private TextView tvChamberVideo;//视频
    private TextView tvChamberDiary;//日记数
    private TextView tvTime;
    /**
     * Null until the first load succeeds. It is set back to null when the server returns no data,
     * because the response is assigned before the null check.
     */
    private ChamberInfo chamberInfo;//密室相关信息
    /**
     * Request code given to the biography, album and diary screens; onActivityResult reloads only
     * for this code.
     */
    private static final int REQUEST_CODE_CHAMBER = 100;

    /**
     * Family id, title and owner id are forwarded unchanged, and the owner id is passed on again
     * to each sub-screen.
     */
    public static void show(Context context, String familyId, String title, String ownerId){
        Intent intent = new Intent();
        intent.setClass(context, ChamberActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mOwnerId = getIntent().getStringExtra(KEY_OWNER_ID);
        // The requested permissions depend on the SDK level. From API 33 the image and video read
        // permissions replace the single external-storage read permission.
        final ArrayList<String> permissionsList = new ArrayList<>();
        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.RECORD_AUDIO);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 33) {
            permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The rationale handed to PermissionsHelper is just the camera description string.
        StringBuffer showString = new StringBuffer();
        showString.append(getString(R.string.str_camera_description));
        PermissionsHelper.requestPermissions(
            this, permissionsList, showString.toString(),
            new PermissionsHelper.OnPermissionsResult() {
                @Override
                public void allPermissionGranted() {
                }

                @Override
                public void cancelToSettings() {
                }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here refreshes the counts each time the screen becomes visible again, not only
        // on first launch.
        getChamberList();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTime = (TextView) findViewById(R.id.tv_toolbar_action);
        ivChamberTransfer = (RoundImageView) findViewById(R.id.iv_chamber_transfer);
        ivChamberAlbum = (RoundImageView) findViewById(R.id.iv_chamber_album);
        ivChamberVideo = (RoundImageView) findViewById(R.id.iv_chamber_video);
        ivChamberFile = (RoundImageView) findViewById(R.id.iv_chamber_file);
        ivChamberDiary = (RoundImageView) findViewById(R.id.iv_chamber_diary);
        tvChamberTransfer = (TextView) findViewById(R.id.tv_chamber_transfer);
        tvChamberAlbum = (TextView) findViewById(R.id.tv_chamber_album);
        tvChamberVideo = (TextView) findViewById(R.id.tv_chamber_video);
        tvChamberDiary = (TextView) findViewById(R.id.tv_chamber_diary);
        // equals is called on member_id, so it must be non-null, and mFamilyId must already have
        // been read from the intent. A match means the viewer owns this chamber: the title is
        // plain 密室 and the public-time action is shown. Otherwise, with mTitle "A", the title
        // becomes "A的密室" and the action is hidden.
        String member_id = PrefUtils.getMemberId();
        if(member_id.equals(mFamilyId)){
            tvToolbarTitle.setText("密室");
        }else {
            tvToolbarTitle.setText(mTitle+"的密室");
        }
        tvToolbarTitle.setVisibility(View.VISIBLE);
        tvTime.setText("公开时间");
        tvTime.setVisibility(member_id.equals(mFamilyId)?View.VISIBLE:View.GONE);
        tvTime.setOnClickListener(mClick);
        ivToolbarBack.setOnClickListener(mClick);
        ivChamberDiary.setOnClickListener(mClick);
        ivChamberVideo.setOnClickListener(mClick);
        ivChamberAlbum.setOnClickListener(mClick);
        ivChamberTransfer.setOnClickListener(mClick);
        ivChamberFile.setOnClickListener(mClick);
    }

    /**
     * One listener serves every clickable view and dispatches on the view id. Album, video and
     * file all open ChamberAlbumActivity and are told apart by type codes 1, 2 and 3 plus a
     * display title.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    /* 返回 */
                    finish();
                    break;
                case R.id.tv_toolbar_action://公开时间
                    // chamberInfo is still null if no load has succeeded, and in that case a null
                    // public date is passed.
                    ChamberPublicTimeActivity.show(ChamberActivity.this, true, mFamilyId, mOwnerId, chamberInfo==null?null:chamberInfo.getPublic_date());
                    break;
                case R.id.iv_chamber_transfer: {//密传
                    ChamberBiographyActivity.show(ChamberActivity.this, REQUEST_CODE_CHAMBER, mFamilyId, mOwnerId);
                    break;
                }
                case R.id.iv_chamber_album: {//相册
                    ChamberAlbumActivity.show(ChamberActivity.this, REQUEST_CODE_CHAMBER, 1, mFamilyId, "相册", mOwnerId);
                    break;
                }
                case R.id.iv_chamber_video:{//视频
                    ChamberAlbumActivity.show(ChamberActivity.this, REQUEST_CODE_CHAMBER, 2, mFamilyId, "视频", mOwnerId);
                    break;
                }
                case R.id.iv_chamber_file:{//文件
                    ChamberAlbumActivity.show(ChamberActivity.this, REQUEST_CODE_CHAMBER, 3, mFamilyId, "文件", mOwnerId);
                    break;
                }
                case R.id.iv_chamber_diary:{//日记
                    ChamberDiaryActivity.show(ChamberActivity.this, REQUEST_CODE_CHAMBER, mFamilyId, mOwnerId);
                    break;
                }
            }
        }
    };

    /**
     * Fetches chamber counts with the stored access token. The network call runs on the io
     * scheduler and the result is delivered on the main thread, so views can be updated directly.
     */
    private void getChamberList(){
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
            .getChamberInfo(accessToken, mFamilyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MyObserver<ServiceResult<ChamberInfo>>() {
                @Override
                public void onSuccess(ServiceResult<ChamberInfo> result) {
                    // With a tantra count of 3 and a diary count of 5, the labels read "密传  (3)"
                    // and "日记  (5)". The album and video labels get fixed text with no count.
                    chamberInfo = result.getData();
                    if(chamberInfo!=null){
                        String transfer = "密传  (" + chamberInfo.getTantraCount()+")";
                        String diary = "日记  ("+chamberInfo.getDiaryCount()+")";
                        tvChamberTransfer.setText(transfer);
                        tvChamberAlbum.setText("相册");
                        tvChamberVideo.setText("视频");
                        tvChamberDiary.setText(diary);
                    }else {
                        // Missing data goes through the same error path, which shows the message
                        // as a toast. hideProgress then runs again below, so progress is hidden on
                        // both branches.
                        onError("ChamberInfo is null");
                    }
                    hideProgress();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    ToastMaster.toast(msg);
                    hideProgress();
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; a cancelled sub-screen leaves the counts
        // as they are until the next onStart.
        if(Activity.RESULT_OK==resultCode && REQUEST_CODE_CHAMBER==requestCode){
            getChamberList();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber;
    }
}
