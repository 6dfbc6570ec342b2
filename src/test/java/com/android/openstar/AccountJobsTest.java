package com.android.openstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.login.ResetPassWordActivity;
import com.android.openstar.ui.activity.login.WebPageActivity;
import com.android.openstar.ui.activity.login.WriteUserInfo;
import com.android.openstar.ui.activity.mine.MineAppellationActivity;
import com.android.openstar.ui.activity.mine.MineBackFunctionActivity;
import com.android.openstar.ui.activity.mine.MineFeedBackActivity;
import com.android.openstar.ui.activity.mine.MineFontSizeActivity;
import com.android.openstar.ui.activity.mine.MineSettingAboutActivity;
import com.android.openstar.ui.activity.mine.MineSettingAboutDetailActivity;
import com.android.openstar.ui.activity.mine.MineSettingActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.fragment.MineFragment;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.customizeview.DatePickerDialog;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * 注册、登录与设置：填写基本信息、登录、找回密码、退出、注销、检查更新、字体大小、关于与帮助、客服电话、意见反馈
 */
public class AccountJobsTest extends AppTestCase {

    /**
     * 注册后跳过基本信息，进入主界面的“我的”
     */
    private static MainActivity mine(String mobile) {
        // registerThroughApp returns the intent LoginActivity fired after registering, so
        // WriteUserInfo is built with the same extras a real launch would give it.
        WriteUserInfo info = Robolectric.buildActivity(WriteUserInfo.class, registerThroughApp(mobile, "secret1")).setup().get();
        // tv_user_jump skips the profile form and must lead to MainActivity.
        click(info, R.id.tv_user_jump);
        MainActivity main = next(info, MainActivity.class);
        // Selecting the Mine tab first makes MineFragment attached before mineView() searches for
        // it.
        click(main, R.id.tv_main_tab_mine);
        return main;
    }

    private static View mineView(MainActivity main) {
        // The fragment is found by type among those the manager holds, so this only works after
        // the Mine tab has been selected.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        // Fails the test rather than returning null, so callers can chain findViewById directly.
        throw new AssertionError("no MineFragment");
    }

    private static MineSettingActivity settings(String mobile) {
        MainActivity main = mine(mobile);
        // iv_toolbar_action2 is looked up on the fragment's view, so the click reaches the
        // fragment's own toolbar.
        mineView(main).findViewById(R.id.iv_toolbar_action2).performClick();
        return next(main, MineSettingActivity.class);
    }

    private static void clickDialog(int id) {
        // Acts on the most recently shown dialog only; any older dialog still open is ignored.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * 在选择器弹窗里点第 column 列的第 position 项
     */
    private static void pick(Dialog dialog, int column, int position) {
        // Relies on the picker's layout: the content frame's first child is the root, and that
        // root's second child holds one ListView per column.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(column);
        // performItemClick with a null view still fires the list's item listener; position is
        // passed as both position and id.
        list.performItemClick(null, position, position);
    }

    /**
     * root 之下显示 text 的 TextView，没有时为 null
     */
    private static View find(View root, String text) {
        // Pre-order search: the node is checked before its children, so the first match in layout
        // order is returned.
        if (root instanceof TextView && text.equals(text(root))) {
            return root;
        }
        // The loop condition also does the type check, so a plain View runs no iterations and
        // falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void registerAndFillInBasicProfile() throws Exception {
        // Same start as mine(), but the profile screen stays open so it can be filled in.
        WriteUserInfo info = Robolectric.buildActivity(WriteUserInfo.class, registerThroughApp("13900000101", "secret1")).setup().get();
        setText(info, R.id.et_user_name, "张三");
        click(info, R.id.et_user_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the value on the dialog directly instead of scrolling its wheels; the pattern must
        // match the date string.
        date.setDate("1990-05-20", "yyyy-MM-dd");
        find(date.getWindow().getDecorView(), "确定").performClick();
        click(info, R.id.et_user_address);
        // The region dialog appears only after its data has loaded, and a ProgressDialog may be
        // the latest dialog meanwhile. waitFor polls until the latest dialog is neither the date
        // dialog nor a progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != date && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog region = ShadowDialog.getLatestDialog();
        // Item 1 of the first column and then item 0 of the second; the resulting address is
        // compared with the stored parts below.
        pick(region, 0, 1);
        pick(region, 1, 0);
        find(region.getWindow().getDecorView(), "确认").performClick();
        click(info, R.id.et_user_gender);
        // Item 1 of the gender picker's only column, which the assert below shows as "女".
        pick(ShadowDialog.getLatestDialog(), 0, 1);
        clickDialog(R.id.tv_finish);
        assertEquals("女", text(info.findViewById(R.id.et_user_gender)));
        click(info, R.id.tv_user_confirm);
        next(info, MainActivity.class);

        Map<String, Object> member = server.find("member", "mobile", "13900000101");
        assertEquals("张三", member.get("realname"));
        assertEquals("1990-05-20", member.get("birthday"));
        // The address field must show the three stored parts joined by "-", which ties the
        // displayed format to the server's province, city and area columns.
        assertEquals(text(info.findViewById(R.id.et_user_address)), member.get("province") + "-" + member.get("city") + "-" + member.get("area"));
        // The server stores gender as a code: picking "女" must store "2".
        assertEquals("2", member.get("sex"));
    }

    @Test
    public void registerWithWrongCodeIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.et_login_account, "13900000102");
        setText(login, R.id.et_login_password, "secret1");
        // A code must be requested first so registration gets as far as checking it; the typed
        // "000000" is then refused.
        click(login, R.id.tv_login_get_code);
        setText(login, R.id.et_login_code, "000000");
        click(login, R.id.tv_login_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused registration starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInRefusesWrongPassword() {
        mine("13900000103");
        // Drops the login that mine() saved, so the next attempt starts logged out.
        PrefUtils.clear();
        LoginActivity login = loginThroughApp("13900000103", "secret9");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The correct password still works afterwards, so the failed attempt left the account
        // usable.
        next(loginThroughApp("13900000103", "secret1"), MainActivity.class);
    }

    @Test
    public void resetForgottenPassword() {
        registerThroughApp("13900000104", "secret1");
        PrefUtils.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_forget);
        ResetPassWordActivity reset = next(login, ResetPassWordActivity.class);
        setText(reset, R.id.et_forget_phone_number, "13900000104");
        // Requesting a code makes the server record one, and lastSmsCode reads it back for the
        // second attempt.
        click(reset, R.id.bt_forget_get_certified_code);
        setText(reset, R.id.et_forget_certified_code, "000000");
        setText(reset, R.id.et_forget_new_password, "secret2");
        setText(reset, R.id.et_forget_new_confirm_password, "secret2");
        click(reset, R.id.bt_forget_password);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The second attempt uses the code the server actually issued.
        setText(reset, R.id.et_forget_certified_code, server.lastSmsCode("13900000104"));
        click(reset, R.id.bt_forget_password);
        assertEquals("密码重置成功，请返回登录", ShadowToast.getTextOfLatestToast());
        // The reset screen finishes itself on success.
        assertTrue(reset.isFinishing());
        next(loginThroughApp("13900000104", "secret2"), MainActivity.class);
    }

    @Test
    public void logOutClearsSavedLogin() {
        MineSettingActivity settings = settings("13900000105");
        click(settings, R.id.ll_login_out);
        // Cancelling the confirmation must leave the saved token in place.
        clickDialog(R.id.tv_cancel);
        assertFalse(PrefUtils.getAccessToken().isEmpty());
        click(settings, R.id.ll_login_out);
        clickDialog(R.id.tv_confirm);
        LoginActivity login = next(settings, LoginActivity.class);
        assertTrue(PrefUtils.getAccessToken().isEmpty());
        // The LoginActivity opened after logging out must stay open rather than pass straight on.
        assertFalse(login.isFinishing());
    }

    @Test
    public void deleteAccount() {
        MineSettingActivity settings = settings("13900000106");
        click(settings, R.id.ll_delete_account);
        clickDialog(R.id.tv_confirm);
        next(settings, LoginActivity.class);
        // server.find gives null once the member row is gone.
        assertNull(server.find("member", "mobile", "13900000106"));
        loginThroughApp("13900000106", "secret1");
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdatesDownloadsAndOffersInstall() throws Exception {
        // The empty file URL is never fetched, because "1" is not newer than the running version
        // ("1.0", as the about page shows), so the app reports being up to date.
        server.addVersion("1", "开星 1.0", "首个版本", "", false);
        MineSettingActivity settings = settings("13900000107");
        click(settings, R.id.ll_check_update);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        byte[] apk = "new apk".getBytes();
        server.addVersion("2.0", "开星 2.0", "全新家谱", server.addFile("openstar-2.0.apk", apk), false);
        click(settings, R.id.ll_check_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals("开星 2.0", text(title));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The title switches to progress text as soon as the download starts; completion happens
        // off the main thread, hence waitFor.
        assertEquals("下载中...", text(title));
        waitFor(() -> "下载成功".equals(text(title)));
        // Without permission to install unknown apps, the first confirm opens that system setting
        // instead of installing.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(settings).getNextStartedActivity().getAction());
        // Once the permission is granted, a second confirm gives the install intent.
        shadowOf(settings.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content Uri, and reading it through the ContentResolver
        // must give exactly the downloaded bytes.
        try (BufferedSource in = Okio.buffer(Okio.source(settings.getContentResolver().openInputStream(install.getData())))) {
            assertArrayEquals(apk, in.readByteArray());
        }

        // The last argument marks this version as forced.
        server.addVersion("3.0", "开星 3.0", "必须更新", server.addFile("openstar-3.0.apk", apk), true);
        // A live MainActivity is needed to see how it reacts to the exit intent sent below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(settings, R.id.ll_check_update);
        // A forced update replaces the cancel button's text with "退出程序".
        assertEquals("退出程序", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)));
        clickDialog(R.id.tv_cancel);
        // The intent started by the exit button is delivered to MainActivity, which must then
        // finish itself.
        main.newIntent(shadowOf(settings).getNextStartedActivity());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void savedFontSizeScalesScreens() {
        MineSettingActivity settings = settings("13900000108");
        // Title size at the default font scale, the baseline for the final check.
        float before = ((TextView) settings.findViewById(R.id.tv_toolbar_title)).getTextSize();
        click(settings, R.id.ll_font_size);
        MineFontSizeActivity font = next(settings, MineFontSizeActivity.class);
        // Saving before the slider is moved leaves the screen open.
        click(font, R.id.tv_toolbar_action);
        assertFalse(font.isFinishing());
        View bar = font.findViewById(R.id.fsv_font_size);
        long time = SystemClock.uptimeMillis();
        // DOWN and UP at x equal to the bar's width, its far right end, select the largest size.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getWidth(), 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
        click(font, R.id.tv_toolbar_action);
        assertTrue(font.isFinishing());
        // A freshly built screen reads the saved size, and its title must be more than 1.4 times
        // the baseline.
        MineSettingActivity again = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        assertTrue(((TextView) again.findViewById(R.id.tv_toolbar_title)).getTextSize() > before * 1.4f);
    }

    @Test
    public void aboutAndHelpPages() throws Exception {
        server.addVersion("1.0.1", "开星 1.0.1", "新增传记", "", false);
        MineSettingActivity settings = settings("13900000109");
        click(settings, R.id.ll_about_openstar);
        MineSettingAboutActivity about = next(settings, MineSettingAboutActivity.class);
        // The running version is "1.0", while the server's newer entry appears in the history
        // list.
        assertEquals("版本： 1.0", text(about, R.id.tv_about_version));
        ((View) find(about.findViewById(R.id.rc_version_update), "开星 1.0.1").getParent()).performClick();
        MineSettingAboutDetailActivity detail = next(about, MineSettingAboutDetailActivity.class);
        assertEquals("新增传记", text(detail.findViewById(R.id.tv_version_detail_content)));

        // The settings object remains usable after other screens are opened from it, so it can
        // start the next page.
        click(settings, R.id.ll_function);
        MineBackFunctionActivity function = next(settings, MineBackFunctionActivity.class);
        click(function, R.id.cw_layout);
        MineAppellationActivity appellation = next(function, MineAppellationActivity.class);
        // The help page shows the back_function string resource as its content.
        assertEquals(appellation.getString(R.string.back_function), text(appellation.findViewById(R.id.content_text)));

        click(settings, R.id.ll_private_resource);
        WebPageActivity policy = next(settings, WebPageActivity.class);
        assertEquals("隐私政策", text(policy.findViewById(R.id.tv_toolbar_title)));
        assertTrue(loadedPage(policy.findViewById(R.id.wv_web_page)).contains("<h1>隐私政策</h1>"));
        click(settings, R.id.ll_private_resource2);
        WebPageActivity agreement = next(settings, WebPageActivity.class);
        assertEquals("用户协议", text(agreement.findViewById(R.id.tv_toolbar_title)));
        assertTrue(loadedPage(agreement.findViewById(R.id.wv_web_page)).contains("<h1>用户协议</h1>"));
    }

    @Test
    public void callHotline() {
        MainActivity main = mine("13900000110");
        mineView(main).findViewById(R.id.ll_my_tel).performClick();
        // tv_print in the hotline dialog is the button that starts dialing.
        clickDialog(R.id.tv_print);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, including its spaces.
        assertEquals("tel:130 0000 0000", dial.getDataString());
    }

    @Test
    public void sendFeedbackWithPhoto() throws Exception {
        MainActivity main = mine("13900000111");
        mineView(main).findViewById(R.id.ll_my_feedback).performClick();
        MineFeedBackActivity feedback = next(main, MineFeedBackActivity.class);
        click(feedback, R.id.tv_toolbar_action);
        // Empty feedback is refused before anything is uploaded.
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

        // Gives the photo list time to lay out, so child 0, the add slot, exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) feedback.findViewById(R.id.rv_photo_feeback)).getChildAt(0).performClick();
        // The photo is written to the cache directory first, so its real path points at an
        // existing file.
        File photo = new File(feedback.getCacheDir(), "photo.jpg");
        byte[] bytes = "photo bytes".getBytes();
        Files.write(photo.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setRealPath(photo.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Hands the selection to the picker library's result listener as a gallery choice would;
        // clicking the add slot above is what opened the picker and set that listener.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        setText(feedback, R.id.et_info_feedback, "希望增加夜间模式");
        click(feedback, R.id.tv_toolbar_action);
        // Submitting uploads off the main thread; waitFor polls until the screen finishes.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        Map<String, Object> row = server.find("feedback", "content", "希望增加夜间模式");
        // The feedback row links to the member through the member's id.
        assertEquals(server.find("member", "mobile", "13900000111").get("id"), row.get("member_id"));
        // images holds the URL of the uploaded photo, and fetching it must give exactly the bytes
        // that were written.
        try (InputStream in = new URL((String) row.get("images")).openStream()) {
            assertArrayEquals(bytes, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }
}
