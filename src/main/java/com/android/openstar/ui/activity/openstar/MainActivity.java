/*
 * Hosts four tab fragments in R.id.fl_main_content and switches between them by hiding and
 * showing, so each tab's fragment is created once and keeps its state. Tab clicks, the launch
 * intent and later intents arriving through onNewIntent all go through showTab, which records the
 * visible tab in mCurrentTab. The intents built by showForFinishApp and showOnNewIntent reuse a
 * running instance, which then either finishes or switches to the experience tab. While the screen
 * is resumed, a self-reposting Runnable turns the open-star tag cloud every 40 ms. The public
 * start and stop methods let other code pause and restart that loop.
 */
package com.android.openstar.ui.activity.openstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.ui.fragment.ExperienceFragment;
import com.android.openstar.ui.fragment.GenealogyFragment;
import com.android.openstar.ui.fragment.MineFragment;
import com.android.openstar.ui.fragment.OpenStarFragment;
import com.android.openstar.widget.tagcloudview.TagCloudView;

/**
 * 主界面：开星、家谱、经历、我的四个标签页
 */
public class MainActivity extends BaseActivity {

    private static final String KEY_FINISH_APP = "finish_app";
    private static final String KEY_TO = "to";
    /**
     * Fragments are added under the tag TAG_TAB plus their index, for example "main_tab_2" for the
     * experience tab, which lets showTab find them again after the activity is recreated.
     */
    private static final String TAG_TAB = "main_tab_";

    private static final int TAB_OPEN_STAR = 0;
    private static final int TAB_EXPERIENCE = 2;

    //开星页标签云自动转动的间隔
    private static final long MOMENTS_PERIOD = 40;

    /**
     * Indexed by tab number 0 to 3, in the same order as mTabViews. An entry stays null until that
     * tab is first shown.
     */
    private final Fragment[] mFragments = new Fragment[4];
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mMomentsTask = new Runnable() {
        @Override
        public void run() {
            TagCloudView tagCloudView = findViewById(R.id.tag_open_star);
            if (tagCloudView != null) {
                tagCloudView.autoRotate();
            }
            // The task reposts itself even when no tag cloud view is found, so the loop runs until
            // stopMomentsTimer removes it.
            mHandler.postDelayed(this, MOMENTS_PERIOD);
        }
    };
    private TextView[] mTabViews;
    /**
     * -1 means no tab has been shown yet, which makes the first showTab call collect any fragments
     * the FragmentManager restored.
     */
    private int mCurrentTab = -1;

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * 关闭程序（强制更新时取消）
     */
    public static void showForFinishApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP removes the activities above an existing MainActivity
        // and delivers this intent to that instance through onNewIntent, instead of creating a
        // second instance. handleIntent then finishes it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_FINISH_APP, true);
        activity.startActivity(intent);
    }

    /**
     * 回到主界面并切换页面，"to_mine"：我的星空（经历）
     */
    public static void showOnNewIntent(Activity activity, String to) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_TO, to);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTabViews = new TextView[]{findViewById(R.id.tv_main_tab_open_star), findViewById(R.id.tv_main_tab_genealogy),
                findViewById(R.id.tv_main_tab_experience), findViewById(R.id.tv_main_tab_mine)};
        for (int i = 0; i < mTabViews.length; i++) {
            final int tab = i;
            mTabViews[i].setOnClickListener(v -> showTab(tab));
        }
        // The default tab is shown before the intent is handled. A "to_mine" launch therefore
        // switches away from it, and a finish request closes a screen that is already fully set
        // up.
        showTab(TAB_OPEN_STAR);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(KEY_FINISH_APP, false)) {
            finish();
        } else if ("to_mine".equals(intent.getStringExtra(KEY_TO))) {
            showTab(TAB_EXPERIENCE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startMomentsTimer();
    }

    @Override
    protected void onPause() {
        // Stops the 40 ms loop whenever the screen leaves the foreground.
        stopMomentsTimer();
        super.onPause();
    }

    /**
     * 开始转动开星页的标签云（手指离开时）
     */
    public void startMomentsTimer() {
        // Removing first keeps only one copy of the task queued. Two start calls without this
        // would leave two self-reposting tasks and double the rotation rate.
        stopMomentsTimer();
        mHandler.postDelayed(mMomentsTask, MOMENTS_PERIOD);
    }

    /**
     * 停止转动（手指按下、拖动时）
     */
    public void stopMomentsTimer() {
        mHandler.removeCallbacks(mMomentsTask);
    }

    private void showTab(int tab) {
        // Clicking the tab that is already shown does nothing.
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            transaction.hide(mFragments[mCurrentTab]);
        } else {
            // On the first call, fragments restored after recreation are picked up by tag. All of
            // them except the target are hidden, so restored tabs do not lie on top of each other.
            for (int i = 0; i < mFragments.length; i++) {
                mFragments[i] = getSupportFragmentManager().findFragmentByTag(TAG_TAB + i);
                if (mFragments[i] != null && i != tab) {
                    transaction.hide(mFragments[i]);
                }
            }
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = newTab(tab);
            transaction.add(R.id.fl_main_content, mFragments[tab], TAG_TAB + tab);
        } else {
            transaction.show(mFragments[tab]);
        }
        // commitNow applies the transaction synchronously, so the fragments are attached and shown
        // before the tab views change and before any later showTab call.
        transaction.commitNow();
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == tab);
        }
        mCurrentTab = tab;
    }

    /**
     * Index 3, and any other value, falls through to MineFragment.
     */
    private Fragment newTab(int tab) {
        switch (tab) {
            case TAB_OPEN_STAR:
                return OpenStarFragment.newInstance();
            case 1:
                return GenealogyFragment.newInstance();
            case TAB_EXPERIENCE:
                return ExperienceFragment.newInstance();
            default:
                return MineFragment.newInstance();
        }
    }
}
