package com.android.openstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.mine.ResetMineActivity;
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
