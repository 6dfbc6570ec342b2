/*
 * Collects feedback text plus up to three pictures, uploads each picture to get a URL, then posts
 * the text and the comma-joined URLs. mPhotoList is the shared state: the picker callback refills
 * it with local paths, the adapter shows it in a three-column grid, and doUpload walks it index by
 * index. Each returned URL is stored on its UploadInfo before the chain moves on, and
 * submitFeedBack runs after the last picture. Progress is shown during the work and cleared on the
 * final result or the first error. Compressed copies written to mTempPath are removed when the
 * activity is destroyed.
 */
package com.android.openstar.ui.activity.mine;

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
import com.android.openstar.app.GlideEngine;
import com.android.openstar.config.Constants;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.FeedBackBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.MineFeedBackListAdapter;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MineFeedBackActivity extends BaseActivity {

  private EditText etInfoFeedback;
  private RecyclerView rvPhotoFeeback;
  /**
   * Each entry holds a local path and, once uploaded, a URL; a non-empty URL marks the picture as
   * already sent.
   */
  private List<UploadInfo> mPhotoList;
  private MineFeedBackListAdapter mPhotoAdapter;
  private String mTempPath;
  /**
   * Last picker result, handed back to the picker so earlier choices appear preselected.
   */
  private ArrayList<LocalMedia> mPhotoMediaList = new ArrayList<>();

  public static void show(Activity mActivity) {
    Intent intent = new Intent();
    intent.setClass(mActivity, MineFeedBackActivity.class);
    mActivity.startActivity(intent);
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_mine_feedback;
  }

  @Override
  protected void initData() {
    super.initData();

    // Created here and emptied in onDestroy; doCompressPicture writes its output into this folder.
    mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;

    FileUtils.createdirectory(mTempPath);

    mPhotoList = new ArrayList<>();
    // The adapter holds this same list instance, so later in-place changes to mPhotoList only need
    // notifyDataSetChanged.
    mPhotoAdapter = new MineFeedBackListAdapter(this, mPhotoList);
    mPhotoAdapter.setListClick(mListClick);
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    initToolBar();

    etInfoFeedback = findViewById(R.id.et_info_feedback);
    rvPhotoFeeback = findViewById(R.id.rv_photo_feeback);
    rvPhotoFeeback.setLayoutManager(new GridLayoutManager(this, 3));
    rvPhotoFeeback.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
    rvPhotoFeeback.setAdapter(mPhotoAdapter);
  }

  /**
   * A click on any grid item opens the image picker; the position is not used.
   */
  private IOnListClickListener mListClick = new OnListClickListener() {
    @Override
    public void onItemClick(int position) {
      PictureSelector.create(MineFeedBackActivity.this).openGallery(SelectMimeType.ofImage()).setSelectedData(mPhotoMediaList).setImageEngine(GlideEngine.createGlideEngine())
          .setMaxSelectNum(3).isWithSelectVideoImage(true).forResult(new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
          mPhotoMediaList.clear();
          mPhotoMediaList.addAll(result);

          List<String> selectList = new ArrayList<>();
          // Clearing drops URLs from earlier uploads, so every newly picked picture is uploaded
          // again on submit.
          mPhotoList.clear();

          for (int i = 0; i < result.size(); i++) {
            LocalMedia localMedia = result.get(i);
            String path;
            // Works through the media's paths in turn, ending with getPath when the others are
            // null.
            if (localMedia.getSandboxPath() != null) {
              path = localMedia.getRealPath();
              //图片沙盒路径
            } else if (localMedia.getRealPath() != null) {
              //图片物理路径
              path = localMedia.getRealPath();
            } else if (localMedia.getOriginalPath() != null) {
              //图片原始路径
              path = localMedia.getOriginalPath();
            } else {
              //图片原图路径
              path = localMedia.getPath();
            }
            selectList.add(path);

            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setPath(path);
            mPhotoList.add(uploadInfo);
          }

          mPhotoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel() {

        }
      });
    }
  };

  private void initToolBar() {
    ImageView ivBack = findViewById(R.id.iv_toolbar_back);
    TextView tvTitle = findViewById(R.id.tv_toolbar_title);
    TextView tvAction = findViewById(R.id.tv_toolbar_action);
    tvTitle.setText("反馈意见");
    tvTitle.setVisibility(View.VISIBLE);
    ivBack.setOnClickListener(mClick);
    tvAction.setOnClickListener(mClick);
    tvAction.setText("提交");
    tvAction.setVisibility(View.VISIBLE);
  }

  public View.OnClickListener mClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int vid = v.getId();
      if (vid == R.id.iv_toolbar_back) {
        finish();
      } else if (vid == R.id.tv_toolbar_action) {
        // Submit needs non-empty text before the upload chain starts at index 0; submitFeedBack
        // checks the text again before posting.
        if (TextUtils.isEmpty(etInfoFeedback.getText().toString())) {
          ToastMaster.toast("请输入反馈意见");
          return;
        }
        doUpload(0);
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Deletes the compressed copies kept in mTempPath.
    DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
  }

  /**
   * Compresses photoList one path at a time, each callback recursing with position + 1 so files
   * are handled in order. Each compressed file is appended to mPhotoList as a new UploadInfo, and
   * a failure shows a toast and moves on. Once position passes the end, the adapter is refreshed
   * and progress is hidden. For two paths where the second fails, mPhotoList gains one entry.
   */
  private void doCompressPicture(final List<String> photoList, final int position) {

    if (position >= photoList.size()) {
      mPhotoAdapter.notifyDataSetChanged();

      hideProgress();
      return;
    }

    String photoPath = photoList.get(position);

    File photoFile = new File(photoPath);

    String targetDir = mTempPath;

    // ignoreBy(100) sets Luban's size threshold below which a file is not compressed.
    Luban.with(this).load(photoFile).setTargetDir(targetDir).ignoreBy(100).setCompressListener(new OnCompressListener() {

      @Override
      public void onStart() {
        showProgress("正在处理第" + (position + 1) + "张图片...");
      }

      @Override
      public void onSuccess(int index, File file) {

        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setPath(file.getAbsolutePath());
        mPhotoList.add(uploadInfo);

        doCompressPicture(photoList, position + 1);

      }

      @Override
      public void onError(int index, Throwable e) {
        ToastMaster.toast("第" + (position + 1) + "张图片处理失败");

        doCompressPicture(photoList, position + 1);
      }
    }).launch();

  }

  /**
   * Uploads mPhotoList entries from position onward, one request at a time, and calls
   * submitFeedBack after the last; with no pictures it submits at once. With three entries where
   * the second upload fails, entry 0 gets a URL and entry 1 shows the error and stops the chain.
   * Pressing submit again skips entry 0 because it has a URL and retries from entry 1.
   */
  private void doUpload(final int position) {
    if (position >= mPhotoList.size()) {
      submitFeedBack();

      return;
    }

    final UploadInfo uploadInfo = mPhotoList.get(position);

    String url = uploadInfo.getUrl();

    if (!TextUtils.isEmpty(url)) {
      doUpload(position + 1);
      return;
    }

    showProgress("正在上传第" + (position + 1) + "张...");

    final String photoPath = uploadInfo.getPath();

    File photoFile = new File(photoPath);

    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    // The server receives the file under the form field name "file", with the file's own name.
    builder.addFormDataPart("file", photoFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), photoFile));
    MultipartBody body = builder.build();

    ServiceClient.getService().doUpload(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
      @Override
      public void onSuccess(ServiceResult<UploadInfo> uploadInfoServiceResult) {

        // A result counts only if it carries data with a non-empty URL; anything else falls
        // through to onError with a fixed message.
        UploadInfo serviceReaultData = uploadInfoServiceResult.getData();
        if (serviceReaultData != null) {
          String upUrl = serviceReaultData.getUrl();
          if (!TextUtils.isEmpty(upUrl)) {
            uploadInfo.setUrl(upUrl);
            doUpload(position + 1);
            return;
          }
        }

        onError("图片上传失败，请重试");
      }

      @Override
      public void onError(String errMsg) {
        super.onError(errMsg);

        ToastMaster.toast(errMsg);
        // Hiding progress here ends the chain without submitting; URLs already set stay on their
        // entries.
        hideProgress();
      }
    });
  }

  /**
   * Posts the text and picture URLs with the access token, and closes the screen when the reply
   * code is 1.
   */
  public void submitFeedBack() {
    String mContent = etInfoFeedback.getText().toString();
    if (TextUtils.isEmpty(mContent)) {
      hideProgress();
      ToastMaster.toast("请输入反馈意见");
      return;
    }
    showProgress("提交中");
    // 组装上传图片地址
    StringBuilder mImages = new StringBuilder();
    // Entries without a URL are skipped, and a comma follows each URL that is not at the last
    // index, so URLs a, b and c give "a,b,c".
    for (int i = 0; i < mPhotoList.size(); i++) {
      String url = mPhotoList.get(i).getUrl();
      if (!TextUtils.isEmpty(url)) {
        mImages.append(url);
        if (i < mPhotoList.size() - 1) {
          mImages.append(",");
        }
      }
    }
    String mToken = PrefUtils.getAccessToken();
    String images = mImages.toString();
    // A separate Retrofit instance is built for this call. It reuses ServiceClient's OkHttp client
    // with its own base URL and Gson converter, and its enqueue callbacks arrive on the Android
    // main thread.
    Retrofit retrofit = new Retrofit.Builder().baseUrl("https://app.feedback.example/index.php/api/").client(ServiceClient.getOkHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();
    ServiceApi mService = retrofit.create(ServiceApi.class);
    mService.feedBack(mContent, images, mToken).enqueue(new Callback<FeedBackBean>() {
      @Override
      public void onResponse(Call<FeedBackBean> call, Response<FeedBackBean> response) {
        FeedBackBean feedBack = response.body();
        // A null body, as from a non-2xx response, or any other code is shown as a failure, with
        // the server message when there is one.
        if (feedBack != null && feedBack.getCode() == 1) {
          ToastMaster.toast("提交成功");
          hideProgress();
          finish();
        } else {
          hideProgress();
          ToastMaster.toast("提交失败" + (feedBack != null ? feedBack.getMsg() : ""));
        }
      }

      @Override
      public void onFailure(Call<FeedBackBean> call, Throwable t) {
        // Transport failures such as no connection end here, and the screen stays open for another
        // try.
        ToastMaster.toast("网络链接失败");
        hideProgress();
      }
    });
  }
}
