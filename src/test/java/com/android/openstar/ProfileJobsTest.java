/*
 * Robolectric tests that drive the profile screens end to end against the test server that the
 * base class exposes as server. Each test registers a new mobile number with the password secret1
 * and logs in. It then opens the Mine tab through openMine, which stores the main screen in mMain
 * and mMainController. Tests reach child screens with next and hand their results back with
 * returnTo, then assert on views, toasts and what the server returns after a reload. Image picking
 * goes through pickPicture and waitForLuban, which must wait for the background compression before
 * draining the main looper.
 */
package com.android.openstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.event.UpdateUserInfoEvent;
import com.android.openstar.ui.activity.genealogy.GenealogyAddThingActivity;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.mine.BeanPasswordActivity;
import com.android.openstar.ui.activity.mine.MineCertifiedActivity;
import com.android.openstar.ui.activity.mine.MineChangeMobileActivity;
import com.android.openstar.ui.activity.mine.MineChangePasswordActivity;
import com.android.openstar.ui.activity.mine.ResetBeanPasswordActivity;
import com.android.openstar.ui.activity.mine.ResetMineActivity;
import com.android.openstar.ui.activity.mine.ResetMineSex;
import com.android.openstar.ui.activity.mine.ResetMineThings;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.fragment.MineFragment;
import com.android.openstar.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.Okio;

/**
 * 个人资料：我的名片和空间、头像、资料项、手机号、登录密码、支付密码、实名认证
 */
public class ProfileJobsTest extends AppTestCase {

    /**
     * Set only by openMine. Tests keep it so they can push MainActivity through pause/resume or a
     * full stop/restart, which is how they make it show refreshed user info.
     */
    private ActivityController<MainActivity> mMainController;
    private MainActivity mMain;

    /**
     * 在 App 里注册，从启动页进入主界面，打开"我的"
     */
    private MineFragment openMine(String mobile) {
        // Every account starts with the password secret1; the login checks in later tests depend
        // on this value.
        registerThroughApp(mobile, "secret1");
        // The launch screen is expected to forward straight to the main screen after registration.
        // Its outgoing Intent is replayed to build MainActivity, and getNextStartedActivity
        // removes that launch from the record.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mMainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        mMain = mMainController.get();
        // Selecting the tab is what attaches MineFragment, so the search below fails with an
        // AssertionError if the click did not add it.
        click(mMain, R.id.tv_main_tab_mine);
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("no MineFragment");
    }

    private ResetMineActivity openResetMine(String mobile) {
        openMine(mobile);
        click(mMain, R.id.cl_personal_data);
        // next also asserts that the personal-data row launched exactly ResetMineActivity.
        return next(mMain, ResetMineActivity.class);
    }

    /**
     * from 启动的下一个界面；与 AppTestCase.next 不同，用 peek 读它的 Intent，不从 from 的启动记录里取走
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // If nothing was started, intent is null and the next line throws a NullPointerException
        // rather than failing the assertion.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The child is a new instance built from the captured Intent and taken through setup
        // (create, start, resume). It is not linked to from until returnTo delivers its result.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * child 结束，把它的结果交回 from
     */
    private static void returnTo(Activity from, Activity child) {
        // A child that has not finished has not fixed its result, so returning it would pass an
        // incomplete code and data.
        assertTrue(child.isFinishing());
        // Takes the oldest unconsumed for-result launch of from, so results must be returned in
        // the order the children were launched. from then receives the child's code and data as
        // its activity result.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * 对话框里的某类视图
     */
    private static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        // The window's decor view is the root of everything the dialog shows, including views
        // added by its own layout.
        return views(dialog.getWindow().getDecorView(), type);
    }

    /**
     * 视图树里写着 text 的视图
     */
    private static TextView findText(View root, String text) {
        // Drains pending main-thread work first, such as adapter binding, so rows that are posted
        // later already exist as TextViews.
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView view : views(root, TextView.class)) {
            // Requires an exact match of the whole text and returns the first match in traversal
            // order.
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * 像用户一样在相册里选一张图片：把选图的结果交回发起的界面
     */
    private static void pickPicture(Activity activity, File picture) throws Exception {
        // Consumes the pending for-result launch, so a later returnTo on the same activity will
        // not see it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked file is compressed off the main thread, so the result is checked only after
        // the wait.
        waitForLuban();
    }

    private static void waitForLuban() throws Exception {
        // Luban 在 AsyncTask 的串行线程里处理图片：等它做完，再处理它发回主线程的消息
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // every task queued before it, including the compression job.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The boolean result is ignored: after ten seconds the method goes on anyway, and the
        // later assertions report the failure.
        done.await(10, TimeUnit.SECONDS);
        // Delivers the messages that the finished job posted back to the main thread, such as the
        // upload and the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File newPicture(String name) throws Exception {
        return jpegFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 40, 30);
    }

    /**
     * 重新从服务器读取资料的个人资料页
     */
    private static ResetMineActivity reloadResetMine() {
        // Replaces the cached user info with an empty JSON object. Values asserted on the new
        // screen therefore come from the server, not from what earlier screens stored locally.
        PrefUtils.put(PrefUtils.KEY_USER_INFO, "{}");
        return Robolectric.buildActivity(ResetMineActivity.class).setup().get();
    }

    /**
     * 退出后在启动页登录，返回下一个界面的类名或提示
     */
    private static String logIn(String account, String password) {
        // Clearing all preferences drops the session as well, so the login runs as it would on a
        // new install.
        PrefUtils.clear();
        LoginActivity login = loginThroughApp(account, password);
        // A finished login screen means it moved on, so the next screen's class name is returned.
        // Otherwise the latest toast carries the error text.
        return login.isFinishing() ? shadowOf(login).getNextStartedActivity().getComponent().getClassName()
                : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void myCardShowsInfoAndSpace() {
        openMine("13900000101");
        // A new account's name is the prefix followed by the last four digits of its mobile, and
        // its ID is eight digits.
        assertEquals("开星0101", text(mMain, R.id.tv_my_name));
        assertTrue(text(mMain, R.id.tv_my_ID).matches("ID: \\d{8}"));
        assertEquals("未认证", text(mMain, R.id.tv_my_Certified));
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.tv_my_member_level).getVisibility());

        click(mMain, R.id.capacity_layout);
        // Before any purchase, the capacity dialog shows only the offer to buy more space.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买“恒星”可获得100G空间，\n永久使用、永久保存");

        buyStarWithBeans("13900000101");
        // The event alone is not enough: the pause/resume below is what makes the card reload the
        // purchase.
        EventBus.getDefault().post(new UpdateUserInfoEvent());
        mMainController.pause().resume();
        click(mMain, R.id.capacity_layout);
        // After the purchase, the dialog shows zero used out of 100G.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "0.00G/100.00G");
    }

    @Test
    public void changeAvatarFromMyCard() throws Exception {
        MineFragment mine = openMine("13900000102");
        click(mMain, R.id.im_my_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        // A path that does not exist must be rejected with a toast, and nothing is uploaded.
        pickPicture(mMain, new File("/no/such/picture.jpg"));
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());

        File picture = newPicture("avatar.jpg");
        click(mMain, R.id.im_my_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        pickPicture(mMain, picture);
        assertTrue(ShadowToast.showedToast("头像修改成功"));
        String avatar = mine.getLocalUserInfo().getAvatar();
        // The avatar URL must point at the server's file store. The download below then checks
        // that the stored bytes equal the picked file exactly.
        assertTrue(avatar.startsWith(server.url() + "/files/"));
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(avatar).openStream()))) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readByteArray());
        }
        // Reloading from the server shows that the new avatar was saved remotely, not only in the
        // local cache.
        assertEquals(avatar, reloadResetMine().getLocalUserInfo().getAvatar());

        // 拍照：相机应用把照片写进交给它的 Uri（交出 file Uri 时 Android 7 起崩溃）
        ResolveInfo camera = new ResolveInfo();
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the app find a camera to start.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(mMain.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Uses a different size from the picked avatar so that the two uploads cannot be confused.
        File photo = jpegFile(new File(mMain.getCacheDir(), "camera.jpg"), 30, 40);
        click(mMain, R.id.im_my_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent capture = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // Acts as the camera: writes the photo through the content resolver to the output Uri that
        // the app put in the Intent.
        try (OutputStream out = mMain.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(photo.toPath(), out);
        }
        // The result has no data Intent, so the app must read the photo back from its own output
        // Uri.
        shadowOf(mMain).receiveResult(capture, Activity.RESULT_OK, null);
        waitForLuban();
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(mine.getLocalUserInfo().getAvatar()).openStream()))) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readByteArray());
        }
    }

    /**
     * 在个人资料里点一项，在编辑页输入并确定
     */
    private static GenealogyAddThingActivity edit(ResetMineActivity reset, int row, String value) {
        // Returns the edit screen without returning its result, so the caller decides whether to
        // call returnTo.
        click(reset, row);
        GenealogyAddThingActivity edit = next(reset, GenealogyAddThingActivity.class);
        setText(edit, R.id.et_genealogy_set, value);
        click(edit, R.id.tv_toolbar_action);
        return edit;
    }

    @Test
    public void editMyTextFields() {
        ResetMineActivity reset = openResetMine("13900000103");
        GenealogyAddThingActivity empty = edit(reset, R.id.ll_reset_signature, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // The rejected edit stays open, and its for-result launch is still queued. Discarding it
        // here makes each returnTo in the loop pair with the screen it just opened.
        shadowOf(reset).getNextStartedActivityForResult();

        // Each pair is a row to click and the view that shows its value. values is index-aligned
        // with it, so values[1] goes to the real-name row.
        int[][] fields = {{R.id.ll_reset_nickname, R.id.tv_show_nickname}, {R.id.ll_reset_real_name, R.id.tv_show_real_name},
                {R.id.ll_reset_signature, R.id.tv_show_signature}, {R.id.ll_reset_abstract, R.id.tv_show_abstract},
                {R.id.ll_transfer, R.id.tv_transfer}};
        String[] values = {"小星", "张三", "天天向上", "热爱家乡的人", "123456"};
        for (int i = 0; i < fields.length; i++) {
            returnTo(reset, edit(reset, fields[i][0], values[i]));
            assertEquals(values[i], text(reset, fields[i][1]));
        }
        reset.finish();
        returnTo(mMain, reset);
        // The card shows the real name, not the nickname set earlier in the loop.
        assertEquals("张三", text(mMain, R.id.tv_my_name));
    }

    /**
     * 在地区选择器里依次点省、市、区，再确认
     */
    private static void pickRegion(Activity activity, int row, int... positions) throws Exception {
        // The picker dialog appears asynchronously. The test waits until the latest dialog is a
        // different object from the one that was latest before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, row);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        // One ListView per column, in on-screen order. Columns are clicked left to right, so each
        // choice is made before the next column is used.
        List<ListView> columns = views(picker, ListView.class);
        for (int i = 0; i < positions.length; i++) {
            columns.get(i).performItemClick(null, positions[i], 0);
        }
        findText(picker.getWindow().getDecorView(), "确认").performClick();
    }

    @Test
    public void genderBirthdayBirthplaceAndResidence() throws Exception {
        ResetMineActivity reset = openResetMine("13900000104");
        click(reset, R.id.ll_reset_gender);
        ResetMineSex sex = next(reset, ResetMineSex.class);
        click(sex, R.id.boy);
        returnTo(reset, sex);
        assertEquals("男", text(reset, R.id.tv_show_gender));

        click(reset, R.id.ll_reset_age);
        Dialog date = ShadowDialog.getLatestDialog();
        // Only pickers 1 to 3 are set, in the order year, month and day.
        List<NumberPicker> pickers = views(date, NumberPicker.class);
        pickers.get(1).setValue(1990);
        pickers.get(2).setValue(5);
        pickers.get(3).setValue(20);
        findText(date.getWindow().getDecorView(), "确定").performClick();
        // Age is the count of whole years since the birthday, so on the day before 20 May it is
        // one less than the difference of the years.
        String age = String.valueOf(Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears());
        assertEquals(age, text(reset, R.id.tv_show_age));

        // Positions 2, 0, 2 select the province, city and district that are asserted after the
        // reload.
        pickRegion(reset, R.id.ll_reset_address, 2, 0, 2);
        pickRegion(reset, R.id.ll_reset_live_address, 1, 0, 3);
        // Reloading from the server shows that every field was saved remotely, including the
        // birthday in yyyy-MM-dd form.
        reset = reloadResetMine();
        assertEquals("1990-05-20", reset.getLocalUserInfo().getBirthday());
        assertEquals("广东省-广州市-天河区", text(reset, R.id.tv_show_address));
        assertEquals("上海市-上海市-浦东新区", text(reset, R.id.tv_show_live_address));
        assertEquals("男", text(reset, R.id.tv_show_gender));
        assertEquals(age, text(reset, R.id.tv_show_age));
    }

    @Test
    public void chooseMyJobsWithMyOwnEntry() {
        ResetMineActivity reset = openResetMine("13900000105");
        click(reset, R.id.ll_reset_job);
        ResetMineThings things = next(reset, ResetMineThings.class);
        findText(things.findViewById(R.id.rv_tag_list), "教师").performClick();
        // The toolbar action opens a dialog for adding a job that is not in the list.
        click(things, R.id.tv_toolbar_action);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_album_name)).setText("程序员");
        add.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // 教师 is already chosen, so 医生 and 程序员 fill the limit of three and the click on 工程师 is
        // refused with the toast below.
        for (String job : new String[]{"医生", "程序员", "工程师"}) {
            findText(things.findViewById(R.id.rv_tag_list), job).performClick();
        }
        assertEquals("只能添加3个标签", ShadowToast.getTextOfLatestToast());
        click(things, R.id.bt_confirm);
        returnTo(reset, things);
        // Chosen jobs are joined with commas in the order they were picked.
        assertEquals("教师,医生,程序员", text(reset, R.id.tv_show_job));
    }

    @Test
    public void changeMyMobileThenLogInWithIt() {
        ResetMineActivity reset = openResetMine("13900000106");
        click(reset, R.id.ll_reset_mobile);
        MineChangeMobileActivity change = next(reset, MineChangeMobileActivity.class);
        setText(change, R.id.et_forget_phone_number, "13900000116");
        click(change, R.id.bt_forget_get_certified_code);
        // A code that the server did not send must be refused, and the screen stays open for a
        // retry.
        setText(change, R.id.et_forget_certified_code, "000000");
        click(change, R.id.bt_confirm);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        setText(change, R.id.et_forget_certified_code, server.lastSmsCode("13900000116"));
        click(change, R.id.bt_confirm);
        returnTo(reset, change);
        assertEquals("13900000116", text(reset, R.id.tv_show_mobile));
        // After the change, the old number no longer names an account, and the password stays the
        // same.
        assertEquals("账号不存在", logIn("13900000106", "secret1"));
        assertEquals(MainActivity.class.getName(), logIn("13900000116", "secret1"));
    }

    @Test
    public void changeMyLoginPassword() {
        ResetMineActivity reset = openResetMine("13900000107");
        click(reset, R.id.ll_password);
        MineChangePasswordActivity change = next(reset, MineChangePasswordActivity.class);
        setText(change, R.id.et_old_password, "wrong1");
        setText(change, R.id.et_forget_new_password, "secret2");
        setText(change, R.id.et_forget_new_confirm_password, "secret2");
        click(change, R.id.bt_forget_password);
        // A wrong old password is rejected before the new pair is sent.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        setText(change, R.id.et_old_password, "secret1");
        click(change, R.id.bt_forget_password);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // The old password now fails, and only the new one leads to the main screen.
        assertEquals("密码错误", logIn("13900000107", "secret1"));
        assertEquals(MainActivity.class.getName(), logIn("13900000107", "secret2"));
    }

    /**
     * 在密码框里按键，D 为删除
     */
    private static void type(View view, String keys) {
        for (char key : keys.toCharArray()) {
            // Maps a digit to KEYCODE_0 plus its offset, so "5" becomes KEYCODE_5. Only digits and
            // D give meaningful codes.
            int code = key == 'D' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + key - '0';
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void setBeanPasswordThenCheckIt() {
        ResetMineActivity reset = openResetMine("13900000108");
        click(reset, R.id.ll_bean_password);
        ResetBeanPasswordActivity set = next(reset, ResetBeanPasswordActivity.class);
        click(set, R.id.bt_forget_get_certified_code);
        setText(set, R.id.et_forget_certified_code, server.lastSmsCode("13900000108"));
        setText(set, R.id.et_forget_new_password, "24681");
        setText(set, R.id.et_forget_new_confirm_password, "24681");
        click(set, R.id.bt_forget_password);
        // Five digits are rejected; the payment password must be exactly six digits.
        assertEquals("密码必须为6位纯数字", ShadowToast.getTextOfLatestToast());

        setText(set, R.id.et_forget_new_password, "246810");
        setText(set, R.id.et_forget_new_confirm_password, "246810");
        click(set, R.id.bt_forget_password);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Built on its own to check the stored payment password; it is not reached through the
        // profile screen.
        BeanPasswordActivity check = Robolectric.buildActivity(BeanPasswordActivity.class).setup().get();
        View password = check.findViewById(R.id.passwordView);
        // Six digits are submitted without any confirm click. A wrong entry gives a toast, and the
        // screen stays open.
        type(password, "135790");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        // Six deletes clear the wrong entry before the correct one is typed. The screen then
        // finishes with RESULT_OK.
        type(password, "DDDDDD246810");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void verifyMyRealName() throws Exception {
        openMine("13900000109");
        click(mMain, R.id.ll_certified);
        MineCertifiedActivity certified = next(mMain, MineCertifiedActivity.class);
        setText(certified, R.id.et_input_realname, "张三");
        // Ten digits fail the format check before any picture is needed.
        setText(certified, R.id.et_input_id_card, "1101011990");
        click(certified, R.id.tv_toolbar_action);
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());

        // The 18-character form with a final X is accepted. The front and back pictures are then
        // picked and uploaded before the submission.
        setText(certified, R.id.et_input_id_card, "11010119900520123X");
        click(certified, R.id.iv_id_card_front);
        pickPicture(certified, newPicture("front.jpg"));
        click(certified, R.id.iv_id_card_back);
        pickPicture(certified, newPicture("back.jpg"));
        click(certified, R.id.tv_toolbar_action);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // After a successful submission the toolbar action is hidden, so the request cannot be
        // sent twice.
        assertEquals(View.GONE, certified.findViewById(R.id.tv_toolbar_action).getVisibility());
        assertEquals("11010119900520123X", text(certified, R.id.et_input_id_card));
        assertTrue(certified.getLocalUserInfo().getIdcard_front().startsWith(server.url() + "/files/"));

        certified.finish();
        // Only a full stop-and-restart cycle makes the main screen reload its data and show the
        // pending review.
        mMainController.pause().stop().restart().start().resume();
        assertEquals("审核中", text(mMain, R.id.tv_my_Certified));
    }
}
