package com.android.openstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.ui.activity.genealogy.GenealogyAddThingActivity;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.mine.ResetMineActivity;
import com.android.openstar.ui.activity.mine.ResetMineSex;
import com.android.openstar.ui.activity.mine.ResetMineThings;
import com.android.openstar.ui.fragment.MineFragment;
import com.android.openstar.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * 个人资料：我的名片和空间、头像、资料项、手机号、登录密码、支付密码、实名认证
 */
public class ProfileJobsTest extends AppTestCase {

    private MainActivity mMain;

    /**
     * 在 App 里注册，从启动页进入主界面，打开"我的"
     */
    private MineFragment openMine(String mobile) {
        registerThroughApp(mobile, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        click(mMain, R.id.tv_main_tab_mine);
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("no MineFragment");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * 视图树里所有文字
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * 像用户一样在相册里选一张图片：把选图的结果交回发起的界面
     */
    private void pickPicture(Activity activity, File picture) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File newPicture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void changeAvatarFromMyCard() throws Exception {
        MineFragment mine = openMine("13900000102");
        click(mMain, R.id.im_my_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        pickPicture(mMain, new File("/no/such/picture.jpg"));
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());

        File picture = newPicture("avatar.jpg");
        click(mMain, R.id.im_my_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        pickPicture(mMain, picture);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = mine.getLocalUserInfo().getAvatar();
        assertTrue(avatar.startsWith(server.url() + "/files/"));
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(avatar).openStream()))) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readByteArray());
        }
        PrefUtils.put(PrefUtils.KEY_USER_INFO, "{}");
        ResetMineActivity reset = Robolectric.buildActivity(ResetMineActivity.class).setup().get();
        assertEquals(avatar, reset.getLocalUserInfo().getAvatar());
    }

    /**
     * from 启动的下一个界面
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * child 结束，把它的结果交回 from
     */
    private static void returnTo(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private ResetMineActivity openResetMine(String mobile) {
        openMine(mobile);
        click(mMain, R.id.cl_personal_data);
        return next(mMain, ResetMineActivity.class);
    }

    /**
     * 在个人资料里点一项，在编辑页输入并确定
     */
    private static GenealogyAddThingActivity edit(ResetMineActivity reset, int row, String value) {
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
        shadowOf(reset).getNextStartedActivityForResult();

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
        assertEquals("张三", text(mMain, R.id.tv_my_name));
    }

    /**
     * 视图树里的某类视图
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * 点对话框里写着 text 的按钮
     */
    private static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * 在地区选择器里依次点省、市、区，再确认
     */
    private static void pickRegion(Activity activity, int row, int... positions) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, row);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<ListView> columns = views(picker.getWindow().getDecorView(), ListView.class, new ArrayList<>());
        for (int i = 0; i < positions.length; i++) {
            columns.get(i).performItemClick(null, positions[i], 0);
        }
        clickText(picker, "确认");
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
        List<NumberPicker> pickers = views(date.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        pickers.get(1).setValue(1990);
        pickers.get(2).setValue(5);
        pickers.get(3).setValue(20);
        clickText(date, "确定");
        assertEquals("1990-05-20", reset.getLocalUserInfo().getBirthday());
        String age = String.valueOf(Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears());
        assertEquals(age, text(reset, R.id.tv_show_age));

        pickRegion(reset, R.id.ll_reset_address, 2, 0, 2);
        pickRegion(reset, R.id.ll_reset_live_address, 1, 0, 3);
        PrefUtils.put(PrefUtils.KEY_USER_INFO, "{}");
        reset = Robolectric.buildActivity(ResetMineActivity.class).setup().get();
        assertEquals("广东省-广州市-天河区", text(reset, R.id.tv_show_address));
        assertEquals("上海市-上海市-浦东新区", text(reset, R.id.tv_show_live_address));
        assertEquals("男", text(reset, R.id.tv_show_gender));
        assertEquals(age, text(reset, R.id.tv_show_age));
    }

    /**
     * 点视图树里写着 text 的视图
     */
    private static void clickText(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView view : views(root, TextView.class, new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void chooseMyJobsWithMyOwnEntry() {
        ResetMineActivity reset = openResetMine("13900000105");
        click(reset, R.id.ll_reset_job);
        ResetMineThings things = next(reset, ResetMineThings.class);
        click(things, R.id.tv_toolbar_action);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_album_name)).setText("程序员");
        add.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        View list = things.findViewById(R.id.rv_tag_list);
        for (String job : new String[]{"教师", "医生", "程序员", "工程师"}) {
            clickText(list, job);
        }
        assertEquals("只能添加3个标签", ShadowToast.getTextOfLatestToast());
        click(things, R.id.bt_confirm);
        returnTo(reset, things);
        assertEquals("教师,医生,程序员", text(reset, R.id.tv_show_job));
    }

    @Test
    public void myCardShowsInfoAndSpace() {
        openMine("13900000101");
        assertEquals("开星0101", text(mMain, R.id.tv_my_name));
        assertTrue(text(mMain, R.id.tv_my_ID).matches("ID: \\d{8}"));
        assertEquals("未认证", text(mMain, R.id.tv_my_Certified));
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.tv_my_member_level).getVisibility());

        click(mMain, R.id.capacity_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("购买“恒星”可获得100G空间"));
    }
}
