package com.android.openstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.experience.*;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.dialog.UploadDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.widget.PasswordView;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import me.iwf.photopicker.PhotoPicker;

/**
 * 密室：设置与进入、重置密码、密传与章节、日记、云盘、视频、留言、发表页的私密内容、旧的相册界面。
 * 需要空间时像买下星球那样由服务器给会员空间（用测试充值的开星豆买一颗星）。
 */
public class ChamberJobsTest extends AppTestCase {

    /**
     * Static and overwritten by every next() call in this class, so it always holds the latest
     * start.
     */
    private static Intent sStarted;

    /**
     * 注册账号，打开主界面的经历标签页
     */
    private static MainActivity experienceTab(String mobile) {
        // Registering leaves the login saved, as the later reads of PrefUtils.getMemberId right
        // after registering show, so a freshly built MainActivity opens as this member.
        registerThroughApp(mobile, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_tab_experience);
        // Runs the posted work so the tab's content is in place before the caller looks for its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * 同 AppTestCase.next，另把启动它的 Intent 记在 sStarted（resultOk 用它交回结果）
     */
    protected static <T extends Activity> T next(Activity activity, Class<T> type) {
        // peek leaves the intent queued, so AppTestCase.next can still pop it and check its class.
        sStarted = shadowOf(activity).peekNextStartedActivity();
        // This static method hides the base one, so calls to next() inside this class always
        // record sStarted.
        return AppTestCase.next(activity, type);
    }

    /**
     * 等界面刷新后点经历页头部的“进入密室”
     */
    private static void intoChamber(MainActivity main) {
        idle();
        click(main, R.id.tv_into_chamber);
    }

    private static void idle() {
        // Runs everything due within one simulated second, including delayed posts, not only tasks
        // that are already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * 列表里第 position 项的视图
     */
    private static View item(Activity activity, int listId, int position) {
        idle();
        // Idling first lets the list lay out; an item that is still not bound gives a null holder,
        // and the test fails here.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * 下一个界面完成后把 RESULT_OK 交回 activity
     */
    private static void resultOk(Activity activity) {
        // Replays the result for the intent in sStarted, so it must be called before another
        // next() replaces it.
        shadowOf(activity).receiveResult(sStarted, Activity.RESULT_OK, null);
    }

    /**
     * 已设置并进入的密室；space 大于 0 时会员先得到一颗星球的空间
     */
    private static ChamberActivity chamber(String mobile, long space) {
        MainActivity main = experienceTab(mobile);
        // Only the sign of space matters: any positive value buys exactly one star.
        if (space > 0) {
            buyStarWithBeans(mobile);
        }
        // Setting up first is required, because the first visit opens the set-up screen rather
        // than the password screen.
        setUpChamber(main);
        return enterChamber(main, "123456");
    }

    /**
     * 云盘右上角“+”弹出的窗口里点 id
     */
    private static void popup(Activity album, int id) {
        idle();
        click(album, R.id.iv_chamber_action2);
        // The popup has no id of its own and is read from the field named newFolderOrFileWindow,
        // so renaming that field breaks this helper.
        PopupWindow window = ReflectionHelpers.getField(album, "newFolderOrFileWindow");
        window.getContentView().findViewById(id).performClick();
    }

    /**
     * 在名字/描述输入框里填写后确定
     */
    private static void editDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_album_name)).setText(text);
        // The name, caption and description dialogs all share this layout, so this helper serves
        // all of them.
        dialog.findViewById(R.id.tv_edit_confirm).performClick();
    }

    /**
     * 云盘编辑状态下，第 position 项的“修改”或“删除”（tv_edit / tv_delete）
     */
    private static void editItem(Activity album, int position, int action) {
        click(album, R.id.iv_chamber_action1);
        // The per-item edit button is used only after iv_chamber_action1 has switched the list
        // into edit mode.
        tap(album, R.id.rv_chamber_album, position, R.id.bt_chamber_album_edit);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    private static String title(Activity album, int position) {
        return itemText(album, R.id.rv_chamber_album, position, R.id.tv_title);
    }

    /**
     * 在应用的目录里放一个文件（用户要选的图片或文件）
     */
    private static File localFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Writes 512 copies of the name and a newline in UTF-8; for example "家谱.pdf\n" is 6 + 4 +
        // 1 = 11 bytes, giving 5632 bytes.
        Files.write(file.toPath(), String.join("", Collections.nCopies(512, name + "\n")).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * 在打开的图库里选中这些文件
     */
    private static void pick(File file) {
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        // Real path, path, name, size and count are all filled in, so the entry is complete
        // whichever field the app reads.
        media.setPath(file.getPath());
        media.setFileName(file.getName());
        media.setSize(file.length());
        media.setNum(1);
        // The gallery must already be open so the library's result listener exists.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media)));
    }

    /**
     * 做 action，等待它开始的处理、上传结束（界面新的进度框关闭）
     */
    private static void waitForUpload(Runnable action) throws Exception {
        // Remembering the latest dialog means only a progress dialog shown after the action
        // counts.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Waits for a new ProgressDialog that has already closed; if the action shows none,
        // waitFor gives up after its limit and the test continues.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * 点列表第 position 项里的 id
     */
    private static void tap(Activity activity, int listId, int position, int id) {
        item(activity, listId, position).findViewById(id).performClick();
    }

    private static String itemText(Activity activity, int listId, int position, int id) {
        return text(item(activity, listId, position), id);
    }

    private static int count(Activity activity, int listId) {
        idle();
        // Searches the whole window's decor view, so lists inside included layouts are found too.
        return count(activity.getWindow().getDecorView(), listId);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * activity 启动的下一个界面的类名
     */
    private static String started(Activity activity) {
        // Pops the intent, so a second call returns the start after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * 首次进入密室：设置密码（两次）和公开日期
     */
    private static void setUpChamber(MainActivity main) {
        intoChamber(main);
        ChamberPublicTimeActivity setUp = next(main, ChamberPublicTimeActivity.class);
        setText(setUp, R.id.first_password, "123456");
        setText(setUp, R.id.comfit_password, "123456");
        // The toolbar action saves both passwords together.
        click(setUp, R.id.tv_toolbar_action);
        assertEquals("保存成功", toast());
    }

    private static void typePassword(Activity activity, String password) {
        PasswordView view = activity.findViewById(R.id.passwordView);
        for (char c : password.toCharArray()) {
            // Turns a digit character into its keycode: '3' gives KEYCODE_0 + 3, which is
            // KEYCODE_3. Only the characters '0' to '9' map correctly.
            int code = KeyEvent.KEYCODE_0 + c - '0';
            // Calls onKeyDown directly, so the view does not need focus.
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
        // next() checks that typing the password started ChamberActivity.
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
        // Mismatched passwords are refused with a toast, and a correct set-up afterwards still
        // succeeds.
        assertEquals("两次输入的密码不一致", toast());

        setUpChamber(main);
        intoChamber(main);
        // Once set up, entering the room leads to the password screen instead of set-up.
        assertEquals(ChamberPasswordActivity.class.getName(),
                started(main));
    }

    @Test
    public void enterChamberThenChangePublicDate() {
        MainActivity main = experienceTab("13900013002");
        setUpChamber(main);
        intoChamber(main);
        ChamberPasswordActivity enter = next(main, ChamberPasswordActivity.class);
        typePassword(enter, "111111");
        // A wrong password shows a toast and opens no other screen.
        assertEquals("密室密码错误", toast());

        ChamberActivity chamber = enterChamber(main, "123456");
        // A new room starts with zero biographies; the label contains two spaces before the count.
        assertEquals("密传  (0)", text(chamber, R.id.tv_chamber_transfer));
        click(chamber, R.id.tv_toolbar_action);
        ChamberPublicTimeActivity publicTime = next(chamber, ChamberPublicTimeActivity.class);
        // Year, month and day are typed unpadded; the check below shows they are stored and shown
        // as "2088-06-01".
        setText(publicTime, R.id.et_year, "2088");
        setText(publicTime, R.id.et_mount, "6");
        setText(publicTime, R.id.et_day, "1");
        click(publicTime, R.id.tv_toolbar_action);
        assertEquals("保存成功", toast());

        chamber = enterChamber(main, "123456");
        click(chamber, R.id.tv_toolbar_action);
        publicTime = next(chamber, ChamberPublicTimeActivity.class);
        // Reopening the room must load the saved date, with month and day padded to two digits.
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
        assertEquals("验证码错误", toast());

        setText(forget, R.id.et_forget_certified_code, server.lastSmsCode("13900013003"));
        click(forget, R.id.bt_forget_password);
        assertEquals("修改成功", toast());
        enterChamber(main, "654321");
    }

    @Test
    public void createBiographyWithCoverPastTheSpaceCheckThenRenameIt() throws Exception {
        MainActivity main = experienceTab("13900013004");
        setUpChamber(main);
        ChamberActivity chamber = enterChamber(main, "123456");
        click(chamber, R.id.iv_chamber_transfer);
        ChamberBiographyActivity biographies = next(chamber, ChamberBiographyActivity.class);
        click(biographies, R.id.iv_chamber_action2);
        ChamberBiographyEditActivity add = next(biographies, ChamberBiographyEditActivity.class);
        // Copied aside so the result can be delivered after the later starts in this test.
        Intent editIntent = sStarted;
        setText(add, R.id.et_title, "祖父传");
        click(add, R.id.iv_cover);
        // Tapping the cover opens a picker; the result below carries a file Uri to the local
        // image.
        Intent pick = shadowOf(add).getNextStartedActivity();
        Intent picked = new Intent().setData(Uri.fromFile(localFile("cover.jpg")));
        // The cover uploads as soon as the result arrives; waitForUpload waits for its progress
        // dialog to close.
        waitForUpload(() -> shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked));
        click(add, R.id.tv_toolbar_action);
        // Without space, saving asks to buy, and confirming starts MineBuyActivity.
        confirmDialog();
        assertEquals(MineBuyActivity.class.getName(), started(add));

        buyStarWithBeans("13900013004");
        // After buying, the same save goes through.
        click(add, R.id.tv_toolbar_action);
        // Delivering the result makes the list reload and show the new biography.
        shadowOf(biographies).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("祖父传", itemText(biographies, R.id.rv_biography_list, 0, R.id.tv_title));

        click(biographies, R.id.iv_chamber_action1);
        tap(biographies, R.id.rv_biography_list, 0, R.id.btn_edit);
        ChamberBiographyEditActivity edit = next(biographies, ChamberBiographyEditActivity.class);
        assertEquals(server.url() + "/files/", sStarted.getStringExtra("key_tantra_url").substring(0, server.url().length() + 7));
        setText(edit, R.id.et_title, "祖父的一生");
        click(edit, R.id.tv_toolbar_action);
        resultOk(biographies);
        assertEquals("祖父的一生", itemText(biographies, R.id.rv_biography_list, 0, R.id.tv_title));
    }

    @Test
    public void writeChaptersReadThemEditAndDeleteOne() {
        // 1L << 30 is one gibibyte; only its positive sign matters to chamber().
        ChamberActivity chamber = chamber("13900013005", 1L << 30);
        click(chamber, R.id.iv_chamber_transfer);
        ChamberBiographyActivity biographies = next(chamber, ChamberBiographyActivity.class);
        click(biographies, R.id.iv_chamber_action2);
        ChamberBiographyEditActivity edit = next(biographies, ChamberBiographyEditActivity.class);
        setText(edit, R.id.et_title, "家传");
        click(edit, R.id.tv_toolbar_action);
        resultOk(biographies);
        item(biographies, R.id.rv_biography_list, 0).performClick();
        ChamberChapterActivity chapters = next(biographies, ChamberChapterActivity.class);
        for (String title : new String[]{"少年", "远行"}) {
            click(chapters, R.id.tv_add);
            ChamberChapterAddActivity add = next(chapters, ChamberChapterAddActivity.class);
            setText(add, R.id.et_chapter_title, title);
            click(add, R.id.tv_toolbar_action);
            // A title alone is refused; the chapter also needs content.
            assertEquals("请输入内容", toast());
            setText(add, R.id.et_chapter_content, title + "的故事");
            click(add, R.id.tv_toolbar_action);
            resultOk(chapters);
        }

        // The chapter screen reads the font scale stored under this key, here 1.5 times.
        SPUtils.put(chapters, "字体大小调整", 1.5f);
        tap(chapters, R.id.rv_chapter_list, 0, R.id.content_layout);
        ChamberChapterContentActivity content = next(chapters, ChamberChapterContentActivity.class);
        assertEquals("第1章 少年 少年的故事", text(content, R.id.tv_toolbar_title) + " "
                + text(content, R.id.tv_content_title) + " " + text(content, R.id.tv_content));
        // The 18sp base size times 1.5 gives 27sp, converted to pixels with the screen's metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18 * 1.5f, content.getResources().getDisplayMetrics()),
                ((TextView) content.findViewById(R.id.tv_content)).getTextSize(), 0.01f);
        click(content, R.id.bt_next);
        // The next button loads chapter 2 into the same screen.
        assertEquals("第2章 远行的故事", text(content, R.id.tv_toolbar_title) + " " + text(content, R.id.tv_content));
        click(content, R.id.bt_prev);
        // The previous button goes back to chapter 1.
        assertEquals("第1章", text(content, R.id.tv_toolbar_title));

        tap(chapters, R.id.rv_chapter_list, 1, R.id.tv_chamber_chapter_edit);
        ChamberChapterAddActivity add = next(chapters, ChamberChapterAddActivity.class);
        setText(add, R.id.et_chapter_content, "远行万里");
        click(add, R.id.tv_toolbar_action);
        resultOk(chapters);
        // Deleting the first chapter leaves only "远行", which is then numbered as chapter 1.
        tap(chapters, R.id.rv_chapter_list, 0, R.id.tv_chamber_chapter_delete);
        confirmDialog();
        tap(chapters, R.id.rv_chapter_list, 0, R.id.content_layout);
        content = next(chapters, ChamberChapterContentActivity.class);
        assertEquals("第1章 远行 远行万里", text(content, R.id.tv_toolbar_title) + " "
                + text(content, R.id.tv_content_title) + " " + text(content, R.id.tv_content));
    }

    @Test
    public void writeDiaryWithPhotoPickMonthCaptionEditAndDelete() throws Exception {
        ChamberActivity chamber = chamber("13900013006", 1L << 30);
        click(chamber, R.id.iv_chamber_diary);
        ChamberDiaryActivity diaries = next(chamber, ChamberDiaryActivity.class);
        // Kept so the diary list can be rebuilt later, because the edit below is not followed by
        // resultOk.
        Intent diariesIntent = sStarted;
        click(diaries, R.id.iv_toolbar_action);
        ChamberDiaryAddActivity add = next(diaries, ChamberDiaryAddActivity.class);
        click(add, R.id.tv_toolbar_action);
        assertEquals("日记内容不能为空", toast());
        setText(add, R.id.et_diary_title, "初雪");
        setText(add, R.id.et_diary_content, "今天下了第一场雪");
        // Tapping photo slot 0 opens the picker; the picked file uploads straight away.
        tap(add, R.id.rv_diary_photo_list, 0, R.id.iv_photo);
        File photo = localFile("snow.jpg");
        waitForUpload(() -> pick(photo));
        click(add, R.id.tv_toolbar_action);
        assertEquals("提交完成", toast());
        resultOk(diaries);

        click(diaries, R.id.tv_toolbar_title);
        ChamberDiaryTimeActivity months = next(diaries, ChamberDiaryTimeActivity.class);
        // Position 1 of the month list must show the current month, formatted with the default
        // locale and clock.
        String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
        assertEquals(month, itemText(months, R.id.rv_month_list, 1, R.id.tv_diary_month));
        item(months, R.id.rv_month_list, 1).performClick();
        // The months screen sets its result when an item is clicked, and passing that result to
        // the list filters it by that month.
        shadowOf(diaries).receiveResult(sStarted, Activity.RESULT_OK, shadowOf(months).getResultIntent());
        assertEquals(month, text(diaries, R.id.tv_toolbar_title));
        assertEquals("初雪", itemText(diaries, R.id.rv_chamber_diary, 0, R.id.tv_diary_title));

        tap(diaries, R.id.rv_chamber_diary, 0, R.id.ll_diary_content);
        ChamberDiaryDetailActivity detail = next(diaries, ChamberDiaryDetailActivity.class);
        assertEquals("留言(0)", text(detail, R.id.tv_toolbar_action));
        item(detail, R.id.rv_diary_photo_list, 0).performClick();
        PhotoPreviewActivity preview = next(detail, PhotoPreviewActivity.class);
        idle();
        click(preview, R.id.ll_comment);
        // The caption dialog reuses the name dialog's layout, so editDialog fills it in.
        editDialog("门前的雪");
        assertEquals("提交成功", toast());
        idle();
        assertEquals("门前的雪", text(preview, R.id.tv_comment));

        tap(diaries, R.id.rv_chamber_diary, 0, R.id.tv_edit);
        add = next(diaries, ChamberDiaryAddActivity.class);
        setText(add, R.id.et_diary_content, "雪下了一整天");
        click(add, R.id.tv_toolbar_action);
        // Rebuilt from the saved intent so the list reloads and shows the edited diary.
        diaries = Robolectric.buildActivity(ChamberDiaryActivity.class, diariesIntent).setup().get();
        tap(diaries, R.id.rv_chamber_diary, 0, R.id.ll_diary_content);
        detail = next(diaries, ChamberDiaryDetailActivity.class);
        // The detail screen starts the content with two ideographic spaces.
        assertEquals("　　雪下了一整天", text(detail, R.id.tv_diary_detail_content));
        item(detail, R.id.rv_diary_photo_list, 0).performClick();
        preview = next(detail, PhotoPreviewActivity.class);
        idle();
        // The photo's caption survives editing the diary.
        assertEquals("门前的雪", text(preview, R.id.tv_comment));

        tap(diaries, R.id.rv_chamber_diary, 0, R.id.tv_chamber_diary_delete);
        confirmDialog();
        assertEquals("删除成功", toast());
        idle();
        assertEquals(0, count(diaries, R.id.rv_chamber_diary));
    }

    @Test
    public void albumFoldersAndPhotosPastTheSpaceCheck() throws Exception {
        String mobile = "13900013007";
        // A space of 0 skips the purchase, so every upload here hits the space check first.
        ChamberActivity chamber = chamber(mobile, 0);
        click(chamber, R.id.iv_chamber_album);
        ChamberAlbumActivity album = next(chamber, ChamberAlbumActivity.class);
        popup(album, R.id.iv_select_folder);
        // An empty folder name is refused.
        editDialog("");
        assertEquals("请输入名字", toast());
        editDialog("旅行");
        assertEquals("提交成功", toast());
        item(album, R.id.rv_chamber_album, 0).performClick();
        ChamberAlbumActivity folder = next(album, ChamberAlbumActivity.class);
        // Opening a folder starts another ChamberAlbumActivity titled with the folder name.
        assertEquals("旅行", text(folder, R.id.include_chamber_title));

        File photo = localFile("sea.jpg");
        popup(folder, R.id.iv_select_image);
        pick(photo);
        // Confirming the buy prompt starts MineBuyActivity.
        confirmDialog();
        assertEquals(MineBuyActivity.class.getName(), started(folder));
        File small = new File(photo.getParent(), "dot.jpg");
        // Even a 631-byte file is refused while the member has no space.
        Files.write(small.toPath(), new byte[631]);
        popup(folder, R.id.iv_select_image);
        pick(small);
        confirmDialog();
        assertEquals(MineBuyActivity.class.getName(), started(folder));
        buyStarWithBeans(mobile);
        popup(folder, R.id.iv_select_image);
        pick(photo);
        // With space, the upload starts with no prompt, and the toast numbers files from 1.
        assertEquals("第1个文件上传成功。", toast());
        assertEquals("sea.jpg", title(folder, 0));

        item(folder, R.id.rv_chamber_album, 0).performClick();
        ChamberAlbumPhotoPreviewActivity preview = next(folder, ChamberAlbumPhotoPreviewActivity.class);
        idle();
        click(preview, R.id.ll_comment);
        editDialog("海边");
        assertEquals("提交成功", toast());
        idle();
        assertEquals("海边", text(preview, R.id.tv_comment));

        // Renaming uses the same edit dialog as naming, and the list shows the new title.
        editItem(folder, 0, R.id.tv_edit);
        editDialog("大海");
        assertEquals("大海", title(folder, 0));
        editItem(folder, 0, R.id.tv_delete);
        confirmDialog();
        assertEquals("删除成功", toast());
        idle();
        assertEquals(0, count(folder, R.id.rv_chamber_album));

        // The top-level list keeps the renamed folder until it is deleted below.
        editItem(album, 0, R.id.tv_edit);
        editDialog("旅途");
        assertEquals("旅途", title(album, 0));
        editItem(album, 0, R.id.tv_delete);
        confirmDialog();
        idle();
        assertEquals(0, count(album, R.id.rv_chamber_album));
    }

    @Test
    public void uploadAndDownloadFileUploadAndRenameVideo() throws Exception {
        ChamberActivity chamber = chamber("13900013008", 1L << 30);
        click(chamber, R.id.iv_chamber_file);
        ChamberAlbumActivity files = next(chamber, ChamberAlbumActivity.class);
        popup(files, R.id.iv_select_image);
        // The file screen opens a file-selection activity, whose result carries the paths under
        // "file_path_list".
        Intent select = shadowOf(files).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(localFile("家谱.pdf").getPath()));
        shadowOf(files).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_path_list", paths));
        assertEquals("第1个文件上传成功。", toast());
        assertEquals("家谱.pdf", title(files, 0));
        item(files, R.id.rv_chamber_album, 0).performClick();
        // Clicking a file asks before downloading, and confirming starts the download.
        confirmDialog();
        // The download finishes off the main thread; waitFor polls until the toast appears.
        waitFor(() -> "下载完毕".equals(toast()));
        assertEquals("下载完毕", toast());

        click(chamber, R.id.iv_chamber_video);
        ChamberAlbumActivity videos = next(chamber, ChamberAlbumActivity.class);
        popup(videos, R.id.iv_select_image);
        // A picked video uploads straight away and is listed under its file name.
        pick(localFile("wedding.mp4"));
        assertEquals("wedding.mp4", title(videos, 0));
        editItem(videos, 0, R.id.tv_edit);
        editDialog("婚礼");
        assertEquals("婚礼", title(videos, 0));
    }

    /**
     * 打开“留言(n)”后的留言列表，等它加载完
     */
    private static ChamberMessagesActivity messages(Activity from, String title) throws Exception {
        ChamberMessagesActivity messages = next(from, ChamberMessagesActivity.class);
        waitFor(() -> title.equals(text(messages, R.id.include_chamber_title)));
        assertEquals(title, text(messages, R.id.include_chamber_title));
        return messages;
    }

    @Test
    public void playChamberVideoAndOpenItsComments() throws Exception {
        ChamberActivity chamber = chamber("13900013009", 1L << 30);
        click(chamber, R.id.iv_chamber_video);
        ChamberAlbumActivity videos = next(chamber, ChamberAlbumActivity.class);
        popup(videos, R.id.iv_select_image);
        pick(localFile("birthday.mp4"));
        item(videos, R.id.rv_chamber_album, 0).performClick();
        ChamberVideoPlayActivity play = next(videos, ChamberVideoPlayActivity.class);
        JzvdStd player = play.findViewById(R.id.videoView);
        assertEquals(server.url() + "/files/", player.jzDataSource.getCurrentUrl().toString().substring(0, server.url().length() + 7));
        // Starting playback raises an AlertDialog, and its positive button lets playback go on.
        player.startButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the move to the preparing state is checked.
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        assertEquals("留言(0)", text(play, R.id.tv_toolbar_action2));
        click(play, R.id.tv_toolbar_action2);
        // messages() waits until the title shows the loaded count.
        messages(play, "共0条留言");
    }

    @Test
    public void commentOnDiary() throws Exception {
        ChamberActivity chamber = chamber("13900013010", 1L << 30);
        click(chamber, R.id.iv_chamber_diary);
        ChamberDiaryActivity diaries = next(chamber, ChamberDiaryActivity.class);
        click(diaries, R.id.iv_toolbar_action);
        ChamberDiaryAddActivity add = next(diaries, ChamberDiaryAddActivity.class);
        setText(add, R.id.et_diary_content, "春天来了");
        click(add, R.id.tv_toolbar_action);
        resultOk(diaries);
        tap(diaries, R.id.rv_chamber_diary, 0, R.id.ll_diary_content);
        ChamberDiaryDetailActivity detail = next(diaries, ChamberDiaryDetailActivity.class);
        click(detail, R.id.tv_toolbar_action);
        ChamberMessagesActivity messages = messages(detail, "共0条留言");
        // Copied aside because next() from the messages screen replaces sStarted.
        Intent messagesIntent = sStarted;
        click(messages, R.id.iv_chamber_action2);
        ChamberMessageAddActivity write = next(messages, ChamberMessageAddActivity.class);
        click(write, R.id.tv_toolbar_action);
        assertEquals("请输入内容", toast());
        setText(write, R.id.et_chamber_messages_add, "记得去踏青");
        click(write, R.id.tv_toolbar_action);
        resultOk(messages);
        // The list reloads after the result, and the title then counts one message.
        waitFor(() -> "共1条留言".equals(text(messages, R.id.include_chamber_title)));
        View message = item(messages, R.id.rv_chamber_messages, 0);
        // The writer's displayed name is "开星" followed by the last four digits of the mobile:
        // 13900013010 gives "开星3010".
        assertEquals("开星3010 记得去踏青", ((TextView) message.findViewById(R.id.tv_diary_detail_words_name)).getText() + " "
                + ((TextView) message.findViewById(R.id.tv_diary_detail_words_content)).getText());
        // Returning from the message list updates the count shown on the diary detail.
        shadowOf(detail).receiveResult(messagesIntent, Activity.RESULT_OK, null);
        assertEquals("留言(1)", text(detail, R.id.tv_toolbar_action));
    }

    @Test
    public void olderAlbumScreensAddAlbumUploadAndDeletePhotos() throws Exception {
        String mobile = "13900013011";
        registerThroughApp(mobile, "secret1");
        String memberId = PrefUtils.getMemberId();
        // These older screens are opened directly with their extras instead of through the room.
        Intent intent = new Intent().putExtra("key_family_id", memberId);
        ChamberAlbumAddActivity addAlbum = Robolectric.buildActivity(ChamberAlbumAddActivity.class, intent).setup().get();
        click(addAlbum, R.id.tv_toolbar_action);
        // An empty album name is refused.
        assertEquals("相册名称不能为空", toast());
        setText(addAlbum, R.id.et_album_add, "老照片");
        click(addAlbum, R.id.tv_toolbar_action);
        assertEquals("保存成功", toast());

        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class,
                new Intent().putExtra("key_member_id", memberId)).setup().get();
        click(upload, R.id.tv_select);
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(localFile("old.jpg").getPath()));
        Intent selected = new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
        // Photos come back from PhotoPicker; the upload starts when the result is handled and
        // stops at the space check.
        waitForUpload(() -> shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, selected));
        confirmDialog();
        assertEquals(MineBuyActivity.class.getName(), started(upload));

        buyStarWithBeans(mobile);
        // Reads the new album's id through the service directly, so the photo screen can be opened
        // for it.
        String albumId = ServiceClient.getService().getAlbumList(PrefUtils.getAccessToken(), memberId).blockingFirst().getData().get(0).getId();
        ChamberAlbumPhotoAcitivity photos = Robolectric.buildActivity(ChamberAlbumPhotoAcitivity.class, new Intent()
                .putExtra("key_album_id", albumId).putExtra("key_is_owner", true).putExtra("key_member_id", memberId)).setup().get();
        idle();
        click(photos, R.id.btn_action);
        File photo = localFile("older.jpg");
        waitForUpload(() -> pick(photo));
        assertEquals("保存成功", toast());
        // After tool action 3 is tapped, tapping item 0 marks that photo for the delete button.
        click(photos, R.id.tv_toolbar_action3);
        item(photos, R.id.rv_chamber_album_selected, 0).performClick();
        click(photos, R.id.btn_action);
        confirmDialog();
        assertEquals("删除成功", toast());
        idle();
        assertEquals(0, count(photos, R.id.rv_chamber_album_selected));
    }

    @Test
    public void privatePhotosAndDiaryFromTheComposer() throws Exception {
        MainActivity main = experienceTab("13900013012");
        buyStarWithBeans("13900013012");
        click(main, R.id.iv_menu);
        CreateExperienceActivity composer = next(main, CreateExperienceActivity.class);
        click(composer, R.id.tv_private);
        click(composer, R.id.tv_toolbar_save);
        // Saving without a photo is refused.
        assertEquals("请选择图片", toast());
        idle();
        tap(composer, R.id.rv_private_photo_list, 0, R.id.iv_photo);
        pick(localFile("secret.jpg"));
        click(composer, R.id.tv_toolbar_save);
        assertEquals("提交成功", toast());
        String token = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();
        String albumId = ServiceClient.getService().getAlbumList(token, memberId).blockingFirst().getData().get(0).getId();
        assertEquals(server.url() + "/files/", ServiceClient.getService().getPhotoList(token, albumId).blockingFirst()
                .getData().get(0).getUrl().substring(0, server.url().length() + 7));

        // 视频：选中后先上传封面，保存时上传到 OSS，再 chamber/createVideo
        click(main, R.id.iv_menu);
        CreateExperienceActivity video = next(main, CreateExperienceActivity.class);
        click(video, R.id.tv_private);
        click(video, R.id.rl_video);
        click(video, R.id.tv_toolbar_save);
        assertEquals("请选择视频", toast());
        idle();
        click(video, R.id.iv_video_cover);
        File file = videoFile(video, "secret.mp4");
        pickVideo(file);
        // The delete icon appears once the video's cover has been handled.
        waitFor(() -> video.findViewById(R.id.iv_video_cover_delete).getVisibility() == View.VISIBLE);
        setText(video, R.id.et_video_description, "悄悄话");
        uploadVideo(() -> click(video, R.id.tv_toolbar_save));
        assertEquals("提交成功", toast());
        assertArrayEquals(Files.readAllBytes(file.toPath()), oss.object(ServiceClient.getService().getVideoList(token, memberId).blockingFirst().getData().get(0).getUrl()));

        click(main, R.id.iv_menu);
        composer = next(main, CreateExperienceActivity.class);
        click(composer, R.id.tv_private);
        click(composer, R.id.rl_diary);
        setText(composer, R.id.et_diary_title, "心事");
        setText(composer, R.id.et_diary_content, "只写给自己");
        click(composer, R.id.tv_toolbar_save);
        assertEquals("提交成功", toast());
        // The diary saved from the composer must appear first in the member's diary list.
        assertEquals("只写给自己", ServiceClient.getService().getDiaryList(token, memberId, "").blockingFirst().getData().get(0).getContent());
    }

    @Test
    public void olderVideoScreensUploadDescribeAndDelete() throws Exception {
        String mobile = "13900013013";
        registerThroughApp(mobile, "secret1");
        buyStarWithBeans(mobile);
        String memberId = PrefUtils.getMemberId();
        ChamberVideoActivity videos = Robolectric.buildActivity(ChamberVideoActivity.class,
                new Intent().putExtra("key_family_id", memberId)).setup().get();
        idle();
        click(videos, R.id.iv_chamber_action2);
        File old = videoFile(videos, "old.mp4");
        uploadVideo(() -> pickVideo(old));
        assertEquals("保存成功", toast());
        // The uploaded video appears in the list.
        assertEquals(1, count(videos, R.id.rv_video_list));
        click(videos, R.id.tv_chamber_action);
        tap(videos, R.id.rv_video_list, 0, R.id.tv_edit);
        editDialog("老视频");
        assertEquals("修改成功", toast());
        assertEquals("老视频", itemText(videos, R.id.rv_video_list, 0, R.id.tv_description));
        click(videos, R.id.bt_deletevideo);
        // Delete with nothing selected is refused.
        assertEquals("请选择需要删除的视频", toast());
        tap(videos, R.id.rv_video_list, 0, R.id.iv_video_cover);
        click(videos, R.id.bt_deletevideo);
        confirmDialog();
        assertEquals("删除成功", toast());
        assertEquals(0, count(videos, R.id.rv_video_list));

        // UploadVideoActivity：系统的选视频界面选好后上传、保存
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent().putExtra("key_member_id", memberId)).setup().get();
        File older = videoFile(upload, "older.mp4");
        Intent picked = new Intent().setData(Uri.fromFile(older));
        // The screen starts the system video picker on creation, so that pending intent is popped
        // here and answered with the file.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, picked);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UploadDialog);
        // 封面上传的进度框留到视频上传框出来
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The second-to-last shown dialog is the cover upload's ProgressDialog, and it must still
        // be showing.
        assertTrue(shown.get(shown.size() - 2) instanceof ProgressDialog && shown.get(shown.size() - 2).isShowing());
        Dialog uploading = ShadowDialog.getLatestDialog();
        confirmDialog();
        waitFor(() -> !uploading.isShowing());
        assertEquals("保存成功", toast());
        assertArrayEquals(Files.readAllBytes(older.toPath()), oss.object(ServiceClient.getService().getVideoList(PrefUtils.getAccessToken(), memberId)
                .blockingFirst().getData().get(0).getUrl()));
    }
}
