/*
 * Robolectric tests drive the experience timeline end to end through real activities, against the
 * test server and object store inherited from AppTestCase. Each test registers or logs in with its
 * own phone number, opens the main screen's experience tab and posts through a composer. It then
 * checks the timeline's RecyclerView, popups, dialogs, toasts and started intents. Private helpers
 * wrap the repeated steps: open the tab, open the composer, post text, find the newest row, tap a
 * popup button and pick a year. Many steps idle the main looper so queued UI work runs before the
 * assertions.
 */
package com.android.openstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.config.ServiceApi;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.experience.ChamberVideoPlayActivity;
import com.android.openstar.ui.activity.experience.CreateExperienceActivity;
import com.android.openstar.ui.activity.experience.ExperienceNewMessageActivity;
import com.android.openstar.ui.activity.experience.ReleaseExperienceActivity;
import com.android.openstar.ui.activity.location.NearByBuildingSelectActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.widget.ExperiencePraiseListView;
import com.android.openstar.widget.customizeview.ExpandTextView;
import com.android.openstar.widget.customizeview.XuListView;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;
import com.ccr.achenglibrary.photopicker.widget.CCRNinePhotoLayout;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import cn.jzvd.JzvdStd;
import me.iwf.photopicker.PhotoPicker;

/**
 * 我的经历：时间线、发表、点赞、评论、删除、新消息、看照片和视频、旧的发表页
 */
public class ExperienceJobsTest extends AppTestCase {

    @Test
    public void timelineByYear() {
        registerThroughApp("13900001201", "secret1");
        MainActivity main = experienceTab();
        post(main, "第一条经历");
        RecyclerView list = main.findViewById(R.id.rv_experience_list);
        // With one post the adapter holds two items, so one leading row that is not a post always
        // sits at child 0, and the newest post is at child 1.
        assertEquals(2, list.getAdapter().getItemCount());
        ExpandTextView content = list.getChildAt(1).findViewById(R.id.contentTv);
        assertEquals("第一条经历", content.getContentText().getText().toString());

        // 年份选择：去年没有经历，今年有
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Index 3 selects last year and index 2 this year, as the assertions show. Last year has
        // no posts, so only the leading row remains and the count drops to 1.
        pickYear(main, 3);
        assertEquals(String.valueOf(year - 1), ((TextView) main.findViewById(R.id.tv_experience_year)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        pickYear(main, 2);
        assertEquals(String.valueOf(year), ((TextView) main.findViewById(R.id.tv_experience_year)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void likeAndUnlike() {
        registerThroughApp("13900001203", "secret1");
        MainActivity main = experienceTab();
        post(main, "点赞");
        // The like button toggles. The first tap adds this member's like to the praise list, and
        // the second tap at 90 removes it, which hides the list.
        popup(main, R.id.digBtn);
        ExperiencePraiseListView praise = item(main).findViewById(R.id.praiseListView_experience);
        assertEquals(View.VISIBLE, praise.getVisibility());
        assertEquals(1, praise.getDatas().size());
        popup(main, R.id.digBtn);
        assertEquals(View.GONE, item(main).findViewById(R.id.praiseListView_experience).getVisibility());
    }

    @Test
    public void commentReplyAndDeleteComment() {
        registerThroughApp("13900001204", "secret1");
        MainActivity main = experienceTab();
        post(main, "评论");
        popup(main, R.id.commentBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_layout).getVisibility());
        // Sending with an empty box only shows a toast and adds no comment row.
        click(main, R.id.sendIv);
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast());
        setText(main, R.id.circleEt, "第一条评论");
        click(main, R.id.sendIv);
        ViewGroup comments = item(main).findViewById(R.id.comment_list);
        assertEquals(1, comments.getChildCount());

        // 点评论回复它
        comments.getChildAt(0).findViewById(R.id.commentTv).performClick();
        // Tapping an existing comment makes the next send a reply to that comment. Because the
        // member replies to their own comment, both names in the row are the same nick.
        setText(main, R.id.circleEt, "回复");
        click(main, R.id.sendIv);
        comments = item(main).findViewById(R.id.comment_list);
        assertEquals(2, comments.getChildCount());
        // The expected nick ends with the last four digits of the phone number registered at 96.
        String nick = "开星1204";
        assertEquals(nick + " 回复 " + nick + ": 回复", ((TextView) comments.getChildAt(1).findViewById(R.id.commentTv)).getText().toString());

        // 删除第一条评论
        comments.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // Deletion waits for the confirm button in the dialog. Idling afterwards lets the
        // refreshed list lay out before the count is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) item(main).findViewById(R.id.comment_list)).getChildCount());
        // A fresh MainActivity reloads the timeline, so one remaining comment there shows the
        // deletion outlived the first activity.
        assertEquals(1, ((ViewGroup) item(experienceTab()).findViewById(R.id.comment_list)).getChildCount());
    }

    @Test
    public void deleteMyPost() {
        registerThroughApp("13900001205", "secret1");
        MainActivity main = experienceTab();
        post(main, "要删除的");
        item(main).findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.rv_experience_list);
        // Count 1 is just the leading row, so the post is gone.
        assertEquals(1, list.getAdapter().getItemCount());
        // 重新进入经历页也没有了
        assertEquals(1, ((RecyclerView) experienceTab().findViewById(R.id.rv_experience_list)).getAdapter().getItemCount());
    }

    @Test
    public void othersLikeAndCommentShowAsNewMessages() throws Exception {
        registerThroughApp("13900001206", "secret1");
        MainActivity main = experienceTab();
        post(main, "求评论");
        // The member id is captured before the prefs are cleared, because the second member needs
        // it to query this member's timeline.
        String me = PrefUtils.getMemberId();

        // 另一个会员点赞、评论（他的空间 OthersExperienceActivity 要等 chamber/getChamber，这里经 App 的接口）
        PrefUtils.clear();
        // Clearing the prefs at 147 drops the session, so this registers a second, separate member
        // whose token is read next.
        registerThroughApp("13900001207", "secret2");
        String token = PrefUtils.getAccessToken();
        ServiceApi api = ServiceClient.getService();
        // The first member has exactly one post, so item 0 of page 1 is the post to like and
        // comment on.
        String id = api.getExperienceList(token, me, "1", "10", "").blockingFirst().getData().getData().get(0).getId();
        // A response code of 1 is the success value these calls are expected to return.
        assertEquals(1, api.doLikeExperience(token, id).blockingFirst().getCode());
        // The comment text goes through StringUtils.stringToUtf8 before it is sent; the message
        // list later shows it decoded as the plain text.
        assertEquals(1, api.doCreateComment(token, id, "", StringUtils.stringToUtf8("写得好")).blockingFirst().getCode());

        // 我登录后看到 新评论(2)，打开消息，之后清零
        PrefUtils.clear();
        loginThroughApp("13900001206", "secret1");
        main = experienceTab();
        TextView count = main.findViewById(R.id.tv_experience_message);
        // The 2 counts one like plus one comment from the second member.
        assertEquals("新评论(2)", count.getText().toString());
        count.performClick();
        // The message screen is built from the intent the counter's click started, so it gets the
        // same extras the app passes.
        ExperienceNewMessageActivity messages = Robolectric.buildActivity(ExperienceNewMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = messages.findViewById(R.id.rv_experience_new_message);
        // The message rows load asynchronously, so the test waits until both rows exist before
        // reading them.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 0 holds the comment text and row 1 the like, which shows the second member's nick.
        assertEquals("写得好", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals("开星1207", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_message_name)).getText().toString());
        // Opening the messages clears the counter, so a fresh tab hides it.
        assertEquals(View.GONE, experienceTab().findViewById(R.id.tv_experience_message).getVisibility());
    }

    /**
     * 时间线上最新的一条
     */
    private static View item(MainActivity main) {
        // Idling first lets pending adapter changes lay out. Child 1 skips the leading row and is
        // the newest post while the list is short.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) main.findViewById(R.id.rv_experience_list)).getChildAt(1);
    }

    /**
     * 点最新一条的评论按钮，在弹窗里点 id 的按钮
     */
    private static void popup(MainActivity main, int id) {
        // The snsBtn opens a PopupWindow; the shadow application hands back the latest one so a
        // button inside it can be tapped.
        item(main).findViewById(R.id.snsBtn).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * 点年份，把第 index 项滚到选择框中间，确定
     */
    private static void pickYear(MainActivity main, int index) {
        click(main, R.id.tv_experience_year);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        XuListView years = dialog.findViewById(R.id.lv_dialog_time);
        // Putting row index−1 at the top leaves row index in the middle slot of the picker.
        years.setSelectionFromTop(index - 1, 0);
        ShadowLooper.idleMainLooper();
        // The listener is read from AbsListView's private mOnScrollListener field. Programmatic
        // selection does not come from a touch fling, so the test delivers the idle state by hand
        // to run the dialog's end-of-scroll handling.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(years, "mOnScrollListener");
        scroll.onScrollStateChanged(years, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        dialog.findViewById(R.id.bottom_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void postNinePhotoModeWithHiddenPlace() throws Exception {
        registerThroughApp("13900001202", "secret1");
        MainActivity main = experienceTab();
        CreateExperienceActivity create = composer(main);
        // Saving with no text shows this toast and publishes nothing.
        click(create, R.id.tv_toolbar_save);
        assertEquals("发表内容不能为空", ShadowToast.getTextOfLatestToast());
        // Switching to private and back leaves the post public.
        click(create, R.id.tv_private);
        click(create, R.id.tv_public);

        // 选两张图片
        openGallery(create);
        RecyclerView photos = create.findViewById(R.id.rv_public_photo_list);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            picked.add(LocalMedia.generateLocalMedia(photoFile(create, "pick" + i), "image/jpeg"));
        }
        // Calling the selector's result callback directly stands in for choosing two images in the
        // picker UI.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // Three items means the two photos plus the trailing add tile.
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
        assertEquals(3, photos.getAdapter().getItemCount());

        // 位置："不显示位置"
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permissions are granted just above, so this click opens the nearby-place screen
        // for a result instead of asking for permission.
        click(create, R.id.rl_location);
        Intent intent = shadowOf(create).getNextStartedActivityForResult().intent;
        NearByBuildingSelectActivity nearby = Robolectric.buildActivity(NearByBuildingSelectActivity.class, intent).setup().get();
        RecyclerView places = nearby.findViewById(R.id.rv_search_location);
        // The first row is the hide-location choice, so after its result the label keeps its
        // default text.
        places.getChildAt(0).performClick();
        // The result from the nearby screen is fed back to the composer by hand, as the framework
        // would on return.
        shadowOf(create).receiveResult(intent, Activity.RESULT_OK, shadowOf(nearby).getResultIntent());
        assertEquals("所在位置", ((TextView) create.findViewById(R.id.tv_location)).getText().toString());

        setText(create, R.id.et_public_content, "两张照片");
        click(create, R.id.tv_toolbar_save);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.rv_experience_list);
        CCRNinePhotoLayout shown = list.getChildAt(1).findViewById(R.id.moment_photos);
        assertEquals(2, shown.getItemCount());
        // The uploaded photos are shown by their server URLs under /files/, not by the local cache
        // paths.
        assertTrue(shown.getData().get(0).startsWith(server.url() + "/files/"));

        // 看第二张照片
        ((ViewGroup) shown.getChildAt(0)).getChildAt(1).performClick();
        // The tap hit the second photo, so the preview opens at position 1 with the whole URL
        // list.
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(CCRPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(shown.getData(), preview.getStringArrayListExtra("EXTRA_PREVIEW_IMAGES"));
        assertEquals(1, preview.getIntExtra("EXTRA_CURRENT_POSITION", 0));
        // Starting the preview with this intent checks that it accepts these extras.
        Robolectric.buildActivity(CCRPhotoPreviewActivity.class, preview).setup();
    }

    @Test
    public void postAVideoThroughOssAndPlayIt() throws Exception {
        registerThroughApp("13900001208", "secret1");
        MainActivity main = experienceTab();
        CreateExperienceActivity create = composer(main);
        openGallery(create);
        File file = videoFile(create, "v.mp4");
        pickVideo(file);
        setText(create, R.id.et_public_content, "视频");
        // uploadVideo wraps the save so the video upload to the object store goes through during
        // it.
        uploadVideo(() -> click(create, R.id.tv_toolbar_save));
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        CCRNinePhotoLayout shown = item(main).findViewById(R.id.moment_photos);
        // imPlay is visible, which marks the post's media as a video rather than photos.
        assertEquals(View.VISIBLE, shown.imPlay.getVisibility());
        ((ViewGroup) shown.getChildAt(0)).getChildAt(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        String video = play.getStringExtra("key_video_url");
        // The bytes stored under the played URL match the picked file, so the upload was not
        // altered.
        assertArrayEquals(Files.readAllBytes(file.toPath()), oss.object(video));
        ChamberVideoPlayActivity player = Robolectric.buildActivity(ChamberVideoPlayActivity.class, play).setup().get();
        // The player's data source uses the exact URL from the intent.
        assertEquals(video, ((JzvdStd) player.findViewById(R.id.videoView)).jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void olderComposerPostsThroughCreateExperience() throws Exception {
        registerThroughApp("13900001209", "secret1");
        // The older composer takes the member id as an intent extra instead of reading it itself.
        Intent intent = new Intent().putExtra("key_member_id", PrefUtils.getMemberId());
        ReleaseExperienceActivity release = Robolectric.buildActivity(ReleaseExperienceActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ReleaseExperienceActivity.class)).setup().get();
        click(release, R.id.tv_toolbar_action);
        assertEquals("发表内容不能为空", ShadowToast.getTextOfLatestToast());

        RecyclerView photos = release.findViewById(R.id.rv_photo_list);
        // The first tile starts the photo picker for a result, which is answered by hand with one
        // path under PhotoPicker.KEY_SELECTED_PHOTOS.
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photoFile(release, "old"));
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        // Two items means the one chosen photo plus the add tile.
        waitFor(() -> photos.getAdapter().getItemCount() == 2);
        setText(release, R.id.et_content, "旧的发表页");
        click(release, R.id.tv_toolbar_action);
        // This older page confirms with a different toast, and the post still appears in the
        // timeline with one photo.
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        CCRNinePhotoLayout shown = item(experienceTab()).findViewById(R.id.moment_photos);
        assertEquals(1, shown.getItemCount());
    }

    /**
     * 一张真的 JPEG 图片文件
     */
    private static String photoFile(Activity activity, String name) throws Exception {
        // An 8×8 JPEG is written to the activity's cache dir and its path is returned, so the
        // upload code reads a real, decodable image.
        return jpegFile(new File(activity.getCacheDir(), name + ".jpg"), 8, 8).getPath();
    }

    /**
     * 登录后打开主界面的经历标签
     */
    private static MainActivity experienceTab() {
        // Each call builds a new MainActivity, so tests also use it to check that state reloads
        // rather than only updating in the old screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_tab_experience);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * 经历页 "+" 打开的发表页
     */
    private static CreateExperienceActivity composer(MainActivity main) {
        click(main, R.id.iv_menu);
        // The menu button starts the composer; next() builds that started activity.
        return next(main, CreateExperienceActivity.class);
    }

    /**
     * 点公开照片列表的“添加”，打开图库（相册的连点保护以开机后的时间计）
     */
    private static void openGallery(CreateExperienceActivity create) {
        // The gallery's double-tap guard counts time since boot, so the clock is moved on one
        // second before each tap to let the click through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((RecyclerView) create.findViewById(R.id.rv_public_photo_list)).getChildAt(0).findViewById(R.id.iv_photo).performClick();
    }

    /**
     * 经历页 "+" → 发表一条文字经历
     */
    private static void post(MainActivity main, String text) {
        CreateExperienceActivity create = composer(main);
        setText(create, R.id.et_public_content, text);
        click(create, R.id.tv_toolbar_save);
        // The toast confirms the post was sent, and idling lets the refreshed timeline lay out for
        // the caller.
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
    }
}
