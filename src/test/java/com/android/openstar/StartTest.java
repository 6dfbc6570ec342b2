/*
 * Checks the start flow. Registering through the app leads to WriteUserInfo. After prefs are
 * cleared, logging in with the same mobile and password leads to MainActivity and saves an access
 * token. Each tab then shows only its own fragment. A relaunched LoginActivity with the login
 * saved finishes and forwards to MainActivity.
 */
package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.login.WriteUserInfo;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.fragment.ExperienceFragment;
import com.android.openstar.ui.fragment.GenealogyFragment;
import com.android.openstar.ui.fragment.MineFragment;
import com.android.openstar.ui.fragment.OpenStarFragment;
import com.android.openstar.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 启动：注册、登录进入主界面的四个标签页；已保存登录时直接进入主界面
 */
public class StartTest extends AppTestCase {

    @Test
    public void registerThenLogInReachesMainWithFourTabs() {
        Intent next = registerThroughApp("13900000002", "secret1");
        assertEquals(WriteUserInfo.class.getName(), next.getComponent().getClassName());
        // Drops the login that registration left, so the next LoginActivity shows its form.
        PrefUtils.clear();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.et_login_account, "13900000002");
        setText(login, R.id.et_login_password, "secret1");
        click(login, R.id.tv_login);
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty token shows that the login was saved, which the final check depends on.
        assertFalse(PrefUtils.getAccessToken().isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.tv_main_tab_open_star, R.id.tv_main_tab_genealogy, R.id.tv_main_tab_experience, R.id.tv_main_tab_mine};
        Class<?>[] fragments = {OpenStarFragment.class, GenealogyFragment.class, ExperienceFragment.class, MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // For each tab, every fragment the manager holds is visible only when its class
                // matches that tab's; after the third tab, for example, only ExperienceFragment is
                // visible.
                assertEquals(fragment.getClass() == fragments[i], fragment.isVisible());
            }
        }

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the saved login, LoginActivity finishes itself and starts MainActivity instead of
        // showing the form.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
