/*
 * Lets the user compose and submit one of four kinds of post: a public entry (text with up to nine
 * photos or one video), a private photo album, a private video, or a diary with photos. The
 * container view that is currently visible decides which kind is being edited, and the same
 * visibility checks route list clicks and the upload chain. Saving runs a chain of callbacks:
 * doUploadPhotos uploads each local file in turn and stores the returned URL on its UploadInfo,
 * then hands off to createExperience, doUploadAlbumPhotos or createDiary. A video goes through
 * doCompressVideo, doUploadVideo (the cover), showUploadVideoDialog (the file), then createVideo
 * or createExperience. Picked media arrive through PictureSelector callbacks or onActivityResult,
 * and compressed copies and frame grabs are written under mTempPath, which onDestroy empties.
 */
package com.android.openstar.ui.activity.experience;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.app.GlideEngine;
import com.android.openstar.app.ImagePreviewEngine;
import com.android.openstar.config.Constants;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.AlbumInfo;
import com.android.openstar.model.MapLocationItem;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.location.NearByBuildingSelectActivity;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.adapter.PhotoListAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.ui.dialog.UploadDialog;
import com.android.openstar.utils.CameraActivity;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.listeners.OnClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 新增主题/心得
 */
public class CreateExperienceActivity extends BaseActivity {
    /**
     * Intent extra keys: show writes them and initData reads them back.
     */
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final String KEY_IS_OTHER_FAMILY = "key_is_other_family";
    /**
     * Request codes. onActivityResult compares REQUEST_CODE_TAKE_VIDEO against these, and also
     * handles the literal codes 200 and 120.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 101;
    private static final int REQUEST_CODE_SELECT_VIDEO_AND_IMAGE = 102;
    private static final int REQUEST_CODE_TAKE_VIDEO = 103;
    private static final int REQUEST_CODE_SELECT_LOCATION = 104;
    /**
     * Owner id passed unchanged to every create and save call on the service.
     */
    private String mMemberId;
    /**
     * When true, initView hides the public tab header.
     */
    private Boolean mIsOtherFamily = false;
    private RelativeLayout rlPublicContainer;
    private RelativeLayout rlPrivatePhotoContainer;
    private RelativeLayout rlVideoContainer;
    private RelativeLayout rlDiaryContainer;
    //公开
    private EditText etPublicContent;
    private RecyclerView rvPublicPhotoList;
    private PhotoListAdapter mPublicPhotoAdapter;
    /**
     * Backs mPublicPhotoAdapter. Each entry holds a local path and, once uploaded, a URL. When a
     * video is attached, the list holds only the video's cover frame and the adapter is capped at
     * one item.
     */
    private List<UploadInfo> mPublicPhotoList;
    private ItemTouchHelper mPublicItemTouchHelper;
    //私密照片
    private RecyclerView rvPrivatePhotoList;
    /**
     * Selection handed back to PictureSelector through setSelectedData, so reopening the private
     * gallery shows earlier picks as selected. It is filled from the same result as
     * mPrivatePhotoList and trimmed at the same index on delete, which keeps the two lists
     * aligned.
     */
    private ArrayList<LocalMedia> privateImageList = new ArrayList<>();
    private PhotoListAdapter mPirvatePhotoAdapter;
    /**
     * Private album photos, capped at 30. Each item can carry a comment set through
     * showSetPhotoDescriptionDialog, and doUploadAlbumPhotos serializes the whole list, comments
     * included, to JSON.
     */
    private List<UploadInfo> mPrivatePhotoList;
    private ItemTouchHelper mPirvateItemTouchHelper;
    //主题日记(我的日记)
    private EditText etDiaryTitle;
    private EditText etDiaryContent;
    private RecyclerView rvDiaryPhotoList;
    private PhotoListAdapter mDiaryPhotoAdapter;
    /**
     * Diary photos, capped at 30. createDiary sends their uploaded URLs as a single comma-joined
     * string.
     */
    private List<UploadInfo> mDiaryPhotoList;
    private ItemTouchHelper mDiaryItemTouchHelper;
    //视频
    private EditText etVideoDescription;
    private ImageView ivVideoCover;
    private ImageView ivVideoCoverDelete;
    private LinearLayout llPrivateResource;
    private RelativeLayout rlPhoto;
    private TextView tvPhoto;
    private View vPhotoBottom;
    private RelativeLayout rlVideo;
    private TextView tvVideo;
    private View vVideoBottom;
    private RelativeLayout rlDiary;
    private TextView tvDiary;
    private View vDiaryBottom;

    /**
     * Cover URL, duration in seconds and source file of the pending video. doUploadVideo sets them
     * after a successful cover upload. The save button in the video tab needs all three, and
     * clearVideo resets them to empty and null.
     */
    private String mVideoCoverUrl;
    private String mVideoDuration;
    private File mVideoFile;
    /**
     * True once a video is attached to the public entry. It sends the public save through
     * doCompressVideo instead of doUploadPhotos and makes switchPublicOrPrivate cap the public
     * list at one item.
     */
    private Boolean hadSelectedVideo = false;
    private TextView tvPublic;
    private TextView tvPrivate;
    private RelativeLayout rl_location;
    private TextView tvLocation;
    /**
     * True while the public tab is selected; switchPublicOrPrivate keeps it in step. It decides
     * whether the add cell opens the mixed photo/video picker or the image gallery, and whether an
     * uploaded video finishes as a public entry or as a private video.
     */
    private Boolean isCreateExperience = true;
    /**
     * Directory under the app's external files dir that receives compressed images and video
     * frames. initData creates it and onDestroy empties it.
     */
    private String mTempPath;
    private String mVideoUrl;

    /**
     * Starts this screen for the given member. isOhterFamily hides the public tab header once the
     * screen opens.
     */
    public static void show(Activity activity, String memberId, Boolean isOhterFamily) {
        Intent intent = new Intent();
        intent.setClass(activity, CreateExperienceActivity.class);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        intent.putExtra(KEY_IS_OTHER_FAMILY, isOhterFamily);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();

        mMemberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mIsOtherFamily = getIntent().getBooleanExtra(KEY_IS_OTHER_FAMILY, false);
        mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        FileUtils.createdirectory(mTempPath);
        // No max size is set for the public adapter here. It keeps the adapter's default until
        // switchPublicOrPrivate, a video pick or a delete sets one.
        mPublicPhotoList = new ArrayList<>();
        mPublicPhotoAdapter = new PhotoListAdapter(this, mPublicPhotoList);
        mPublicPhotoAdapter.setListClick(mListClick);

        mPrivatePhotoList = new ArrayList<>();
        mPirvatePhotoAdapter = new PhotoListAdapter(this, mPrivatePhotoList);
        mPirvatePhotoAdapter.setListClick(mListClick);
        mPirvatePhotoAdapter.setMaxSize(30);
        mPirvatePhotoAdapter.setShowDesc(true);

        mDiaryPhotoList = new ArrayList<>();
        mDiaryPhotoAdapter = new PhotoListAdapter(this, mDiaryPhotoList);
        mDiaryPhotoAdapter.setListClick(mListClick);
        mDiaryPhotoAdapter.setMaxSize(30);
        // On API 33 and above READ_MEDIA_IMAGES and READ_MEDIA_VIDEO are requested; below that
        // READ_EXTERNAL_STORAGE is requested instead. Both result callbacks are empty, so the
        // outcome does not gate anything on this screen.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        PermissionsHelper.requestPermissions(this,
                permissions,
                new StringBuffer().append(getString(R.string.str_camera_description)).toString(),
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
    protected int getContentView() {
        return R.layout.activity_create_experience;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();
        //共享数据开启后屏蔽公开按钮
        if (mIsOtherFamily) {
            findViewById(R.id.ll_public_header).setVisibility(View.INVISIBLE);
        }
        tvPublic = (TextView) findViewById(R.id.tv_public);
        tvPrivate = (TextView) findViewById(R.id.tv_private);
        tvPublic.setTextColor(Color.WHITE);
        tvPublic.setSelected(true);
        tvPrivate.setTextColor(getResources().getColor(R.color.colorBlue));
        tvPrivate.setSelected(false);
        tvPrivate.setOnClickListener(mClick);
        tvPublic.setOnClickListener(mClick);
        llPrivateResource = (LinearLayout) findViewById(R.id.ll_private_resource);
        rlPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
        tvPhoto = (TextView) findViewById(R.id.tv_photo);
        vPhotoBottom = findViewById(R.id.v_photo_bottom);
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        // The photo and video sub-tab buttons are hidden, so of the three private sub-tab buttons
        // only rlDiary can be tapped.
        rlPhoto.setVisibility(View.GONE);
        rlVideo.setVisibility(View.GONE);
        vVideoBottom = findViewById(R.id.v_video_bottom);
        rlDiary = (RelativeLayout) findViewById(R.id.rl_diary);
        tvDiary = (TextView) findViewById(R.id.tv_diary);
        vDiaryBottom = findViewById(R.id.v_diary_bottom);
        rlPublicContainer = (RelativeLayout) findViewById(R.id.rl_public_container);
        rlPrivatePhotoContainer = (RelativeLayout) findViewById(R.id.rl_private_photo_container);
        rlVideoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);
        rlDiaryContainer = (RelativeLayout) findViewById(R.id.rl_diary_container);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_location.setOnClickListener(mClick);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        rlPhoto.setOnClickListener(mClick);
        rlVideo.setOnClickListener(mClick);
        rlDiary.setOnClickListener(mClick);


        etPublicContent = (EditText) findViewById(R.id.et_public_content);
        rvPublicPhotoList = (RecyclerView) findViewById(R.id.rv_public_photo_list);
        // Three-column grid with 10 by 10 spacing. The ItemTouchHelper uses the adapter's own
        // callback, so touch gestures on items are handled inside PhotoListAdapter and act on the
        // list whose order becomes the upload and JSON order.
        rvPublicPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPublicPhotoList.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        rvPublicPhotoList.setAdapter(mPublicPhotoAdapter);
        mPublicItemTouchHelper = new ItemTouchHelper(mPublicPhotoAdapter.getItemTouchHelperCallback());
        mPublicItemTouchHelper.attachToRecyclerView(rvPublicPhotoList);

        rvPrivatePhotoList = (RecyclerView) findViewById(R.id.rv_private_photo_list);
        rvPrivatePhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPrivatePhotoList.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        rvPrivatePhotoList.setAdapter(mPirvatePhotoAdapter);
        mPirvateItemTouchHelper = new ItemTouchHelper(mPirvatePhotoAdapter.getItemTouchHelperCallback());
        mPirvateItemTouchHelper.attachToRecyclerView(rvPrivatePhotoList);

        etVideoDescription = (EditText) findViewById(R.id.et_video_description);
        ivVideoCoverDelete = (ImageView) findViewById(R.id.iv_video_cover_delete);
        ivVideoCoverDelete.setOnClickListener(mClick);
        ivVideoCover = (ImageView) findViewById(R.id.iv_video_cover);
        ivVideoCover.setOnClickListener(mClick);

        etDiaryTitle = (EditText) findViewById(R.id.et_diary_title);
        etDiaryContent = (EditText) findViewById(R.id.et_diary_content);
        rvDiaryPhotoList = (RecyclerView) findViewById(R.id.rv_diary_photo_list);
        rvDiaryPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvDiaryPhotoList.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        rvDiaryPhotoList.setAdapter(mDiaryPhotoAdapter);
        mDiaryItemTouchHelper = new ItemTouchHelper(mDiaryPhotoAdapter.getItemTouchHelperCallback());
        mDiaryItemTouchHelper.attachToRecyclerView(rvDiaryPhotoList);
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvSave = (TextView) findViewById(R.id.tv_toolbar_save);
        ivBack.setOnClickListener(mClick);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(mClick);

    }

    /**
     * Swaps between the public editor and the private one. The private side always shows the
     * private photo container but does not repaint the sub-tab highlight that
     * switchPrivateResource last set.
     */
    private void switchPublicOrPrivate(boolean isPublic) {
        if (isPublic) {
            tvPublic.setTextColor(Color.WHITE);
            tvPublic.setSelected(true);
            tvPrivate.setTextColor(getResources().getColor(R.color.colorBlue));
            tvPrivate.setSelected(false);
            llPrivateResource.setVisibility(View.GONE);
            rlPublicContainer.setVisibility(View.VISIBLE);
            rlPrivatePhotoContainer.setVisibility(View.GONE);
            rlVideoContainer.setVisibility(View.GONE);
            rlDiaryContainer.setVisibility(View.GONE);
            isCreateExperience = true;
            // The public list holds one item (the cover frame) while a video is attached, and nine
            // otherwise.
            mPublicPhotoAdapter.setMaxSize(hadSelectedVideo ? 1 : 9);
        } else {
            tvPublic.setTextColor(getResources().getColor(R.color.colorBlue));
            tvPublic.setSelected(false);
            tvPrivate.setTextColor(Color.WHITE);
            tvPrivate.setSelected(true);
            llPrivateResource.setVisibility(View.VISIBLE);
            rlPublicContainer.setVisibility(View.GONE);
            rlPrivatePhotoContainer.setVisibility(View.VISIBLE);
            rlVideoContainer.setVisibility(View.GONE);
            rlDiaryContainer.setVisibility(View.GONE);
            isCreateExperience = false;
            // Leaving the public tab restores the public cap to 9 even when a video was attached;
            // returning to the public tab sets it back to 1 if hadSelectedVideo is still true.
            mPublicPhotoAdapter.setMaxSize(9);
        }
    }

    /**
     * 切换私密照片、视频及日记显示状态
     *
     * @param type
     */
    private void switchPrivateResource(int type) {
        // 0 selects photos, 1 selects video, and any other value selects the diary. Each branch
        // paints one tab blue with a blue underline, greys the other two with white underlines,
        // and shows only the matching container.
        if (type == 0) {
            tvPhoto.setTextColor(getResources().getColor(R.color.colorBlue));
            vPhotoBottom.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            tvVideo.setTextColor(getResources().getColor(R.color.material_grey_350));
            vVideoBottom.setBackgroundColor(getResources().getColor(R.color.white));
            tvDiary.setTextColor(getResources().getColor(R.color.material_grey_350));
            vDiaryBottom.setBackgroundColor(getResources().getColor(R.color.white));
            rlPublicContainer.setVisibility(View.GONE);
            rlPrivatePhotoContainer.setVisibility(View.VISIBLE);
            rlVideoContainer.setVisibility(View.GONE);
            rlDiaryContainer.setVisibility(View.GONE);
        } else if (type == 1) {
            tvPhoto.setTextColor(getResources().getColor(R.color.material_grey_350));
            vPhotoBottom.setBackgroundColor(getResources().getColor(R.color.white));
            tvVideo.setTextColor(getResources().getColor(R.color.colorBlue));
            vVideoBottom.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            tvDiary.setTextColor(getResources().getColor(R.color.material_grey_350));
            vDiaryBottom.setBackgroundColor(getResources().getColor(R.color.white));
            rlPublicContainer.setVisibility(View.GONE);
            rlPrivatePhotoContainer.setVisibility(View.GONE);
            rlVideoContainer.setVisibility(View.VISIBLE);
            rlDiaryContainer.setVisibility(View.GONE);
        } else {
            tvPhoto.setTextColor(getResources().getColor(R.color.material_grey_350));
            vPhotoBottom.setBackgroundColor(getResources().getColor(R.color.white));
            tvVideo.setTextColor(getResources().getColor(R.color.material_grey_350));
            vVideoBottom.setBackgroundColor(getResources().getColor(R.color.white));
            tvDiary.setTextColor(getResources().getColor(R.color.colorBlue));
            vDiaryBottom.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            rlPublicContainer.setVisibility(View.GONE);
            rlPrivatePhotoContainer.setVisibility(View.GONE);
            rlVideoContainer.setVisibility(View.GONE);
            rlDiaryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single click handler for the toolbar, the tabs, the location row and the video cover views,
     * dispatched on view id.
     */
    private View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                hideKeyboard();
                onBackPressed();
                break;
            case R.id.tv_toolbar_save:
                // The save target is chosen by whichever container is visible, checked in the
                // order public, private photos, video, diary.
                if (rlPublicContainer.getVisibility() == View.VISIBLE) {
                    // A public entry needs text or at least one item; either one alone is enough.
                    if (TextUtils.isEmpty(etPublicContent.getText().toString()) && mPublicPhotoList.size() == 0) {
                        ToastMaster.toast("发表内容不能为空");
                        return;
                    }
                    if (hadSelectedVideo) {
                        // With a video attached, mPublicPhotoList already holds its cover frame.
                        // doCompressVideo therefore skips its preview branch and goes straight to
                        // compressing and uploading the cover, then the video.
                        doCompressVideo(mVideoFile);
                    } else {
                        doUploadPhotos(mPublicPhotoList, 0);
                    }
                } else if (rlPrivatePhotoContainer.getVisibility() == View.VISIBLE) {
                    // An album save needs at least one photo.
                    if (mPrivatePhotoList.size() == 0) {
                        ToastMaster.toast("请选择图片");
                        return;
                    }
                    doUploadPhotos(mPrivatePhotoList, 0);
                } else if (rlVideoContainer.getVisibility() == View.VISIBLE) {
                    // All three values are only filled after doUploadVideo has uploaded the cover,
                    // so picking a video and then saving before that upload finishes is rejected
                    // here.
                    if (TextUtils.isEmpty(mVideoCoverUrl)
                            || TextUtils.isEmpty(mVideoDuration)
                            || mVideoFile == null) {
                        ToastMaster.toast("请选择视频");
                        return;
                    }
                    showUploadVideoDialog(mVideoCoverUrl, mVideoDuration, mVideoFile);
                } else if (rlDiaryContainer.getVisibility() == View.VISIBLE) {
                    // The diary has no emptiness check. With no photos, doUploadPhotos finds
                    // position 0 past the end and calls createDiary at once with only the title
                    // and content.
                    doUploadPhotos(mDiaryPhotoList, 0);
                }
                break;
            case R.id.tv_public:
                switchPublicOrPrivate(true);
                break;
            case R.id.tv_private:
                switchPublicOrPrivate(false);
                break;
            case R.id.rl_photo:
                switchPrivateResource(0);
                break;
            case R.id.rl_video:
                switchPrivateResource(1);
                break;
            case R.id.rl_diary:
                switchPrivateResource(2);
                break;
            case R.id.rl_location:
                checkPermissionAndShowNearByBuilding();
                break;
            case R.id.iv_video_cover_delete:
                // false keeps the typed video description; only createVideo passes true.
                clearVideo(false);
                break;
            case R.id.iv_video_cover:
                selectVideo();
                break;
            default:
                break;
        }
    };
    /**
     * clickType 1 deletes the item at position, 2 opens the description dialog (private photos
     * only), and any other value is a tap on a cell. Which list is acted on again follows the
     * visible container.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {

        @Override
        public void onTagClick(int clickType, int position) {
            // Defaults aim at the public list. They are overridden below only when a private photo
            // or diary cell is tapped.
            List<UploadInfo> targetList = mPublicPhotoList;
            int maxSize = 1;
            PhotoListAdapter photoListAdapter = mPublicPhotoAdapter;
            maxSize = mPublicPhotoAdapter.getMaxSize();
            if (rlPublicContainer.getVisibility() == View.VISIBLE) {
                // In the public list, a delete also clears hadSelectedVideo and restores the cap
                // of 9, because while a video is attached the only item is its cover.
                if (clickType == 1) {
                    mPublicPhotoList.remove(position);
                    hadSelectedVideo = false;
                    mPublicPhotoAdapter.setMaxSize(9);
                    mPublicPhotoAdapter.notifyDataSetChanged();
                    return;
                } else if (clickType == 0) {
                    showGetPhotoOrVideoDialog();
                    return;
                }
            } else if (rlPrivatePhotoContainer.getVisibility() == View.VISIBLE) {
                if (clickType == 1) {
                    mPrivatePhotoList.remove(position);
                    // Removed at the same index so the gallery's preselection keeps matching the
                    // visible private photos.
                    privateImageList.remove(position);
                    mPirvatePhotoAdapter.notifyDataSetChanged();
                    return;
                } else if (clickType == 2) {
                    showSetPhotoDescriptionDialog(position);
                    return;
                } else {
                    photoListAdapter = mPirvatePhotoAdapter;
                    maxSize = mPirvatePhotoAdapter.getMaxSize();
                    targetList = mPrivatePhotoList;
                }
            } else if (rlDiaryContainer.getVisibility() == View.VISIBLE) {
                if (clickType == 1) {
                    mDiaryPhotoList.remove(position);
                    privateImageList.remove(position);
                    mDiaryPhotoAdapter.notifyDataSetChanged();
                    return;
                } else {
                    photoListAdapter = mDiaryPhotoAdapter;
                    maxSize = mDiaryPhotoAdapter.getMaxSize();
                    targetList = mDiaryPhotoList;
                }
            }
            // A position inside the list is an existing photo and opens the preview. A position
            // equal to the size is the trailing add cell.
            if (position < targetList.size()) {
                //当前位置满足
                ArrayList<String> list = new ArrayList<>();
                // Local files are preferred. Items without a local path fall back to their remote
                // URL, so the preview list keeps the same order and indices as targetList.
                for (UploadInfo info : targetList) {
                    if (TextUtils.isEmpty(info.getPath())) {
                        //远程URL
                        list.add(info.getUrl());
                    } else {
                        //本地
                        list.add(info.getPath());
                    }
                }
                MNImageBrowser.with(CreateExperienceActivity.this)
                        .setCurrentPosition(position)
                        .setImageEngine(new ImagePreviewEngine())
                        .setImageList(list)
                        .setIndicatorHide(false)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(FragmentActivity activity, View view, int position, String url) {
                                MNImageBrowser.finishImageBrowser();
                            }
                        })
                        .setOnLongClickListener((activity, view, pos, url) -> {
                            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(activity);
                            dialog.setTitle("提示");
                            dialog.setContent("是否删除图片？");
                            dialog.setCancelText("取消");
                            dialog.setConfirmText("确定");
                            dialog.setClick(v -> {
                                if (v.getId() == R.id.tv_confirm) {
                                    list.remove(pos);
                                    if (isCreateExperience) {
                                        mPublicPhotoList.remove(pos);
                                        mPublicPhotoAdapter.notifyDataSetChanged();
                                    } else {
                                        if (rlPrivatePhotoContainer.getVisibility() == View.VISIBLE) {
                                            mPrivatePhotoList.remove(pos);
                                            mPirvatePhotoAdapter.notifyDataSetChanged();
                                        } else if (rlDiaryContainer.getVisibility() == View.VISIBLE) {
                                            mDiaryPhotoList.remove(pos);
                                            mDiaryPhotoAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                dialog.dismiss();
                            });
                            dialog.show();
                        })
                        .setFullScreenMode(true)
                        .setOpenPullDownGestureEffect(true)
                        .show(photoListAdapter.getImageView());
            } else {
                //当前位置没有图片(add按钮)
                if (isCreateExperience) {
                    showGetPhotoOrVideoDialog();
                } else {
                    PictureSelector.create(CreateExperienceActivity.this)
                            .openGallery(SelectMimeType.ofImage())
                            .isWithSelectVideoImage(false)
                            .setSelectedData(privateImageList)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setMaxSelectNum(9)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // The gallery result replaces the whole selection: the target
                                    // list is cleared and rebuilt. The rebuilt entries carry only
                                    // paths, so a later save uploads every one of them again.
                                    privateImageList.clear();
                                    privateImageList.addAll(result);
                                    List<UploadInfo> targetList = mPublicPhotoList;
                                    PhotoListAdapter photoListAdapter = mPublicPhotoAdapter;
                                    if (rlPrivatePhotoContainer.getVisibility() == View.VISIBLE) {
                                        targetList = mPrivatePhotoList;
                                        photoListAdapter = mPirvatePhotoAdapter;
                                    } else if (rlDiaryContainer.getVisibility() == View.VISIBLE) {
                                        targetList = mDiaryPhotoList;
                                        photoListAdapter = mDiaryPhotoAdapter;
                                    }
                                    targetList.clear();
                                    for (int i = 0; i < result.size(); i++) {
                                        LocalMedia media = result.get(i);
                                        String path;
                                        // When a sandbox path exists the real path is still used.
                                        // Otherwise the code takes the first non-null of real,
                                        // original and plain path. These images go into the list
                                        // uncompressed, unlike public photos, which pass through
                                        // doCompressPicture.
                                        if (media.getSandboxPath() != null) {
                                            path = media.getRealPath();
                                        } else if (media.getRealPath() != null) {
                                            path = media.getRealPath();
                                        } else if (media.getOriginalPath() != null) {
                                            path = media.getOriginalPath();
                                        } else {
                                            path = media.getPath();
                                        }
                                        UploadInfo info = new UploadInfo();
                                        info.setPath(path);
                                        targetList.add(info);
                                    }
                                    photoListAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Code 200 carries a MapLocationItem under "item". It is stored in mapLocationItem for
            // createExperience, and a latitude of exactly 0.00 is shown as the default "所在位置"
            // label instead of a place title.
            if (requestCode == 200) {
                //【地址选择】点击地址
                String tagTitle;
                MapLocationItem relationItem = (MapLocationItem) data.getSerializableExtra("item");
                mapLocationItem = relationItem;
                if (mapLocationItem.getLatitude() == 0.00) {
                    tagTitle = "所在位置";
                    tvLocation.setText(tagTitle);
                } else {

                    tvLocation.setText(mapLocationItem.getTitle());
                }

            } else if (REQUEST_CODE_TAKE_VIDEO == requestCode) {
                //【录制视频】，完成视频录制
                Uri uri = data.getData();
                if (uri == null) {
                    ToastMaster.toast("视频不存在");
                    return;
                }
                // The frame grab reads from the path resolved through ImageUtils.getContentImage,
                // while mVideoFile, which is the file later uploaded, is built from the raw
                // uri.getPath().
                String path = ImageUtils.getContentImage(this, uri);

                File file = new File(path);
                mVideoFile = new File(uri.getPath());
                hadSelectedVideo = true;
                //创建视频封面
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getPath());
                Bitmap bitmap = retriever.getFrameAtTime();
                // The extracted frame is saved as a timestamp-named JPEG in mTempPath and added to
                // the public list as its single item, with the cap set to 1 so no photos can join
                // a video.
                if (bitmap != null) {
                    File picFile = ImageUtils.saveBitmapToJpg(bitmap, mTempPath, System.currentTimeMillis() + ".jpg");
                    // The retriever is released on both branches. The IOException that release
                    // declares is ignored.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                    }
                    UploadInfo info = new UploadInfo();
                    info.setPath(picFile.getAbsolutePath());
                    mPublicPhotoList.add(info);
                    mPublicPhotoAdapter.setMaxSize(1);
                    mPublicPhotoAdapter.notifyDataSetChanged();
                } else {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                    }
                    ToastMaster.toast("视频上传失败");
                    hideProgress();
                }
            } else if (120 == requestCode) {
                // Nothing is taken from the result unless external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                //视频路径
                String videoPath = data.getStringExtra(CameraActivity.CAMERA_VIDEO_URL_KEY);
                File photoFile;
                if (videoPath == null) {
                    photoFile = (File) data.getSerializableExtra(CameraActivity.CAMERA_PHOTO_KEY);
                } else {
                    photoFile = (File) data.getSerializableExtra(CameraActivity.CAMERA_PHOTO_KEY);
                    File videoFile = new File(videoPath);
                    // doCompressVideo runs before the clear below. With an empty public list it
                    // adds its cover frame synchronously, and the clear then removes it, so the
                    // list ends up holding only the camera's photo file, if one was returned.
                    doCompressVideo(videoFile);
                    hadSelectedVideo = true;
                    mPublicPhotoAdapter.setMaxSize(1);
                    mPublicPhotoList.clear();
                }
                if (photoFile != null) {
                    UploadInfo info = new UploadInfo();
                    info.setPath(photoFile.getAbsolutePath());
                    mPublicPhotoList.add(info);
                    mPublicPhotoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Null until a location is picked. createExperience sends it only when its longitude is
     * non-zero.
     */
    private MapLocationItem mapLocationItem;

    /**
     * Asks for coarse and fine location. Once both are granted, the privacy show and agree flags
     * are set for the map search and location SDKs before the nearby-building picker opens, since
     * (per the inline comments) those SDKs check them when they initialise.
     */
    private void checkPermissionAndShowNearByBuilding() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsHelper.requestPermissions(this,
                permissions,
                new StringBuffer().append(getString(R.string.str_location_description)).toString(),
                new PermissionsHelper.OnPermissionsResult() {
                    @Override
                    public void allPermissionGranted() {
                        // 搜索service初始化时进行检测
                        ServiceSettings.updatePrivacyShow(CreateExperienceActivity.this, true, true);
                        ServiceSettings.updatePrivacyAgree(CreateExperienceActivity.this, true);
                        // 定位client初始化时进行检测
                        AMapLocationClient.updatePrivacyShow(CreateExperienceActivity.this, true, true);
                        AMapLocationClient.updatePrivacyAgree(CreateExperienceActivity.this, true);
                        NearByBuildingSelectActivity.show(CreateExperienceActivity.this);
                    }

                    @Override
                    public void cancelToSettings() {

                    }
                });
    }

    /**
     * 提示空间不足，购买更多
     */
    private void showBuyTipsDialog() {
        String starId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent("请购买“个人星球”继续使用本功能。");
        dialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        dialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        dialog.setClick(view -> {
            if (view.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(CreateExperienceActivity.this, starId, true);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 我的日记上传
     */
    private void createDiary() {
        StringBuilder builder = new StringBuilder();
        String title = etDiaryTitle.getText().toString();
        String content = etDiaryContent.getText().toString();
        // Joins URLs by index. For example, three photos with URLs u1, u2 and u3 give "u1,u2,u3";
        // entries without a URL are skipped.
        for (int i = 0; i < mDiaryPhotoList.size(); i++) {
            String url = mDiaryPhotoList.get(i).getUrl();
            if (!TextUtils.isEmpty(url)) {
                builder.append(url);
                if (i < mDiaryPhotoList.size() - 1) {
                    builder.append(",");
                }
            }
        }
        hideKeyboard();
        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        String files = builder.toString();
        ServiceClient.getService().createDiary(token, title, content, files, mMemberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // On success the form is cleared before finish, so nothing of the
                        // submitted diary remains in the views.
                        clearDiary();
                        hideProgress();
                        ToastMaster.toast("提交成功");
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        // This exact server message means the storage quota is used up; it leads
                        // to the purchase prompt instead of a toast. The same check appears in
                        // every create handler.
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * 一言上传
     */
    private void createExperience() {
        final String content = StringUtils.stringToUtf8(etPublicContent.getText().toString());
        // stringToUtf8 output is sent as is; an empty or null result becomes an empty string.
        String dynamics = TextUtils.isEmpty(content) ? "" : content;
        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        // The whole list is serialized with Gson, so every UploadInfo field (local path, URL,
        // video URL) goes to the server as one JSON array.
        String fileName = new Gson().toJson(mPublicPhotoList);
        String buildingName = null;
        String latitude = null;
        String longitude = null;
        // A longitude of exactly 0.0 counts as no location, and the building name and coordinates
        // stay null.
        if (mapLocationItem != null && mapLocationItem.getLongitude() != 0.0) {
            buildingName = mapLocationItem.getTitle();
            latitude = mapLocationItem.getLatitude() + "";
            longitude = mapLocationItem.getLongitude() + "";
        }
        ServiceClient.getService().createExperienceV2(token, mMemberId, dynamics, fileName, buildingName, latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {

                        clearExperience();
                        // ExperienceChangeEvent(0) is posted on the default EventBus for any
                        // subscriber once the entry is saved.
                        EventBus.getDefault().post(new ExperienceChangeEvent(0));
                        hideProgress();
                        ToastMaster.toast("提交成功！");
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * 压缩图片
     *
     * @param paths
     */
    private void doCompressPicture(List<String> paths, int position, PhotoListAdapter photoListAdapter, List<UploadInfo> targetPhotoList) {
        if (position >= paths.size()) {
            photoListAdapter.notifyDataSetChanged();
            hideProgress();
            return;
        }
        String path = paths.get(position);
        File file = new File(path);
        // Output goes to mTempPath. Files under the ignoreBy(100) threshold are not compressed by
        // Luban.
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理第" + (position + 1) + "张图片...");
                    }

                    @Override
                    public void onSuccess(int i, File file) {
                        UploadInfo info = new UploadInfo();
                        info.setPath(file.getAbsolutePath());
                        targetPhotoList.add(info);
                        doCompressPicture(paths, position + 1, photoListAdapter, targetPhotoList);
                    }

                    @Override
                    public void onError(int i, Throwable throwable) {
                        ToastMaster.toast("第" + (position + 1) + "张图片处理失败");
                        doCompressPicture(paths, position + 1, photoListAdapter, targetPhotoList);
                    }
                }).launch();
    }

    /**
     * 上传照片，获取外网访问地址
     *
     * @param targetPhotoList
     * @param position
     */
    private void doUploadPhotos(List<UploadInfo> targetPhotoList, int position) {
        if (rlPublicContainer.getVisibility() == View.VISIBLE) {
            if (position >= targetPhotoList.size()) {
                createExperience();
                return;
            }
        } else if (rlPrivatePhotoContainer.getVisibility() == View.VISIBLE) {
            if (position >= targetPhotoList.size()) {
                doUploadAlbumPhotos();
                return;
            }
        } else if (rlDiaryContainer.getVisibility() == View.VISIBLE) {
            if (position >= targetPhotoList.size()) {
                createDiary();
                return;
            }
        }
        // Reached only while the position is still in range for the visible container's list.
        UploadInfo uploadInfo = targetPhotoList.get(position);
        if (!TextUtils.isEmpty(uploadInfo.getUrl())) {
            //该uploadInfo已经上传成功，url已经获取，继续下一个
            doUploadPhotos(targetPhotoList, position + 1);
            return;
        }
        showProgress("正在上传第" + (position + 1) + "张...");
        String path = uploadInfo.getPath();
        File file = new File(path);
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Sent as multipart form field "file", using the file's own name.
        requestBody.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        MultipartBody body = requestBody.build();
        ServiceClient.getService().doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> serviceResult) {
                        // A reply without data or without a URL is treated as a failure. The error
                        // toast is shown and the chain stops, keeping the URLs already stored.
                        UploadInfo data = serviceResult.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                uploadInfo.setUrl(url);
                                doUploadPhotos(targetPhotoList, position + 1);
                                return;
                            }
                        }
                        onError("图片上传失败，请重试");
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

    /**
     * Clears only the private photos. privateImageList keeps the old selection, but finish follows
     * straight after.
     */
    private void clearAlbum() {
        mPrivatePhotoList.clear();
        mPirvatePhotoAdapter.notifyDataSetChanged();
    }

    private void clearDiary() {
        mDiaryPhotoList.clear();
        mDiaryPhotoAdapter.notifyDataSetChanged();
        etDiaryTitle.getText().clear();
        etDiaryContent.getText().clear();
    }

    private void clearExperience() {
        mPublicPhotoList.clear();
        mPublicPhotoAdapter.notifyDataSetChanged();
        etPublicContent.getText().clear();
    }

    /**
     * Restores the video tab to its empty state: placeholder cover, hidden delete button, and no
     * file, cover URL or duration. hadSelectedVideo and the public list are not touched.
     */
    private void clearVideo(boolean isRevert) {
        ivVideoCoverDelete.setVisibility(View.GONE);
        ivVideoCover.setImageResource(R.drawable.experience_upload_photo3x);
        if (isRevert) {
            etVideoDescription.getText().clear();
        }
        mVideoFile = null;
        mVideoCoverUrl = "";
        mVideoDuration = "";
    }

    /**
     * 相册上传
     */
    private void doUploadAlbumPhotos() {
        String token = PrefUtils.getAccessToken();
        DateTimeUtils.getEnDate();
        ServiceClient.getService().createAlbum(token, "", mMemberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<AlbumInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<AlbumInfo> serviceResult) {
                        String albumId = serviceResult.getData().getId();
                        // An empty album id is routed into this observer's own onError, which
                        // shows the message and hides progress.
                        if (!TextUtils.isEmpty(albumId)) {
                            doUploadAlbumPhotos(albumId);
                        } else {
                            onError("创建相册失败");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * 父请求成功后，用获取的albumId进行添加图片
     *
     * @param albumId
     */
    private void doUploadAlbumPhotos(String albumId) {
        String urls = new Gson().toJson(mPrivatePhotoList);
        if (TextUtils.isEmpty(urls)) {
            ToastMaster.toast("图片上传失败，请重新选择");
            hideProgress();
            return;
        }
        showProgress("正在创建相册...", false);
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().doSavePhoto2(token, albumId, urls, mMemberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // Only code 1 counts as success. Any other code passes the server message
                        // to onError, which also handles the out-of-space message.
                        if (serviceResult.getCode() == 1) {
                            clearAlbum();
                            ToastMaster.toast("提交成功");
                            hideProgress();
                            finish();
                        } else {
                            onError(serviceResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * 选择上传视频
     */
    private void selectVideo() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxVideoSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        LocalMedia video = result.get(0);
                        String mimeType = video.getMimeType();
                        if (mimeType.equals("video/mp4")) {
                            File file;
                            // Path choice as in the image gallery: a sandbox path still leads to
                            // the real path, then real, original and plain path are tried in turn.
                            if (video.getSandboxPath() != null) {
                                file = new File(video.getRealPath());
                            } else if (video.getRealPath() != null) {
                                file = new File(video.getRealPath());
                            } else if (video.getOriginalPath() != null) {
                                file = new File(video.getOriginalPath());
                            } else {
                                file = new File(video.getPath());
                            }
                            doCompressVideo(file);
                        } else {
                            return;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 上传视频
     *
     * @param coverUrl
     * @param duration
     * @param videoUrl
     */
    private void createVideo(String coverUrl, String duration, String videoUrl) {
        showProgress("提交中...", false);
        String token = PrefUtils.getAccessToken();
        String title = etVideoDescription.getText().toString();
        ServiceClient.getService().createVideo(token, coverUrl, title, duration, videoUrl, mMemberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // The video state is cleared on both success and failure, so after a
                        // failure the user must pick the video again.
                        clearVideo(true);
                        hideProgress();
                        ToastMaster.toast("提交成功");
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        clearVideo(true);
                        hideProgress();
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                    }
                });
    }

    /**
     * 上传视频弹出框
     *
     * @param coverUrl
     * @param duration
     * @param file
     */
    private void showUploadVideoDialog(String coverUrl, String duration, File file) {
        new UploadDialog(this, "http://api.example/index.php/api/upload/upload", file, new UploadDialog.UploadDialogListener() {
            @Override
            public void uploadSuccess(ResponseBody responseBody) {
                if (responseBody != null) {
                    try {
                        String json = responseBody.string();
                        Type serviceBean = new TypeToken<ServiceResult<UploadInfo>>() {
                        }.getType();
                        ServiceResult<UploadInfo> serviceResult = new GsonBuilder().create().fromJson(json, serviceBean);
                        // On code 1 with a non-empty URL, the private flow hands the URL to
                        // createVideo. The public flow stores it as video_url on the single cover
                        // item before createExperience, so the entry JSON carries both cover and
                        // video.
                        if (serviceResult.getCode() == 1) {
                            UploadInfo uploadInfo = serviceResult.getData();
                            if (uploadInfo != null) {
                                String uploadUrl = uploadInfo.getUrl();
                                if (!TextUtils.isEmpty(uploadUrl)) {
                                    //上传之后再此上次相应数据
                                    if (!isCreateExperience) {
                                        createVideo(coverUrl, duration, uploadUrl);
                                    } else {
                                        //设置视频的URL
                                        if (mPublicPhotoList.size() > 0) {
                                            mPublicPhotoList.get(0).setVideo_url(uploadUrl);
                                        }
                                        createExperience();
                                    }
                                    return;
                                }
                            }
                        } else {
                            // A non-1 code shows the server message. An empty URL with code 1 ends
                            // here with no message.
                            ToastMaster.toast(serviceResult.getMsg());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastMaster.toast("视频上传失败");
                    }
                }
            }

            @Override
            public void uploadFailure() {
                // A failed video upload finishes the screen, discarding the draft.
                finish();
            }
        }).show();
    }

    /**
     * 压缩视频文件
     *
     * @param videoFile
     */
    private void doCompressVideo(File videoFile) {
        //创建视频封面
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getPath());
        Bitmap bitmap = retriever.getFrameAtTime();
        //视频时长(秒)
        String durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (durationValue.length() > 3) {
            durationValue = durationValue.substring(0, durationValue.length() - 3);
        } else {
            durationValue = "0";
        }
        final String duration = durationValue;
        if (bitmap != null) {
            File file = ImageUtils.saveBitmapToJpg(bitmap, mTempPath, System.currentTimeMillis() + ".jpg");
            try {
                retriever.release();
            } catch (IOException e) {

            }
            // Public entry with nothing attached yet: only the file is remembered and the frame
            // shown as the single item. Compressing and uploading wait until save calls this
            // method again with the list non-empty.
            if (isCreateExperience && mPublicPhotoList.size() == 0) {
                //创建心得，先添加视频封面图进行展示
                mVideoFile = videoFile;
                hadSelectedVideo = true;
                UploadInfo info = new UploadInfo();
                info.setPath(file.getAbsolutePath());
                mPublicPhotoList.add(info);
                mPublicPhotoAdapter.setMaxSize(1);
                mPublicPhotoAdapter.notifyDataSetChanged();
                return;
            } else {

                //视频处理
                showProgress("数据上传中");
                // Compresses the frame, then uploads it as the cover through doUploadVideo, which
                // carries on to the video upload for public entries.
                Luban.with(this)
                        .load(file)
                        .setTargetDir(mTempPath)
                        .ignoreBy(100)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(int i, File file) {
                                //上传视频封面
                                doUploadVideo(file, duration, videoFile);
                            }

                            @Override
                            public void onError(int i, Throwable throwable) {
                                ToastMaster.toast("视频上传失败");
                                hideProgress();
                            }
                        }).launch();
            }
        } else {
            try {
                retriever.release();
            } catch (IOException e) {

            }
            ToastMaster.toast("视频上传失败");
            hideProgress();
        }
    }

    /**
     * 上传视频封面图
     *
     * @param picFile
     * @param duration
     * @param videoFile
     */
    private void doUploadVideo(File picFile, String duration, File videoFile) {
        final String finalduration = duration;
        showProgress("上传中...", false);
        mVideoFile = videoFile;
        mVideoDuration = duration;
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBody.addFormDataPart("file", picFile.getName(), OnProgressRequestBody.create(MediaType.parse("multipart/form-data"), picFile, new IOnProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                setProgress(current, total);
            }
        }));
        MultipartBody body = requestBody.build();
        ServiceClient.getService().doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> serviceResult) {
                        UploadInfo uploadInfo = serviceResult.getData();
                        if (uploadInfo != null) {
                            // The cover is shown in ivVideoCover in both flows. For a public entry
                            // its URL is also set on the single list item and the video upload
                            // starts at once.
                            mVideoCoverUrl = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(mVideoCoverUrl)) {
                                GlideApp.with(CreateExperienceActivity.this)
                                        .load(mVideoCoverUrl)
                                        .placeholder(R.drawable.experience_upload_photo3x)
                                        .error(R.drawable.experience_upload_photo3x)
                                        .dontAnimate()
                                        .into(ivVideoCover);
                                if (isCreateExperience) {
                                    if (mPublicPhotoList.size() > 0) {
                                        mPublicPhotoList.get(0).setUrl(mVideoCoverUrl);
                                    }
                                    showUploadVideoDialog(mVideoCoverUrl, finalduration, videoFile);
                                } else {
                                    // For a private video the flow pauses here with the delete
                                    // button shown. Pressing save in the video tab then passes the
                                    // stored cover, duration and file to showUploadVideoDialog.
                                    ivVideoCoverDelete.setVisibility(View.VISIBLE);
                                    hideProgress();
                                }
                                return;
                            }
                        }
                        // A reply without data or URL goes to this observer's onError, which shows
                        // the message and hides progress.
                        onError("视频上传失败");
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }


    /**
     * 设置图片描述
     *
     * @param pos
     */
    private void showSetPhotoDescriptionDialog(int pos) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_album_edit, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvEidtConfirm = (TextView) view.findViewById(R.id.tv_edit_confirm);
        EditText etAlbumName = (EditText) view.findViewById(R.id.et_album_name);
        tvTitle.setText("图片描述");
        etAlbumName.setHint("请输入图片描述");
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        tvEidtConfirm.setOnClickListener(view1 -> {
            final String description = etAlbumName.getText().toString().trim();
            if (TextUtils.isEmpty(description)) {
                ToastMaster.toast("请输入图片描述");
                return;
            }
            mPrivatePhotoList.get(pos).setComment(description);
            mPirvatePhotoAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

    }

    /**
     * 从相册选取图片或视频
     */
    private void showGetPhotoOrVideoDialog() {
        if (isCreateExperience) {
            if (mPublicPhotoList.size() == 9) {
                return;
            }
        } else {
            if (rlPrivatePhotoContainer.getVisibility() == View.VISIBLE) {
                if (mPrivatePhotoList.size() == 9) {

                    return;
                }
            } else {
                if (mDiaryPhotoList.size() == 9) {
                    return;
                }
            }
        }
        // The remaining count is always taken from the public adapter and capped at 9. For
        // example, with a cap of 9 and 4 photos it allows 5 more; with a video cover present and a
        // cap of 1 it allows 0.
        int remainderCount = mPublicPhotoAdapter.getMaxSize() - mPublicPhotoList.size();
        remainderCount = remainderCount < 9 ? remainderCount : 9;
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .isWithSelectVideoImage(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(remainderCount)
                .setMaxVideoSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        ArrayList<String> picPaths = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia localMedia = result.get(i);
                            // The first video in the result goes to doCompressVideo and ends the
                            // loop, so images picked in the same result are dropped.
                            if (PictureMimeType.isHasVideo(localMedia.getMimeType())) {
                                File file;
                                if (localMedia.getSandboxPath() != null) {
                                    file = new File(localMedia.getRealPath());
                                    doCompressVideo(file);
                                } else if (localMedia.getRealPath() != null) {
                                    file = new File(localMedia.getRealPath());
                                    doCompressVideo(file);
                                } else {
                                    file = new File(localMedia.getPath());
                                    doCompressVideo(file);
                                }
                                hadSelectedVideo = true;
                                return;
                            } else {
                                // 图片，未经压缩地址
                                String originalPath;
                                if (localMedia.getSandboxPath() != null) {
                                    //sandboxpath 沙盒路径
                                    originalPath = localMedia.getRealPath();
                                } else if (localMedia.getRealPath() != null) {
                                    originalPath = localMedia.getRealPath();
                                } else {
                                    originalPath = localMedia.getPath();
                                }
                                picPaths.add(originalPath);
                            }
                        }
                        // Picked images are compressed one by one into mPublicPhotoList. The
                        // adapter refreshes only once the last one finishes.
                        if (picPaths.size() > 0) {
                            //图片处理
                            doCompressPicture(picPaths, 0, mPublicPhotoAdapter, mPublicPhotoList);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Opens CameraActivity with code 257 when the public list already has items, and with 259
     * otherwise and on the private tab.
     */
    private void showCamera() {
        if (isCreateExperience) {
            if (mPublicPhotoList.size() > 0) {
                CameraActivity.show(this, 257);
            } else {
                CameraActivity.show(this, 259);
            }
        } else {
            CameraActivity.show(this, 259);
        }
    }

}
