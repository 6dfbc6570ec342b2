/*
 * Shows one level of a family album as a three-column grid of folders followed by the photos,
 * videos or documents of one media type. From this grid the user can create folders, upload,
 * rename, delete, preview and download entries. The media type and the parent folder id come from
 * the launching intent and are kept in fields that every request reads. Tapping a folder opens
 * another instance of this screen for that folder's id. loadData chains a folder request and an
 * item request and replaces the adapter contents; each successful create, rename, delete or
 * upload, and each AlbumUpdateEvent, ends by calling it again. Uploads check the remaining space
 * first, then send the files one at a time and register each one with the album endpoint for the
 * current type.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.king.fileselector.FileSelector;
import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.app.GlideEngine;
import com.android.openstar.event.AlbumUpdateEvent;
import com.android.openstar.model.AlibumItemBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.adapter.ChamberAlbumFolderAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.OkHttpDownloadHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The toolbar has two states. In the normal state the edit and add icons show. In edit mode only
 * the cancel text shows and the adapter is told to draw its edit state. showEditList and
 * hideEditList switch between them, and item edits report back through onItemEdit.
 */
public class ChamberAlbumActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; a RESULT_OK for it reloads the list and passes
     * RESULT_OK on to this screen's own caller.
     */
    private final static int REQUEST_CODE_ADD_ALBUM = 0x64;//添加文件

    /**
     * Intent extra keys written by show and showSubFolder and read back in initData; the writers
     * and the reader must use the same keys.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_PID = "key_pid";
    private static final String KEY_OWNER_ID = "key_owner_id";
    //1 :图片；2：视频；3：文档
    private int type;
    /**
     * Family id from the launch intent; it is passed on to sub folders and to the video player.
     */
    private String mFamilyId;
    /**
     * Owner id carried through unchanged to sub folders and to the photo preview.
     */
    private String mOwnerId;
    private String mTitle;
    /**
     * Parent folder id of the level shown, "0" for the root opened by show; it scopes the list
     * requests, new folders and uploaded items.
     */
    private String pid;
    private boolean mIsOwner;
    private TextView tvTitle;

    private TextView tvCancel;
    private ImageView tvEdit;
    private ImageView ivAdd;

    private RecyclerView mChamberAlbumRecy;
    /**
     * Holds folders first and then media items, each tagged with a type string ("folder", "image",
     * "video" or "file") that the click, delete and rename code branch on.
     */
    ChamberAlbumFolderAdapter adapter;
    //创建，上传窗口
    PopupWindow newFolderOrFileWindow;
    /**
     * Request code for the document picker launched for type 3; its result carries the chosen
     * paths as a "file_path_list" string list.
     */
    public static final int REQUEST_CODE_SELECT_FILE = 1200;

    /**
     * page stays 1 in this class, so each media list request asks for the first pageSize (1000)
     * items only.
     */
    private int page = 1;
    private int pageSize = 1000;

    /**
     * Opens the root level (pid "0") for a result, so the caller receives the RESULT_OK set after
     * an add-album result.
     */
    public static void show(Activity activity, int requestcode, int type, String family_id, String title, String ownerId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberAlbumActivity.class);
        intent.putExtra(KEY_FAMILY_ID, family_id);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        intent.putExtra(KEY_PID, "0");
        intent.putExtra(KEY_TYPE, type);
        activity.startActivityForResult(intent, requestcode);
    }

    /**
     * Opens a nested level for the given folder id without expecting a result; type, family and
     * owner ids are carried through so the new screen lists the same media type.
     */
    public static void showSubFolder(Activity activity, int type, String family_id, String title, String ownerId, String pid) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberAlbumActivity.class);
        intent.putExtra(KEY_FAMILY_ID, family_id);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        intent.putExtra(KEY_PID, pid);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivity(intent);
    }


    @Override
    protected void initData() {
        super.initData();
        type = getIntent().getIntExtra(KEY_TYPE, 1);
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mOwnerId = getIntent().getStringExtra(KEY_OWNER_ID);
        pid = getIntent().getStringExtra(KEY_PID);
        mIsOwner = PrefUtils.getMemberId().equals(mFamilyId);
        mIsOwner = true;
        // Registered here and unregistered in onDestroy, so AlbumUpdateEvent posts reach
        // onEventMainThread only while this instance is alive.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ImageView backButton = findViewById(R.id.include_chamber_back);
        tvTitle = findViewById(R.id.include_chamber_title);
        tvCancel = findViewById(R.id.tv_chamber_action);
        tvEdit = findViewById(R.id.iv_chamber_action1);
        ivAdd = findViewById(R.id.iv_chamber_action2);
        tvTitle.setVisibility(View.VISIBLE);

        mChamberAlbumRecy = findViewById(R.id.rv_chamber_album);

        // The add and edit icons show only when mIsOwner is set.
        ivAdd.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
        tvEdit.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(mClick);
        ivAdd.setOnClickListener(mClick);
        tvEdit.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

        // Three-column grid; the decoration adds spacing between cells.
        mChamberAlbumRecy.setLayoutManager(new GridLayoutManager(this, 3));
        mChamberAlbumRecy.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        adapter = new ChamberAlbumFolderAdapter(this);
        adapter.setChamberAlbumFolderAdapterListener(chamberAlbumFolderAdapterListener);
        mChamberAlbumRecy.setAdapter(adapter);
        tvTitle.setText(mTitle);
        // One popup instance is created here and reused; showNewFolderOrFileWindow inflates fresh
        // content into it on each open.
        newFolderOrFileWindow = new PopupWindow(this);
        loadData();
    }

    /**
     * Runs the folder request and then the media request on the io scheduler. The media request is
     * chosen by type: 3 documents, 2 videos, any other value photos. onSuccess runs only after
     * both succeed, and then replaces the adapter with the folders and appends the media. If
     * either request fails, onError shows a network toast and the grid keeps its old content.
     */
    private void loadData() {
        String accessToken = PrefUtils.getAccessToken();
        // A new list for each call; it is filled on the io thread inside flatMap and read on the
        // main thread in onSuccess.
        ArrayList<AlibumItemBean> args = new ArrayList<>();
        ServiceClient.getService().listAlbumFloader(accessToken, type, pid, "title", null)
                .flatMap((Function<ServiceResult<List<AlibumItemBean>>, ObservableSource<ServiceResult<List<AlibumItemBean>>>>) listServiceResult -> {
                    if (listServiceResult.getData() != null) {
                        for (AlibumItemBean alibumItemBean : listServiceResult.getData()) {
                            // Folders and media share one bean type, so folders are tagged
                            // "folder" here; onItemClick, delete and rename branch on this tag.
                            alibumItemBean.setType("folder");
                            args.add(alibumItemBean);
                        }
                    }
                    if (type == 3) {
                        return ServiceClient.getService().listAlbumFile(accessToken, page, pageSize, pid, "create_time");
                    } else if (type == 2) {
                        return ServiceClient.getService().listAlbumVideo(accessToken, page, pageSize, pid, "create_time");
                    } else {
                        return ServiceClient.getService().listAlbumPhoto(accessToken, page, pageSize, pid, "create_time");
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<AlibumItemBean>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<AlibumItemBean>> result) {
                        // The grid is replaced with the folders even when the media data is null,
                        // so the folders always come before the media.
                        adapter.updateDataList(args);
                        if (result.getData() != null) {
                            // This local name shadows the int field, so the field is reached
                            // through ChamberAlbumActivity.this; 3 maps to "file", 2 to "video"
                            // and anything else to "image", matching the request chosen in
                            // flatMap.
                            String type = ChamberAlbumActivity.this.type == 3 ? "file" : (ChamberAlbumActivity.this.type == 2 ? "video" : "image");
                            for (AlibumItemBean alibumItemBean : result.getData()) {
                                alibumItemBean.setType(type);
                            }
                            adapter.addDataList(result.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ToastMaster.toast("请检查您的网络");
                    }
                });
    }


    /**
     * Enters edit mode: hides add and edit, shows the cancel text, switches the adapter to its
     * edit state and redraws every cell.
     */
    private void showEditList() {
        ivAdd.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvCancel.setText("取消");
        tvCancel.setVisibility(View.VISIBLE);
        adapter.updateShowingEdit(true);
        // 获得线程锁
        synchronized (Thread.currentThread()) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves edit mode. It is also called after a successful delete and before the rename or
     * delete dialogs open, so the grid returns to normal once an item has been picked.
     */
    private void hideEditList() {
        ivAdd.setVisibility(View.VISIBLE);
        tvEdit.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        adapter.updateShowingEdit(false);
        synchronized (Thread.currentThread()) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_CODE_ADD_ALBUM == requestCode) {
            loadData();
            setResult(RESULT_OK);
        } else if (REQUEST_CODE_SELECT_FILE == requestCode) {
            // Each chosen path that still exists on disk becomes a LocalMedia, so documents use
            // the same uploadFileList path as gallery picks.
            if (data == null) return;
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("file_path_list");
            ArrayList<LocalMedia> fileList = new ArrayList<>();
            for (String filePath : stringArrayListExtra) {
                File file = new File(filePath);
                if (file.exists()) {
                    // Sizes under 1024 bytes are raised to 1024, so the kilobyte size sent per
                    // file is at least 1. For example, a 300-byte file is recorded as 1024 bytes
                    // (1 KB), while a 5000-byte file keeps 5000 bytes (4 KB after integer
                    // division).
                    long length = 1024 * 1L;
                    if (file.length() > 1024) {
                        length = file.length();
                    }
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(filePath);
                    localMedia.setFileName(file.getName());
                    localMedia.setSize(length);
                    // Numbers the files from 1 in the order they are kept; skipped paths take no
                    // number, so the progress and result toasts count only the files sent.
                    localMedia.setNum(fileList.size() + 1);
                    fileList.add(localMedia);
                }
            }
            // Nothing is uploaded when none of the paths exist.
            if (fileList.size() > 0) {
                uploadFileList(fileList);
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_album;
    }

    /**
     * Shared by the toolbar and the popup's two icons and dispatched by view id; the popup actions
     * close the popup before opening the next dialog or picker.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_chamber_back:
                    finish();
                    break;
                case R.id.iv_chamber_action1:
                    showEditList();

                    break;
                case R.id.tv_chamber_action:
                    hideEditList();
                    break;
                case R.id.iv_chamber_action2:
                    showNewFolderOrFileWindow();
                    break;
                case R.id.iv_select_folder:
                    closeNewFolderOrFileWindow();
                    // Create mode with no bean, so the dialog starts empty and the new folder is
                    // placed under the current pid.
                    showEditCreateFolderDialog(true, null);
                    break;
                case R.id.iv_select_image:
                    closeNewFolderOrFileWindow();

                    // Documents go through FileSelector and come back in onActivityResult; photos
                    // and videos use PictureSelector's callback in onPhotoOrVideoSelect instead.
                    if (type == 3) {
                        ArrayList<String> selectFileType = new ArrayList<>();
                        selectFileType.add("image");
                        selectFileType.add("video");
                        selectFileType.add("doc");
                        selectFileType.add("audio");
                        Intent intent = new FileSelector.Builder(ChamberAlbumActivity.this)
                                .setFileRoot("")
                                .setIsMultiple(true)
                                .setMaxCount(1)
                                .setFilters(selectFileType)
                                .getIntent();
                        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
                    } else if (type == 2) {
                        onPhotoOrVideoSelect(true);
                    } else {
                        onPhotoOrVideoSelect(false);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private ChamberAlbumFolderAdapter.ChamberAlbumFolderAdapterListener chamberAlbumFolderAdapterListener =
            new ChamberAlbumFolderAdapter.ChamberAlbumFolderAdapterListener() {
                // Opens what was tapped: a folder opens a nested screen, an image opens the photo
                // preview at its index among images, a video opens the player, and any other tag
                // asks before downloading.
                @Override
                public void onItemClick(int position) {
                    AlibumItemBean alibumItemBean = adapter.getItem(position);

                    if ("folder".equals(alibumItemBean.getType())) {
                        showSubFolder(ChamberAlbumActivity.this, type, mFamilyId, alibumItemBean.getTitle(), mOwnerId, alibumItemBean.getId());
                    } else if ("image".equals(alibumItemBean.getType())) {
                        // Finds the index of the first "image" item; because loadData puts every
                        // folder first, this equals the folder count when images exist.
                        int firstPosition = 0;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if ("image".equals(adapter.getItem(i).getType())) {
                                firstPosition = i;
                                break;
                            }
                        }
                        // Turns the grid position into an index among images only. For example,
                        // with folders at 0 to 2 and images from 3, tapping position 5 opens image
                        // index 2. If no item is tagged "image", firstPosition stays 0 and the
                        // position is used as is.
                        int realPosition = position >= firstPosition ? (position - firstPosition) : firstPosition;
                        ChamberAlbumPhotoPreviewActivity.show(ChamberAlbumActivity.this, alibumItemBean.getChamber_album_id(), realPosition, mOwnerId);
                    } else if ("video".equals(alibumItemBean.getType())) {

                        // The cover URL is the video URL with a snapshot-processing query
                        // appended, and the family id is passed along.
                        ChamberVideoPlayActivity.show(ChamberAlbumActivity.this,
                                alibumItemBean.getId(),
                                alibumItemBean.getUrl(),
                                alibumItemBean.getUrl() + "?x-oss-process=video/snapshot,t_0,f_jpg",
                                mFamilyId);

                    } else {
                        // Remaining tags, such as "file", ask for confirmation and download the
                        // item's URL only when the confirm button is pressed.
                        CustomizeTipsAlertDialog downloadDialog = new CustomizeTipsAlertDialog(ChamberAlbumActivity.this);
                        downloadDialog.setTitle("提示");
                        downloadDialog.setContent("是否下载当前选中文件？");
                        downloadDialog.setConfirmText("下载");
                        downloadDialog.setCancelText("取消");
                        downloadDialog.setClick(v -> {
                            if (v.getId() == R.id.tv_confirm) {
                                downLoadFile(alibumItemBean.getUrl());
                            }
                            downloadDialog.dismiss();
                        });
                        downloadDialog.show();
                    }
                }

                @Override
                public void onItemEdit(int postion) {
                    AlibumItemBean alibumItemBean = adapter.getItem(postion);
                    if (alibumItemBean == null) return;
                    showEditOrDeleteDialog(alibumItemBean);
                }
            };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumUpdateEvent event) {
        if (event.getEvent().equals("updateAlbum")) {
            loadData();
            tvCancel.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
            ivAdd.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dims the activity window to 40% opacity and shows the upload-type sheet at the bottom; the
     * dismiss listener restores full opacity however the popup closes.
     */
    private void showNewFolderOrFileWindow() {
        bgAlpha(.4f);
        View mPopViewAdd = LayoutInflater.from(ChamberAlbumActivity.this).inflate(R.layout.pop_album_upload_type_select, null);
        newFolderOrFileWindow.setContentView(mPopViewAdd);
        newFolderOrFileWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        newFolderOrFileWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        newFolderOrFileWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        newFolderOrFileWindow.setAnimationStyle(R.style.pop_add);
        newFolderOrFileWindow.setFocusable(true);
        newFolderOrFileWindow.setTouchable(true);
        newFolderOrFileWindow.setOutsideTouchable(true);
        newFolderOrFileWindow.showAtLocation(mChamberAlbumRecy, Gravity.START | Gravity.BOTTOM, 0, 0);

        // The label under the picker icon follows this screen's media type.
        TextView tvImage = (TextView) newFolderOrFileWindow.getContentView().findViewById(R.id.tv_image);
        if (type == 3) {
            tvImage.setText("本地文件");
        } else if (type == 2) {
            tvImage.setText("本地视频");
        } else {
            tvImage.setText("本地图片");
        }

        // The iv_select_image view leads to the picker and the iv_select_folder view to the
        // new-folder dialog; both go through mClick.
        ImageView ivFolder = (ImageView) newFolderOrFileWindow.getContentView().findViewById(R.id.iv_select_image);
        ImageView ivFile = (ImageView) newFolderOrFileWindow.getContentView().findViewById(R.id.iv_select_folder);
        ivFolder.setOnClickListener(mClick);
        ivFile.setOnClickListener(mClick);
        Button btnCancel = newFolderOrFileWindow.getContentView().findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNewFolderOrFileWindow();
            }
        });
        newFolderOrFileWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });
    }

    /**
     * Dismisses only when showing, so mClick can call it from the popup icons without checking
     * first.
     */
    private void closeNewFolderOrFileWindow() {
        if (newFolderOrFileWindow.isShowing()) {
            newFolderOrFileWindow.dismiss();
        }
    }


    /**
     * Sets the alpha of the whole activity window, 0.4 while the popup is up and 1 after;
     * FLAG_DIM_BEHIND is added on each call.
     */
    private void bgAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Kept in a field so the listeners inside showEditOrDeleteDialog can dismiss it; each call
     * replaces it with a new dialog.
     */
    Dialog editOrDeleteSelectDialog;

    /**
     * Shown when the space check fails; the star id is read before the dialog opens, and confirm
     * opens the purchase screen with it.
     */
    private void showBuyTipsDialog() {
        String openStarId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog buyDialog = new CustomizeTipsAlertDialog(ChamberAlbumActivity.this);
        buyDialog.setTitle(getString(R.string.dialog_buy_star_title));
        buyDialog.setContent(getString(R.string.dialog_buy_star_content));
        buyDialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        buyDialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        buyDialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(this, openStarId, true);
            }
            buyDialog.dismiss();
        });
        buyDialog.show();
    }

    /**
     * Shows progress, then, for isCreate, sends the type, parent id and title to create a folder;
     * success toasts and reloads the list, and failure only hides the progress.
     */
    private void createOrUpdateFolder(boolean isCreate, AlibumItemBean albumItemBean) {
        showProgress("数据上传中");
        String accessToken = PrefUtils.getAccessToken();
        if (isCreate) {
            ServiceClient.getService().addAlbumFloader(accessToken, type, albumItemBean.getPid(), albumItemBean.getTitle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            hideProgress();
                            ToastMaster.toast(ChamberAlbumActivity.this, "提交成功");
                            loadData();
                        }

                        @Override
                        public void onError(String error) {
                            hideProgress();
                        }
                    });
        }
    }

    //打开创建文件夹的dialog
    private void showEditCreateFolderDialog(boolean isCreate, AlibumItemBean albumItemBean) {

        // Name dialog for folders; mClick opens it with isCreate true and no bean. The entered
        // name is trimmed, and a blank one keeps the dialog open with a toast. Otherwise a new
        // bean with the current pid, plus the existing id when not creating, goes to
        // createOrUpdateFolder and the dialog closes.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogInflate = View.inflate(this, R.layout.dialog_album_edit, null);
        TextView tvTitle = dialogInflate.findViewById(R.id.tv_title);
        TextView tvConfirm = dialogInflate.findViewById(R.id.tv_edit_confirm);
        EditText etAlbum = dialogInflate.findViewById(R.id.et_album_name);
        if (isCreate) {
            tvTitle.setText("添加文件夹");
        } else {
            tvTitle.setText("修改文件夹");
        }
        etAlbum.setHint("请输入名字");
        // Prefills the current name when a bean is given.
        if (albumItemBean != null) {
            etAlbum.setText(albumItemBean.getTitle());
        }
        dialog.setView(dialogInflate, 0, 0, 0, 0);
        dialog.show();
        tvConfirm.setOnClickListener(v -> {
            String title = etAlbum.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastMaster.toast("请输入名字");
                return;
            }
            if (isCreate) {
                AlibumItemBean alibumItemBean = new AlibumItemBean();
                alibumItemBean.setPid(pid);
                alibumItemBean.setTitle(title);
                createOrUpdateFolder(isCreate, alibumItemBean);
            } else {
                AlibumItemBean alibumItemBean = new AlibumItemBean();
                alibumItemBean.setPid(pid);
                alibumItemBean.setId(albumItemBean.getId());
                alibumItemBean.setTitle(title);
                createOrUpdateFolder(isCreate, alibumItemBean);
            }
            dialog.dismiss();
        });
    }

    /**
     * Picks the delete endpoint from the item's tag inside flatMap, so the choice runs on the io
     * scheduler at subscription; any tag other than video, file or image is deleted as a folder.
     * Success leaves edit mode and reloads, and failure shows the server's error text.
     */
    private void doDeleteBean(AlibumItemBean alibumItemBean) {
        showProgress("正在提交数据");
        String accessToken = PrefUtils.getAccessToken();
        Observable.just(1)
                .flatMap((Function<Integer, ObservableSource<ServiceResult>>) integer -> {
                    if ("video".equals(alibumItemBean.getType())) {
                        return ServiceClient.getService().deleteAlbumVideo(accessToken, alibumItemBean.getId());
                    } else if ("file".equals(alibumItemBean.getType())) {
                        return ServiceClient.getService().deleteAlbumFile(accessToken, alibumItemBean.getId());
                    } else if ("image".equals(alibumItemBean.getType())) {
                        return ServiceClient.getService().deleteAlbumPhoto(accessToken, alibumItemBean.getId());
                    } else {
                        return ServiceClient.getService().deleteAlbumFolder(accessToken, alibumItemBean.getId());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        hideEditList();
                        ToastMaster.toast(ChamberAlbumActivity.this, "删除成功");
                        loadData();
                    }

                    @Override
                    public void onError(String error) {
                        hideProgress();
                        ToastMaster.toast(ChamberAlbumActivity.this, error);
                    }
                });
    }

    /**
     * Bottom sheet for one item offering rename, delete or cancel; tapping outside it closes it.
     */
    private void showEditOrDeleteDialog(AlibumItemBean alibumItemBean) {
        editOrDeleteSelectDialog = new Dialog(this, R.style.BottomDialog);
        View album_select_content_view = View.inflate(this, R.layout.dialog_album_edit_select, null);
        editOrDeleteSelectDialog.setContentView(album_select_content_view);
        // Widens the content view to the full display width so the sheet spans the bottom edge.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) album_select_content_view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        album_select_content_view.setLayoutParams(layoutParams);
        editOrDeleteSelectDialog.setCanceledOnTouchOutside(true);
        Window window = editOrDeleteSelectDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }
        TextView tvPhotoEdit = (TextView) album_select_content_view.findViewById(R.id.tv_edit);
        TextView tvPhotoDelete = (TextView) album_select_content_view.findViewById(R.id.tv_delete);
        // Both rename and delete leave edit mode before opening their next dialog.
        tvPhotoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOrDeleteSelectDialog.dismiss();
                hideEditList();
                showEditItemDialog(alibumItemBean);

            }
        });
        tvPhotoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditList();
                editOrDeleteSelectDialog.dismiss();
                showDeleteTipsDialog(alibumItemBean);
            }
        });
        TextView cancel = (TextView) album_select_content_view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOrDeleteSelectDialog.dismiss();
            }
        });
        editOrDeleteSelectDialog.show();
    }

    /**
     * Names the item kind in the confirm text: video, file, image, or folder for any other tag.
     * Only the confirm button runs doDeleteBean, and either button closes the dialog.
     */
    private void showDeleteTipsDialog(AlibumItemBean alibumItemBean) {
        String type = "视频";
        if ("video".equals(alibumItemBean.getType())) {
            type = "视频";
        } else if ("file".equals(alibumItemBean.getType())) {
            type = "文件";
        } else if ("image".equals(alibumItemBean.getType())) {
            type = "图片";
        } else {
            type = "文件夹";
        }
        CustomizeTipsAlertDialog deleteTips = new CustomizeTipsAlertDialog(this);
        deleteTips.setTitle("提示");
        deleteTips.setContent("是否删除所选" + type + "？");
        deleteTips.setConfirmText("删除");
        deleteTips.setCancelText("取消");
        deleteTips.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                doDeleteBean(alibumItemBean);
            }
            deleteTips.dismiss();
        });
        deleteTips.show();
    }


    /**
     * Rename dialog for any item; the title and hint follow the tag, and confirm sends the trimmed
     * text to the update endpoint for that tag.
     */
    private void showEditItemDialog(AlibumItemBean alibumItemBean) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogInflate = View.inflate(this, R.layout.dialog_album_edit, null);
        TextView tvTitle = dialogInflate.findViewById(R.id.tv_title);
        TextView tvConfirm = dialogInflate.findViewById(R.id.tv_edit_confirm);
        EditText etAlbum = dialogInflate.findViewById(R.id.et_album_name);
        etAlbum.setText(alibumItemBean.getTitle());
        if ("folder".equals(alibumItemBean.getType())) {
            tvTitle.setText("修改文件夹");
            etAlbum.setHint("请输入名字");
        } else if ("image".equals(alibumItemBean.getType())) {
            tvTitle.setText("修改图片");
            etAlbum.setHint("请输入名字");
        } else if ("video".equals(alibumItemBean.getType())) {
            tvTitle.setText("修改视频描述");
            etAlbum.setHint("请输入描述");
            // Videos are prefilled with their description instead of the title, and the entered
            // text is sent through updateVideoTitle.
            etAlbum.setText(alibumItemBean.getDescription());
        } else {
            tvTitle.setText("修改文件名");
            etAlbum.setHint("请输入名字");
        }
        dialog.setView(dialogInflate, 0, 0, 0, 0);
        dialog.show();
        // Blank input keeps the dialog open with a toast. Otherwise the request starts and the
        // dialog closes at once without waiting for the reply; every reply hides the progress, and
        // a success reloads the list.
        tvConfirm.setOnClickListener(v -> {
            String title = etAlbum.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastMaster.toast("请输入修改内容");
                return;
            }
            String accessToken = PrefUtils.getAccessToken();
            showProgress("数据处理中");
            if ("folder".equals(alibumItemBean.getType())) {
                ServiceClient.getService().updateAlbumFloader(accessToken, alibumItemBean.getId(), title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult result) {
                                hideProgress();
                                ToastMaster.toast("提交成功");
                                loadData();
                            }

                            @Override
                            public void onError(String error) {
                                hideProgress();
                                ToastMaster.toast("提交失败");
                            }
                        });
            } else if ("image".equals(alibumItemBean.getType())) {
                ServiceClient.getService().updatePhotoTitle(accessToken, alibumItemBean.getId(), title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult result) {
                                hideProgress();
                                ToastMaster.toast("提交成功");
                                loadData();
                            }

                            @Override
                            public void onError(String error) {
                                hideProgress();
                                ToastMaster.toast("提交失败");
                            }
                        });

            } else if ("video".equals(alibumItemBean.getType())) {
                ServiceClient.getService().updateVideoTitle(accessToken, alibumItemBean.getId(), title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult result) {
                                hideProgress();
                                ToastMaster.toast("提交成功");
                                loadData();
                            }

                            @Override
                            public void onError(String error) {
                                hideProgress();
                                ToastMaster.toast("提交失败");
                            }
                        });
            } else {
                // Any tag not matched above is renamed as a file.
                ServiceClient.getService().updateFileTitle(accessToken, alibumItemBean.getId(), title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult result) {
                                hideProgress();
                                ToastMaster.toast("提交成功");
                                loadData();
                            }

                            @Override
                            public void onError(String error) {
                                hideProgress();
                                ToastMaster.toast("提交失败");
                            }
                        });
            }
            dialog.dismiss();
        });
    }

    /**
     * Opens the gallery filtered to videos, up to 10 at a time, or to images with the library's
     * default limits. Picked items go straight to uploadFileList, and a cancel does nothing.
     */
    private void onPhotoOrVideoSelect(boolean isVideo) {
        //启动相册
        PictureSelector pictureSelector = PictureSelector.create(this);
        if (isVideo) {
            //选择视频
            pictureSelector.openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(10)          // 最大图片选择数量
                    .setMaxVideoSelectNum(10)      // 视频最大选择数量
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            uploadFileList(result);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            //选择图片
            pictureSelector.openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            uploadFileList(result);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Uploads the given items in order after one space check. The progress dialog stays up until
     * onError or onComplete hides it, and both then reload the grid.
     */
    private void uploadFileList(List<LocalMedia> fileList) {
        showProgress("数据处理中");
        long totalFileSize = 0;
        for (LocalMedia localMedia : fileList) {
            totalFileSize += localMedia.getSize();
        }
        // The space check uses whole kilobytes of the summed byte sizes; for example, 3000 + 1500
        // bytes makes 4500, sent as 4.
        totalFileSize = totalFileSize / 1024;
        String accessToken = PrefUtils.getAccessToken();
        //查询空间是否充足
        ServiceClient.getService().checkSpace(accessToken, totalFileSize)
                .flatMap((Function<ServiceResult, ObservableSource<LocalMedia>>) serviceResult -> {
                    // A code other than 1 throws "空间不足", which onError matches by message to show
                    // the purchase dialog instead of the generic failure toast.
                    if (serviceResult.getCode() != 1) {
                        throw new RuntimeException("空间不足");
                    }
                    return Observable.fromIterable(fileList);
                })
                .concatMap((Function<LocalMedia, ObservableSource<Pair<LocalMedia, ServiceResult<UploadInfo>>>>) localMedia -> {
                    // This step runs on the io scheduler, so the progress text is posted to the UI
                    // thread.
                    runOnUiThread(() -> showProgress("开始上传第" + localMedia.getNum() + "个文件"));
                    // Takes the real path first, then the original path, then the stored path.
                    String file_path = localMedia.getRealPath() != null ? localMedia.getRealPath() :
                            (localMedia.getOriginalPath() != null ? localMedia.getOriginalPath() : localMedia.getPath());
                    final File file = new File(file_path);
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    builder.addFormDataPart("file", file.getName(), fileBody);

                    MultipartBody multipartBody = builder.build();
                    return ServiceClient.getService().doUpload(multipartBody)
                            .map((Function<ServiceResult<UploadInfo>, Pair<LocalMedia, ServiceResult<UploadInfo>>>) uploadInfoServiceResult -> new Pair<>(localMedia, uploadInfoServiceResult));
                })
                .concatMap((Function<Pair<LocalMedia, ServiceResult<UploadInfo>>, ObservableSource<Pair<LocalMedia, ServiceResult>>>) pairS -> {
                    ServiceResult<UploadInfo> result = pairS.second;
                    // An upload reply other than code 1 throws with the server message, which ends
                    // the chain, so the remaining files are not sent and onError shows the generic
                    // failure toast.
                    if (result.getCode() != 1) {
                        throw new RuntimeException(result.getMsg());
                    }
                    LocalMedia localMedia = pairS.first;
                    UploadInfo uploadInfo = result.getData();
                    // Type 3 registers a document and type 1 a photo; any other type registers a
                    // video, which also sends the duration as text. Each call sends the file name,
                    // the uploaded URL and the size in kilobytes.
                    if (type == 3) {
                        return ServiceClient.getService()
                                .addAlbumFile(
                                        accessToken,
                                        pid,
                                        localMedia.getFileName(),
                                        uploadInfo.getUrl(),
                                        localMedia.getSize() / 1024)
                                .map((Function<ServiceResult, Pair<LocalMedia, ServiceResult>>) serviceResult -> new Pair<>(localMedia, serviceResult));
                    } else if (type == 1) {
                        return ServiceClient.getService()
                                .addAlbumPhoto(
                                        accessToken,
                                        pid,
                                        localMedia.getFileName(),
                                        uploadInfo.getUrl(),
                                        localMedia.getSize() / 1024)
                                .map((Function<ServiceResult, Pair<LocalMedia, ServiceResult>>) serviceResult -> new Pair<>(localMedia, serviceResult));
                    } else {
                        return ServiceClient.getService()
                                .addAlbumVideo(
                                        accessToken,
                                        pid,
                                        localMedia.getFileName(),
                                        uploadInfo.getUrl(),
                                        localMedia.getSize() / 1024,
                                        "" + localMedia.getDuration(),
                                        "")
                                .map((Function<ServiceResult, Pair<LocalMedia, ServiceResult>>) serviceResult -> new Pair<>(localMedia, serviceResult));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<LocalMedia, ServiceResult>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<LocalMedia, ServiceResult> result) {
                        ServiceResult serviceResult = result.second;
                        LocalMedia localMedia = result.first;
                        if (serviceResult.getCode() != 1) {
                            ToastMaster.toast("第" + localMedia.getNum() + "个文件上传失败。" + serviceResult.getMsg());
                        } else {
                            ToastMaster.toast("第" + localMedia.getNum() + "个文件上传成功。");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the space check, an upload or a registration all end here
                        // and stop any files not yet sent.
                        Log.e("ChamberAlbumActivity", e.getLocalizedMessage(), e);
                        hideProgress();
                        if ("空间不足".equals(e.getMessage())) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast("上传失败");
                        }
                        loadData();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after every file has been uploaded and registered.
                        hideProgress();
                        loadData();
                    }
                });
    }

    //下载文件
    private void downLoadFile(String fileUrl) {
        // Saves under the last path segment of the URL. If the URL has no slash, lastIndexOf
        // returns -1 and the whole URL becomes the name.
        showProgress("开始下载");
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        OkHttpDownloadHelper downloadHelper = new OkHttpDownloadHelper.Builder(fileUrl, fileName).setDownloadListener(
                new OkHttpDownloadHelper.DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        hideProgress();
                        ToastMaster.toast("下载完毕");
                    }

                    @Override
                    public void onFailure(String error) {
                        hideProgress();
                        ToastMaster.toast(error);
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // The percentage replaces the progress message on each callback; for
                        // example, 512 of 2048 bytes shows 25%.
                        float p = current * 100.0f / total;
                        showProgress("已下载：" + (int) p + "%");
                    }
                }
        ).bulid();
        downloadHelper.startDownload();
    }
}
