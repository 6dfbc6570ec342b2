package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.ui.activity.experience.CreateExperienceActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.widget.customizeview.ExpandTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的经历：时间线、发表、点赞、评论、删除、新消息
 */
public class ExperienceJobsTest extends AppTestCase {

    @Test
    public void postTextShowsInTimelineOfThisYear() {
        registerThroughApp("13900001201", "secret1");
        MainActivity main = experienceTab();
        post(main, "第一条经历");
        RecyclerView list = main.findViewById(R.id.rv_experience_list);
        assertEquals(2, list.getAdapter().getItemCount());
        ExpandTextView content = list.getChildAt(1).findViewById(R.id.contentTv);
        assertEquals("第一条经历", content.getContentText().getText().toString());
    }

    /**
     * 登录后打开主界面的经历标签
     */
    private static MainActivity experienceTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_tab_experience);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * 经历页 "+" → 发表一条文字经历
     */
    private static void post(MainActivity main, String text) {
        click(main, R.id.iv_menu);
        Intent intent = shadowOf(main).getNextStartedActivity();
        CreateExperienceActivity create = Robolectric.buildActivity(CreateExperienceActivity.class, intent).setup().get();
        setText(create, R.id.et_public_content, text);
        click(create, R.id.tv_toolbar_save);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
    }
}
