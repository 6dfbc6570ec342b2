/*
 * Drives an app-update prompt through three states held in mStatus: a tips screen with the
 * version's title and notes, a downloading screen with a progress bar, and a success screen that
 * offers installation. The confirm button starts the download from tips or installs from success.
 * The cancel button stops an active download; in the other states it dismisses the dialog, first
 * calling MainActivity.showForFinishApp when the update is forced. Download callbacks move the
 * state forward to success or back to tips. Installation first checks the unknown-sources
 * permission on API 26 and above. Back presses and outside taps do not close the dialog.
 */
package com.android.openstar.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.openstar.R;
import com.android.openstar.model.VersionInfo;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.utils.OkHttpDownloadHelper;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.ToastMaster;

import java.io.File;

/**
 * 下载弹窗
 */
public class DownloadDialog extends AlertDialog {

    private static final String APK_NAME = "StarFamily";

    private Activity mActivity;
    private String mApkName;

    private OkHttpDownloadHelper mHelper;

    private VersionInfo mVersionInfo;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;
    private ProgressBar mProgressBar;

    /**
     * Holds one of the three STATUS_ constants and is set only through setDialogStatus.
     */
    private String mStatus;
    /**
     * Set by a successful download. doInstallApk treats null or a missing file as a failed
     * download.
     */
    private File mApkFile;
    private static final String STATUS_DOWNLOAD_TIPS = "1";
    private static final String STATUS_DOWNLOADING = "2";
    private static final String STATUS_DOWNLOAD_SUCCESS = "3";

    public DownloadDialog(Activity activity, VersionInfo version) {
        super(activity, R.style.loadingDialogStyle);
        mActivity = activity;
        mVersionInfo = version;
        // Builds the local file name from the version; for example, version "1.2.3" gives
        // "StarFamily_1_2_3.apk". getVersion must return non-null here because replace is called
        // on it.
        mApkName = String.format("%s_%s.apk", APK_NAME,
                mVersionInfo.getVersion().replace(".", "_"));

        Window dialogWindow = getWindow();
        if(dialogWindow != null){
            //设置dialog大小
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if(lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);

        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        mProgressBar = findViewById(R.id.progressBar);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvConfirm.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

        // Must come after the findViewById calls, since setDialogStatus writes to every view.
        setDialogStatus(STATUS_DOWNLOAD_TIPS);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // While downloading, cancel only asks the helper to stop, and the dialog stays
                    // showing. In the other states it closes the dialog.
                    if(STATUS_DOWNLOADING.equals(mStatus)) {
                        doCancel();
                    } else {
                        if(mVersionInfo.isForceUpdate()) {
                            // 退出程序
                            MainActivity.showForFinishApp(mActivity);
                        }
                        dismiss();
                    }
                    break;

                case R.id.tv_confirm:
                    // In the downloading state the confirm button is hidden, so only the tips and
                    // success states lead anywhere.
                    if(STATUS_DOWNLOAD_TIPS.equals(mStatus)) {
                        doOkHttpDownload();
                    } else if(STATUS_DOWNLOAD_SUCCESS.equals(mStatus)) {
                        doInstallApk();
                    }
                    break;
            }
        }
    };

    /**
     * Resets every view from defaults so no text or progress carries over between states. The
     * cancel label reads 退出程序 for a forced update and 取消 otherwise, except 取消下载 while downloading.
     * An unknown status is still stored but leaves the views unchanged.
     */
    private void setDialogStatus(String status) {
        String title = "";
        String contents = "";
        String confirmText = "";
        String cancelText = mVersionInfo.isForceUpdate() ? "退出程序" : "取消";
        boolean showProgress = false;
        boolean showConfirm = true;

        mStatus = status;
        switch (mStatus) {
            case STATUS_DOWNLOAD_TIPS: {
                title = mVersionInfo.getTitle();
                contents = mVersionInfo.getContents();
                confirmText = "更新";
                break;
            }
            case STATUS_DOWNLOADING: {
                title = "下载中...";
                confirmText = "";
                showProgress = true;
                showConfirm = false;
                cancelText = "取消下载";
                break;
            }
            case STATUS_DOWNLOAD_SUCCESS: {
                title = "下载成功";
                confirmText = "立即安装";
                break;
            }
            default: return;
        }

        tvTitle.setText(title);
        tvContent.setText(contents);
        tvConfirm.setText(confirmText);
        tvConfirm.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        tvCancel.setText(cancelText);
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mProgressBar.setProgress(0);
    }

    private void doOkHttpDownload() {
        setDialogStatus(STATUS_DOWNLOADING);

        // Asks any earlier helper to stop before mHelper is replaced, so that download is told to
        // stop before its reference is lost.
        doCancel();

        String url = mVersionInfo.getDownload();
        mHelper = new OkHttpDownloadHelper.Builder(url, mApkName).setDownloadListener(new OkHttpDownloadHelper.DownloadListener() {
            @Override
            public void onSuccess(File apkFile) {
                mApkFile = apkFile;
                setDialogStatus(STATUS_DOWNLOAD_SUCCESS);
                // Installs at once. If that returns early because the permission is missing, the
                // success screen lets the user tap 立即安装 again after granting it.
                doInstallApk();
            }

            @Override
            public void onFailure(String error) {
                // Returns to the tips screen so the confirm button can start a new download.
                setDialogStatus(STATUS_DOWNLOAD_TIPS);
                ToastMaster.toast(error);
            }

            @Override
            public void onProgress(long currentLength, long totalLength) {
                // Computes a percentage from bytes, truncated to an int; for example, 512 of 2048
                // gives 25 and shows 已下载：25%.
                int progress = (int) (currentLength * 100.0f / totalLength);
                String content = "已下载：" + progress + "%";
                tvContent.setText(content);
                mProgressBar.setProgress(progress);
            }
        }).bulid();

        mHelper.startDownload();
    }

    private void doCancel() {
        if(mHelper != null) {
            mHelper.cancelDownload();
        }
    }

    private void doInstallApk() {
        /* 申请权限检查 */
        if(!checkPermissionOpen()) {
            ToastMaster.toast("请开启权限");
            return;
        }

        if(mApkFile != null && mApkFile.exists()) {
            Uri uri = PermissionsHelper.getFileUri(mActivity, mApkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Grants the receiving installer activity read access to the URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        } else {
            setDialogStatus(STATUS_DOWNLOAD_TIPS);
            ToastMaster.toast("下载失败，请重试");
        }
    }

    /** 权限管理 */
    private boolean checkPermissionOpen() {
        // From API 26, installing needs the per-app unknown-sources permission. If it is missing,
        // this opens that settings screen and returns false, so the caller stops.
        if(Build.VERSION.SDK_INT >= 26) {
            boolean hasInstallPermission = mActivity.getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                mActivity.startActivity(intent);
                return false;
            }
        }
        return true;
    }
}
