/*
 * Shows a confirmation dialog that uploads one file through OssClientUtil and reports the result
 * to a listener. The dialog opens in a tips state that asks whether to upload. Confirming switches
 * it to an uploading state, clears any running task and starts a resumable upload, and the
 * progress callback updates the text and the bar. On success the dialog closes and passes the
 * listener a JSON ResponseBody built from the object location. On failure it goes back to the tips
 * state and shows a toast, and the mStatus string decides what the cancel button does.
 */
package com.android.openstar.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.android.openstar.R;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.utils.OssClientUtil;
import com.android.openstar.utils.ToastMaster;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class UploadDialog extends AlertDialog {
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvConfirm;
	private TextView tvCancel;
	private File mUploadFile;
	private String mUrl;
	/**
	 * Handle of the most recent upload, replaced on each confirm and kept so doCancel can abort
	 * it.
	 */
	OSSAsyncTask<ResumableUploadResult> ossAsyncTask;

	private ProgressBar mProgressBar;
	
	/**
	 * Holds one of the STATUS constants and is written only by setDialogStatus; the cancel button
	 * reads it to choose between aborting and closing.
	 */
	private String mStatus;
	private static final String STATUS_UPLOAD_TIPS = "1";
	private static final String STATUS_UPLOADING = "2";
	private UploadDialogListener mUploadDialogListener;

	public interface UploadDialogListener {
		void uploadSuccess(ResponseBody response);

		void uploadFailure();
	}

	private final View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_confirm:
				// Starts the upload; the confirm button is hidden once the uploading state is
				// applied, so it cannot be pressed again mid-upload.
				doOkHttpDownload();
				break;
			case R.id.tv_cancel:
				// While uploading, cancel only aborts the task and does not dismiss the dialog
				// here.
				if (STATUS_UPLOADING.equals(mStatus)) {
					doCancel();
				} else {
					dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	public UploadDialog(Activity activity, String url, File uploadFile,
			UploadDialogListener uploadDialogListener) {
		super(activity, R.style.loadingDialogStyle);
		this.mUrl = url;
		this.mUploadFile = uploadFile;
		this.mUploadDialogListener = uploadDialogListener;

		// Width fills the screen and height wraps the content; this is set in the constructor,
		// before the dialog is shown.
		Window win = getWindow();
		if (win != null) {
			WindowManager.LayoutParams params = win.getAttributes();
			if (params != null) {
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);

		// The back key and outside touches cannot close the dialog, so the buttons and the upload
		// callbacks are the only ways it closes.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		tvConfirm.setOnClickListener(mClick);
		tvCancel.setOnClickListener(mClick);

		// This must come after the findViewById calls above, because setDialogStatus writes to
		// those views.
		setDialogStatus(STATUS_UPLOAD_TIPS);
	}

	private void setDialogStatus(String status) {
		String title = "";
		String content = "";
		String confirmText = "";
		boolean showComfirm = false;
		String cancelText = "";
		boolean showCancel = false;
		boolean showProgressBar = false;
		// The status is stored before the switch, so an unknown value is recorded even though the
		// views stay unchanged.
		this.mStatus = status;
		switch (status) {
			case STATUS_UPLOAD_TIPS:
				title = "视频上传";
				content = "是否上传选中视频？";
				confirmText = "上传";
				showComfirm = true;
				cancelText = "取消";
				showCancel = true;
				break;
			case STATUS_UPLOADING:
				title = "上传中...";
				content = "";
				confirmText = "";
				showComfirm = false;
				cancelText = "取消上传";
				showCancel = true;
				showProgressBar = true;
				break;
			default:
				// Unknown status leaves the views untouched
				return;
		}
		tvTitle.setText(title);
		tvContent.setText(content);
		tvConfirm.setText(confirmText);
		tvConfirm.setVisibility(showComfirm ? View.VISIBLE : View.GONE);
		tvCancel.setText(cancelText);
		tvCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		mProgressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
		// Progress resets to zero on every state change, including the return to tips after a
		// failure.
		mProgressBar.setProgress(0);

	}

	private void doOkHttpDownload() {
		setDialogStatus(STATUS_UPLOADING);
		// Aborts any still-running task before the field is overwritten by the new upload.
		this.doCancel();
		OssClientUtil.initClient(getContext());
		ossAsyncTask = OssClientUtil.upload(getContext(), mUploadFile,
				new OSSProgressCallback<ResumableUploadRequest>() {
					@Override
					public void onProgress(ResumableUploadRequest request,
							long currentSize, long totalSize) {
						// Multiplying by 100f keeps the math in float, so 512 of 2048 bytes gives
						// 25 instead of truncating to 0 first.
						int progress = (int) (currentSize * 100f / totalSize);
						String content = "已上传：" + progress + "%";
						tvContent.setText(content);
						mProgressBar.setProgress(progress);
					}
				}, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
					@Override
					public void onSuccess(ResumableUploadRequest request,
							ResumableUploadResult result) {
						dismiss();
						if (mUploadDialogListener != null) {
							Gson gson = new Gson();
							Log.d("UploadDialog", "ResumableUploadResult:"+gson.toJson(result));
							// Wraps the result in a ServiceResult with code 1 and the object
							// location as its url, serialized as an application/json body for the
							// listener.
							ServiceResult<UploadInfo> serviceResult = new ServiceResult<>();
							serviceResult.setCode(1);
							UploadInfo uploadInfo=new UploadInfo();
							uploadInfo.setUrl(result.getLocation());
							serviceResult.setData(uploadInfo);
							String json = gson.toJson(serviceResult);
							ResponseBody body = ResponseBody.create(
									MediaType.get("application/json"), json);
							mUploadDialogListener.uploadSuccess(body);
						}
					}

					@Override
					public void onFailure(ResumableUploadRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						setDialogStatus(STATUS_UPLOAD_TIPS);
						// The client exception's message is preferred, and the service exception's
						// message is used when no client exception is given.
						ToastMaster.toast(clientException!=null?clientException.getMessage():serviceException.getMessage());
						// Without a listener the dialog stays open in the tips state, so the user
						// can confirm again.
						if (mUploadDialogListener != null) {
							dismiss();
							mUploadDialogListener.uploadFailure();
						}
					}
				});
	}

	private void doCancel() {
		// Cancels only a task that is still running; a null field before the first upload, or a
		// finished or already cancelled task, is left alone.
		if (ossAsyncTask != null && !ossAsyncTask.isCanceled()&&!ossAsyncTask.isCompleted()) {
			ossAsyncTask.cancel();
		}
	}
}
