package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.config.Constants;
import com.android.openstar.server.OpenStarServer;
import com.android.openstar.server.OssServer;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.dialog.UploadDialog;
import com.android.openstar.utils.OssClientUtil;
import com.android.openstar.utils.PrefUtils;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 测试的共同部分：启动后台替身并让 App 的请求都发往它；Rx 的线程在测试中同步执行
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static OpenStarServer server;
    /**
     * Static and started only once; it is not stopped here, so later classes reuse the same
     * instance.
     */
    protected static OssServer oss;

    @BeforeClass
    public static void startServer() throws Exception {
        // Retrofit 只在 java.vm.name 为 Dalvik 时（真机上）把 enqueue 的回调交给主线程：宿主上照真机初始化它
        String vm = System.getProperty("java.vm.name");
        // Temporary: the finally block restores the host value even if loading the class fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading the class runs its static setup while the property still says Dalvik.
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        server = OpenStarServer.start();
        System.setProperty(Constants.KEY_SERVER, server.url());
        // OssClientUtil 只建一次 OSS 客户端，所以 OSS 的替身在测试进程里只启动一次
        if (oss == null) {
            oss = OssServer.start();
            System.setProperty(OssClientUtil.KEY_OSS, oss.url());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runRxInline() {
        // 相册的连点保护记着上一个测试的点击时间
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // FileProvider 在进程里记着它第一次读到的目录，而每个测试的临时目录不同
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // 真机上公共目录（Download 等）就在外部存储的根下；Robolectric 把两者放在不同的临时目录
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // trampoline runs work on the calling thread, so a subscribeOn(io)/observeOn(main) chain
        // finishes before the click that started it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Clears both handlers so code outside these tests gets the default schedulers back.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * from 启动的下一个界面（核对它的类）
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each start can be consumed
        // only once; if nothing was started, the check fails on the null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the real intent so its extras reach the new screen; setup() runs create,
        // start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * TextView 显示的文字
     */
    protected static String text(View view) {
        // Casts to TextView, so any other view type fails here.
        return ((TextView) view).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * 视图树里（含 view 本身）某类的所有视图，按树的先序
     */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself is checked before its children, giving pre-order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * root 之下列表 listId 的项数
     */
    protected static int count(View root, int listId) {
        // Counts the adapter's items, including any not currently laid out.
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * 一张 width×height 的真 JPEG 图片，写到 file
     */
    protected static File jpegFile(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap compressed at quality 90 gives a file that decodes as a
            // real JPEG.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * WebView 最后加载的网页：地址须在后台替身上，替身以 200 回答网页；返回网页内容
     */
    protected static String loadedPage(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/"));
        // A fresh OkHttpClient fetches the page again, independently of the app's own client.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.header("Content-Type").startsWith("text/html"));
            return response.body().string();
        }
    }

    /**
     * 点对话框的“确定”
     */
    protected static void confirmDialog() {
        // Acts on whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * 等待回调（Retrofit 的 enqueue 在其他线程完成后回到主线程）
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds. When time runs out it returns quietly,
        // so callers assert afterwards. Each round runs the tasks posted to the main looper, where
        // Retrofit callbacks arrive.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * 一个视频文件（两个 OSS 分片大小），它的第一帧和时长由媒体解码的影子给出
     */
    protected static File videoFile(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        // 300 × 1024 = 307200 bytes from Random(1), so the content is the same on every run.
        byte[] bytes = new byte[300 * 1024];
        new Random(1).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        // Both the frame at time 1 and the duration of "12000" are registered for this exact path
        // only.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        return file;
    }

    /**
     * 在打开的图库里选中这个视频
     */
    protected static void pickVideo(File video) {
        LocalMedia media = LocalMedia.generateLocalMedia(video.getPath(), "video/mp4");
        // The gallery must already be open so the library's result listener is set.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media)));
    }

    /**
     * 做 action，在弹出的“视频上传”框里点“上传”，等上传到 OSS 的替身、之后的保存结束
     */
    protected static void uploadVideo(Runnable action) throws Exception {
        // Remembering the current dialog prevents an older UploadDialog from being taken for the
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof UploadDialog);
        Dialog upload = ShadowDialog.getLatestDialog();
        // Confirming the upload dialog starts the upload.
        confirmDialog();
        // The dialog closes only after the upload and the save that follows it have finished.
        waitFor(() -> !upload.isShowing());
    }

    /**
     * 已登录的会员用开星豆买下“恒星”（100G 空间），豆由测试自己充值
     */
    protected static void buyStarWithBeans(String mobile) {
        Map<String, Object> member = server.find("member", "mobile", mobile);
        // 1000 beans are credited directly on the server, so the purchase below can be paid for.
        server.creditBeans((String) member.get("id"), 1000);
        String starId = (String) server.find("star", "name", "恒星").get("id");
        // The "bean" order type pays with the member's beans; blockingFirst waits for the reply,
        // so the space exists when this returns.
        ServiceClient.getService().getAlipayOrderInfo(PrefUtils.getAccessToken(), "bean", starId, (String) member.get("code"))
                .blockingFirst();
    }

    /**
     * 像用户一样在启动页用账号和密码登录；返回启动页
     */
    protected static LoginActivity loginThroughApp(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.et_login_account, account);
        setText(login, R.id.et_login_password, password);
        // Returns the screen without waiting, so callers check the toast or the next started
        // activity themselves.
        click(login, R.id.tv_login);
        return login;
    }

    /**
     * 像用户一样在启动页注册一个账号：获取验证码、填写、注册；返回启动页之后打开的界面
     */
    protected static Intent registerThroughApp(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(activity, R.id.et_login_account, mobile);
        setText(activity, R.id.et_login_password, password);
        click(activity, R.id.tv_login_get_code);
        setText(activity, R.id.et_login_code, server.lastSmsCode(mobile));
        click(activity, R.id.tv_login_register);
        // Returns the intent rather than a screen, so each caller decides which activity to build
        // from it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
