package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.openstar.ui.activity.experience.ChamberActivity;
import com.android.openstar.ui.activity.experience.ChamberPasswordActivity;
import com.android.openstar.ui.activity.experience.ChamberPasswordForgetActivity;
import com.android.openstar.ui.activity.experience.ChamberPublicTimeActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.widget.PasswordView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * 密室（issue 13）：设置、进入、重置密码……
 */
public class ChamberJobsTest extends AppTestCase {

    /**
     * 注册账号，打开主界面的经历标签页
     */
    private static MainActivity experienceTab(String mobile) {
        registerThroughApp(mobile, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_tab_experience);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * 下一个界面（由 activity 启动的）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class<Activity>) (Class<?>) type, intent).setup().get();
    }

    /**
     * 等界面刷新后点经历页头部的“进入密室”
     */
    private static void intoChamber(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(main, R.id.tv_into_chamber);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * 首次进入密室：设置密码（两次）和公开日期
     */
    private static void setUpChamber(MainActivity main) {
        intoChamber(main);
        ChamberPublicTimeActivity setUp = next(main, ChamberPublicTimeActivity.class);
        setText(setUp, R.id.first_password, "123456");
        setText(setUp, R.id.comfit_password, "123456");
        click(setUp, R.id.tv_toolbar_action);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static void typePassword(Activity activity, String password) {
        PasswordView view = activity.findViewById(R.id.passwordView);
        for (char c : password.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + c - '0';
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /**
     * 进入密室：输入密码，打开密室主界面
     */
    private static ChamberActivity enterChamber(MainActivity main, String password) {
        intoChamber(main);
        ChamberPasswordActivity enter = next(main, ChamberPasswordActivity.class);
        typePassword(enter, password);
        return next(enter, ChamberActivity.class);
    }

    @Test
    public void setUpChamberRefusesMismatchedPasswords() {
        MainActivity main = experienceTab("13900013001");
        intoChamber(main);
        ChamberPublicTimeActivity setUp = next(main, ChamberPublicTimeActivity.class);
        setText(setUp, R.id.first_password, "123456");
        setText(setUp, R.id.comfit_password, "654321");
        click(setUp, R.id.tv_toolbar_action);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        setUpChamber(main);
        intoChamber(main);
        assertEquals(ChamberPasswordActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterChamberThenChangePublicDate() {
        MainActivity main = experienceTab("13900013002");
        setUpChamber(main);
        intoChamber(main);
        ChamberPasswordActivity enter = next(main, ChamberPasswordActivity.class);
        typePassword(enter, "111111");
        assertEquals("密室密码错误", ShadowToast.getTextOfLatestToast());

        ChamberActivity chamber = enterChamber(main, "123456");
        assertEquals("密传  (0)", text(chamber, R.id.tv_chamber_transfer));
        click(chamber, R.id.tv_toolbar_action);
        ChamberPublicTimeActivity publicTime = next(chamber, ChamberPublicTimeActivity.class);
        setText(publicTime, R.id.et_year, "2088");
        setText(publicTime, R.id.et_mount, "6");
        setText(publicTime, R.id.et_day, "1");
        click(publicTime, R.id.tv_toolbar_action);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        chamber = enterChamber(main, "123456");
        click(chamber, R.id.tv_toolbar_action);
        publicTime = next(chamber, ChamberPublicTimeActivity.class);
        assertEquals("2088-06-01", text(publicTime, R.id.et_year) + "-" + text(publicTime, R.id.et_mount)
                + "-" + text(publicTime, R.id.et_day));
    }

    @Test
    public void resetChamberPasswordWithSmsCode() {
        MainActivity main = experienceTab("13900013003");
        setUpChamber(main);
        intoChamber(main);
        ChamberPasswordActivity enter = next(main, ChamberPasswordActivity.class);
        click(enter, R.id.tv_toolbar_action);
        ChamberPasswordForgetActivity forget = next(enter, ChamberPasswordForgetActivity.class);
        setText(forget, R.id.et_forget_phone_number, "13900013003");
        click(forget, R.id.bt_forget_get_certified_code);
        setText(forget, R.id.et_forget_new_password, "654321");
        setText(forget, R.id.et_forget_new_confirm_password, "654321");
        setText(forget, R.id.et_forget_certified_code, "000000");
        click(forget, R.id.bt_forget_password);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        setText(forget, R.id.et_forget_certified_code, server.lastSmsCode("13900013003"));
        click(forget, R.id.bt_forget_password);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        enterChamber(main, "654321");
    }
}
