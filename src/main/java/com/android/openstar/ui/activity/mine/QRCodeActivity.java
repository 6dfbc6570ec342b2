/*
 * Shows the signed-in user's invite screen: avatar, display name and code come from local user
 * info, a share web page is loaded for the member id, and a QR image is fetched from the server.
 * The toolbar's share action opens a bottom dialog whose two WeChat buttons render the whole web
 * page into a JPEG and pass its path to ShareSDK. One click listener, mClick, serves both the
 * toolbar and the dialog buttons. The scale field is written both by the web client's scale
 * callback and by the capture step that reads it.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.QRBean;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ThreadPoolUtils;
import com.android.openstar.utils.ToastMaster;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QRCodeActivity extends BaseActivity {
    private ImageView ivAva;
    private ImageView ivQR;
    private Dialog mBottomDialog;
    private TextView tvName;
    private TextView tvCode;
    private WebView webPage;
    private String shareImage = "";
    private Platform wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before any WebView exists; without it, WebView.draw renders only the visible part,
        // and saveSharePage would capture a partial page instead of the whole document.
        WebView.enableSlowWholeDocumentDraw();
        super.onCreate(savedInstanceState);
    }

    /**
     * Static launcher, so callers only need an Activity to open this screen.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, QRCodeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void initData() {
        super.initData();
        // Glide requires clearDiskCache to run off the main thread, so it is handed to the
        // single-thread executor rather than called inline.
        ThreadPoolUtils.getInstache().singleExecute(new Runnable() {
            @Override
            public void run() {
                Glide.get(QRCodeActivity.this).clearDiskCache();
            }
        });

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolBar();
        ivAva = (ImageView) findViewById(R.id.im_code_avatar);
        ivQR = (ImageView) findViewById(R.id.im_qr_code);
        tvCode = (TextView) findViewById(R.id.tv_qrcode);
        tvName = (TextView) findViewById(R.id.tv_qrcode_name);
        webPage = (WebView) findViewById(R.id.vWebPage);
        UserInfo userInfo = getLocalUserInfo();
        String head = userInfo.getAvatar();
        String name = userInfo.getDisplayName();
        String account = userInfo.getCode();

        // The same drawable serves as placeholder and error image, so a missing or failed avatar
        // URL still shows the default picture.
        GlideApp.with(this)
                .load(head)
                .placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv)
                .dontAnimate()
                .centerCrop()
                .into(ivAva);

        tvName.setText(name);
        tvCode.setText(account);

        // JavaScript is enabled so the share page can run its scripts before it is captured.
        webPage.getSettings().setJavaScriptEnabled(true);

        // The member id fills the %s slot, so each user loads their own share page.
        String url = String.format("http://app.service.example/index.php?s=/api/member/kxShareH5&member_id=%s", PrefUtils.getMemberId());
        webPage.loadUrl(ServiceClient.toServer(url));

        initDialog();
        getQrCodeInfo();

        // The client tracks zoom changes into scale and shows a progress indicator from page start
        // until page finish.
        webPage.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView webView, float v, float v1) {
                super.onScaleChanged(webView, v, v1);
                // The second float is the new scale; saveSharePage reads getScale again anyway, so
                // this value matters only between captures.
                scale = v1;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                showProgress("加载中");
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideProgress();
            }
        });
    }

    private void initToolBar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tvAction = (TextView) findViewById(R.id.tv_toolbar_action);
        tvTitle.setText("邀请二维码");
        ivBack.setOnClickListener(mClick);
        tvAction.setText("分享");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(mClick);
    }

    /**
     * Builds its own Retrofit with a fixed base URL but the shared OkHttp client, then sends the
     * access token asynchronously.
     */
    private void getQrCodeInfo() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://app.service.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient())
                .build();

        retrofit.create(ServiceApi.class).genQRcode(PrefUtils.getAccessToken()).enqueue(new Callback<QRBean>() {
            @Override
            public void onResponse(Call<QRBean> call, Response<QRBean> response) {
                // A null body, such as from an HTTP error status, is dropped without any message;
                // only a transport failure reaches onFailure and shows a toast.
                if (response.body() != null) {
                    // Code 1 means success: the data field is the QR image URL, which is loaded
                    // into ivQR and kept in shareImage. Any other code shows the server's message.
                    if (response.body().getCode() == 1) {
                        GlideApp.with(QRCodeActivity.this)
                                .load(response.body().getData())
                                .placeholder(R.drawable.register_logo3x)
                                .error(R.drawable.register_logo3x)
                                .dontAnimate()
                                .fitCenter()
                                .into(ivQR);
                        shareImage = response.body().getData();
                    } else {
                        ToastMaster.toast(response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<QRBean> call, Throwable t) {
                ToastMaster.toast("网络请求失败");
            }
        });
    }

    /**
     * Returns the absolute path of the written JPEG, or an empty string if writing fails;
     * shareToWeChat treats the empty string as the signal to abort.
     */
    private String saveSharePage() {
        String sharePagePath = "";
        scale = webPage.getScale();
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(webPage.getWidth(), (int) (webPage.getContentHeight() * scale),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webPage.draw(canvas);

        // The fixed name sharePage.jpg means each capture overwrites the previous one.
        sharePagePath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        File file = new File(sharePagePath, "sharePage.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The path is set only after compress and flush succeed, so a partly written file is
            // reported as a failure.
            sharePagePath = file.getAbsolutePath();
        } catch (Exception e) {
            sharePagePath = "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is recycled only after its pixels have been compressed to disk, which frees
        // the large buffer at once.
        bitmap.recycle();

        return sharePagePath;
    }

    float scale;

    /**
     * A platformName of "wechat" selects the WeChat chat share; any other value shares to Moments.
     * The listener callbacks are empty, so success, error and cancel all go unreported.
     */
    private void shareToWeChat(String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        String imagePath = saveSharePage();
        // If the capture failed, the method returns silently; the user has only the toast shown by
        // the click handler.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        sp.setImagePath(imagePath);
        if (platformName.equals("wechat")) {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
                //do nothing
            }
        });
        wechat.share(sp);
    }

    /**
     * The dialog content is stretched to the full screen width and anchored at the bottom. Tapping
     * outside the dialog dismisses it.
     */
    private void initDialog() {
        mBottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_my_bottom, null);
        mBottomDialog.setContentView(contentView);
        // The content view's layout params must be MarginLayoutParams for this cast to succeed.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(params);
        mBottomDialog.setCanceledOnTouchOutside(true);
        mBottomDialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        mBottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        contentView.findViewById(R.id.iv_share_wechat).setOnClickListener(mClick);
        contentView.findViewById(R.id.iv_share_wechat_friends).setOnClickListener(mClick);
        contentView.findViewById(R.id.tv_share_cancel).setOnClickListener(mClick);
    }

    /**
     * Routes clicks by view id, both for toolbar views wired in initToolBar and for dialog views
     * wired in initDialog.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_toolbar_action:
                    // The dialog is null until initDialog runs from initView, hence the check
                    // before showing it.
                    if (mBottomDialog != null) {
                        mBottomDialog.show();
                    }
                    break;
                case R.id.iv_share_wechat:
                    ToastMaster.toast("微信分享");
                    shareToWeChat("wechat");
                    break;
                case R.id.iv_share_wechat_friends:
                    ToastMaster.toast("微信朋友圈分享");
                    shareToWeChat("wechatmoment");
                    break;
                case R.id.tv_share_cancel:
                    // Dismisses only if the dialog is showing. The share buttons leave the dialog
                    // open while sharing.
                    if (mBottomDialog.isShowing()) {
                        mBottomDialog.dismiss();
                    }
                    break;
                case R.id.iv_toolbar_back:
                    finish();
                    break;
            }
        }
    };
}
