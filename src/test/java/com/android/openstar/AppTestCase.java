package com.android.openstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.openstar.config.Constants;
import com.android.openstar.server.OpenStarServer;
import com.android.openstar.ui.activity.login.LoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * 测试的共同部分：启动后台替身并让 App 的请求都发往它；Rx 的线程在测试中同步执行
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static OpenStarServer server;

    @BeforeClass
    public static void startServer() {
        // Retrofit 据此选用 Android 平台：enqueue 的回调像在手机上一样回到主线程
        System.setProperty("java.vm.name", "Dalvik");
        server = OpenStarServer.start();
        System.setProperty(Constants.KEY_SERVER, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runRxInline() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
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
     * 等待回调（Retrofit 的 enqueue 在其他线程完成后回到主线程）
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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
        return shadowOf(activity).getNextStartedActivity();
    }
}
