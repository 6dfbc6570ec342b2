package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
