/*
 * Robolectric tests that drive the genealogy book editor through its screens, one test per user
 * job, each with a fresh mobile number so server data does not carry over between tests. Each test
 * enters the main screen through the saved login, opens the book from the genealogy page menu, and
 * waits for the book to be paged. It then turns pages with the seek bar and reads them from the
 * ViewPager adapter. Steps must run in order: a child screen's result reaches the book only
 * through returnTo, and queued main-thread work runs only when idle is called. Persistence is
 * checked through the static EditGenealogyActivity.genealogyDetail or by reopening the book, which
 * reloads the detail.
 */
package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.openstar.model.GenealogyDetail;
import com.android.openstar.model.GenealogyImagePage;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.genealogy.EditGenealogyActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyGallerySettingActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyMovingMapActivity;
import com.android.openstar.ui.activity.genealogy.GenealogySettingActivity;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.openstar.EditTextActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.openstar.PdfViewerActivity;
import com.android.openstar.ui.fragment.GenealogyFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyGalleryFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyImageFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyTextContentFragment;
import com.android.openstar.utils.GenealogyPdfExportHelper;
import com.android.openstar.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.github.barteksc.pdfviewer.PDFView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 册谱：打开、编辑文字、设置、家族照页、导出 PDF、册谱案例、迁移地图
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenealogyBookJobsTest extends AppTestCase {

    /**
     * The cover, the catalogue jump, the index page, the count of image pages and the family
     * diagram image all come from the newly registered family.
     */
    @Test
    public void openBookShowsPagesBuiltFromTheFamily() throws Exception {
        EditGenealogyActivity book = openBook(mainScreen("13900001501"));
        assertEquals("*氏家谱", text(page(book, 0), R.id.tv_title));
        // 目录跳到“家族照”
        turnTo(book, 1).getView().findViewById(R.id.cl_jzz).performClick();
        idle();
        ViewPager pager = book.findViewById(R.id.viewpager);
        // The current item is read back because the catalogue click, not the test, picks the
        // target page.
        assertEquals("家族照", text(page(book, pager.getCurrentItem()), R.id.tv_title));
        assertTrue(page(book, pager.getCurrentItem() + 1) instanceof GenealogyGalleryFragment);
        // 索引页列出本人所在的世代
        assertTrue(texts(turnTo(book, 2).getView()), texts(page(book, 2).getView()).contains("1世 开星1501"));
        // Counts image pages across every adapter position; two are expected.
        int images = 0;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            images += page(book, i) instanceof GenealogyImageFragment ? 1 : 0;
        }
        assertEquals(2, images);
        String diagram = EditGenealogyActivity.genealogyDetail.getCatenaryDiagram().get(0);
        // The diagram path is fetched relative to the test server, and its first bytes must be the
        // PNG signature.
        assertTrue(download(server.url() + "/" + diagram).startsWith("\u0089PNG"));
    }

    /**
     * Leaving the editor by back without confirming saves nothing. A long preface saved from page
     * 4 comes back split over consecutive text pages whose joined text equals the input.
     */
    @Test
    public void editedSectionIsPagedAndShownAfterReopening() {
        MainActivity main = mainScreen("13900001502");
        EditGenealogyActivity book = openBook(main);
        StringBuilder preface = new StringBuilder("编委会名单：");
        // Starts at 6 characters and adds 11 per pass: 6 + 11 × 136 = 1502 is the first length at
        // or above 1500.
        while (preface.length() < 1500) {
            preface.append("主编张三，副主编李四。");
        }
        // 不确定就返回：不保存
        turnTo(book, 4).getView().findViewById(R.id.iv_edit).performClick();
        EditTextActivity edit = next(book, EditTextActivity.class);
        click(edit, R.id.iv_toolbar_back);
        returnTo(book, edit);
        assertEquals(null, EditGenealogyActivity.genealogyDetail.getDetails());

        // The pager is still on page 4 from the earlier turnTo.
        page(book, 4).getView().findViewById(R.id.iv_edit).performClick();
        typeInto(book, preface.toString());

        // Reopening reloads the detail, so the pages reflect saved text rather than the in-memory
        // edit.
        book = openBook(main);
        StringBuilder shown = new StringBuilder();
        // Stops at the first page that is not a text content page.
        for (int i = 4; page(book, i) instanceof GenealogyTextContentFragment; i++) {
            shown.append(text(turnTo(book, i), R.id.tv_content));
        }
        assertEquals(preface.toString(), shown.toString());
        // Page 4 alone is shorter than the whole, so the text really spans several pages.
        assertTrue(shown.length() > text(page(book, 4), R.id.tv_content).length());
    }

    /**
     * Blank input leaves the name unset. The name, editor, address and date then appear on the
     * cover, both right away and after reopening.
     */
    @Test
    public void settingsShowOnTheCover() {
        MainActivity main = mainScreen("13900001503");
        EditGenealogyActivity book = openBook(main);
        click(book, R.id.iv_toolbar_action3);
        popupClick(R.id.tv_4);
        GenealogySettingActivity settings = next(book, GenealogySettingActivity.class);
        // 空的名字不保存
        editLine(settings, R.id.ll_genealogy_name, "  ");
        // A name of only spaces leaves the row empty.
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_genealogy_name)).getText().toString());
        editLine(settings, R.id.ll_genealogy_name, "王氏家谱");
        editLine(settings, R.id.ll_genealogy_editor, "王大明");
        editLine(settings, R.id.ll_genealogy_address, "浙江绍兴");
        click(settings, R.id.ll_genealogy_edit_date);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date dialog is read from the latest dialog; its first EditText takes the value.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("二〇二五年");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(settings, R.id.iv_toolbar_back);
        returnTo(book, settings);
        // texts puts a space after every TextView. The date view holds one character per line, so
        // "二〇二五年" becomes "二\n〇\n二\n五\n年\n" followed by its space.
        String cover = "王氏家谱 二\n〇\n二\n五\n年\n 王大明 浙江绍兴 ";
        assertEquals(cover, texts(page(book, 0).getView()));
        assertEquals(cover, texts(page(openBook(main), 0).getView()));
    }

    /**
     * Adds a second photo page, then uploads to the first, captions it, restyles it and deletes
     * the added page. After reopening, the book keeps one styled page.
     */
    @Test
    public void photoPagesAddUploadCaptionStyleAndDelete() throws Exception {
        MainActivity main = mainScreen("13900001504");
        EditGenealogyActivity book = openBook(main);
        int gallery = 0;
        // Finds the first gallery page; later actions use this index.
        while (!(page(book, gallery) instanceof GenealogyGalleryFragment)) {
            gallery++;
        }
        galleryAction(book, gallery, R.id.tv_add);
        assertEquals(2, EditGenealogyActivity.genealogyDetail.getImagePages().size());

        // 选图没有返回图片
        galleryAction(book, gallery, R.id.tv_upload);
        // A result with no data Uri must give the missing-image toast.
        Intent pick = shadowOf(book).getNextStartedActivity();
        shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        // A 40×30 JPEG in the cache dir is returned as the picked photo.
        File photo = jpegFile(new File(book.getCacheDir(), "family.jpg"), 40, 30);
        galleryAction(book, gallery, R.id.tv_upload);
        shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Upload is asynchronous, so the test polls the server until the first image has a URL.
        waitFor(() -> !photoUrl().isEmpty());

        galleryAction(book, gallery, R.id.tv_desc);
        typeInto(book, "全家福");
        assertEquals("全家福", text(page(book, gallery), R.id.tv_1));

        galleryAction(book, gallery, R.id.tv_setting);
        GenealogyGallerySettingActivity style = next(book, GenealogyGallerySettingActivity.class);
        // Picks a two-image layout and an arrangement option, then saves from the toolbar.
        click(style, R.id.tv_num2);
        click(style, R.id.tv_left_right_1);
        click(style, R.id.tv_toolbar_action);
        returnTo(book, style);

        // The page after the first gallery page is the one added at the start.
        galleryAction(book, gallery + 1, R.id.tv_delete);
        assertEquals(1, EditGenealogyActivity.genealogyDetail.getImagePages().size());

        book = openBook(main);
        GenealogyImagePage imagePage = EditGenealogyActivity.genealogyDetail.getImagePages().get(0);
        assertEquals(2, imagePage.getTypeCount());
        assertEquals("1", imagePage.getImageDirection().get("1"));
        assertTrue(photoUrl().startsWith(server.url() + "/files/"));
        assertEquals("全家福", text(turnTo(book, gallery), R.id.tv_1));
        // The two-image layout has no third image view.
        assertEquals(null, page(book, gallery).getView().findViewById(R.id.iv_3));
    }

    /**
     * The computation scheduler is swapped for a TestScheduler before export starts, so export
     * steps run only when the clock moves. The loop advances one second per book page and stops
     * early once the helper reports that export is no longer running.
     */
    @Test
    public void exportWritesOnePdfPagePerBookPage() throws Exception {
        EditGenealogyActivity book = openBook(mainScreen("13900001505"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        click(book, R.id.iv_toolbar_action3);
        popupClick(R.id.tv_3);
        int pages = ((ViewPager) book.findViewById(R.id.viewpager)).getAdapter().getCount();
        for (int i = 0; i < pages && GenealogyPdfExportHelper.getInstance().isStartExport(); i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
        assertEquals("PDF 导出成功，*氏家谱.pdf", ShadowToast.getTextOfLatestToast());
        // ISO-8859-1 maps each byte to one char. The page tree's "/Count N >>" must equal the
        // adapter's page count, e.g. "/Count 7 >>" for a seven-page book.
        String pdf = new String(Files.readAllBytes(new File(dcim, "*氏家谱.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count " + pages + " >>"));
    }

    /**
     * The sample entry opens the PDF viewer on a server URL that serves a two-page PDF.
     */
    @Test
    public void sampleBookIsDownloadedFromTheServer() throws Exception {
        EditGenealogyActivity book = openBook(mainScreen("13900001506"));
        click(book, R.id.iv_toolbar_action3);
        popupClick(R.id.tv_1);
        PdfViewerActivity viewer = next(book, PdfViewerActivity.class);
        assertEquals("册谱案例", ((TextView) viewer.findViewById(R.id.tv_toolbar_title)).getText().toString());
        String pdf = download(viewer.getIntent().getStringExtra("URL_KEY"));
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 2 >>"));
        // PDFView 拿到了下载的文件开始解码（画出来要 pdfium 的本地库，JVM 上载入不了）
        PDFView pdfView = viewer.findViewById(R.id.v_pdf);
        // A positive height means the view was laid out before decoding began.
        assertTrue(pdfView.getHeight() > 0 && ReflectionHelpers.getField(pdfView, "decodingAsyncTask") != null);
    }

    /**
     * The map page is loaded with the stored access token appended and lists the member with
     * unfilled places.
     */
    @Test
    public void movingMapOpensWithTheToken() throws Exception {
        MainActivity main = mainScreen("13900001507");
        genealogyMenu(main, R.id.tv_2);
        GenealogyMovingMapActivity map = next(main, GenealogyMovingMapActivity.class);
        WebView page = map.findViewById(R.id.wv_web_page);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("familyMovingMap&token=" + PrefUtils.getAccessToken()));
        assertTrue(loadedPage(page).contains("<li>开星1507：出生地 未填写，现居 未填写</li>"));
    }

    /**
     * 点照片页的第一张图，在弹出的对话框里选一项
     */
    private static void galleryAction(Activity book, int index, int action) {
        // The page is turned to first so its view exists; tapping the first image opens the action
        // dialog that holds the given id.
        turnTo(book, index).getView().findViewById(R.id.iv_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
    }

    /**
     * 重新取册谱，第一页照片第一张图的地址
     */
    private static String photoUrl() {
        // Reads through the app's service, blocking for the first emission, so the value is what
        // the server stored rather than the in-memory detail.
        GenealogyDetail detail = ServiceClient.getService().getGenealogyDetail(1, PrefUtils.getAccessToken()).blockingFirst().getData();
        // Needs at least one image page with one image; otherwise the get calls throw.
        return detail.getImagePages().get(0).getImages().get(0).getUrl();
    }

    /**
     * 点一行，在打开的 EditTextActivity 里填上 value 并确定
     */
    private static void editLine(Activity activity, int row, String value) {
        click(activity, row);
        typeInto(activity, value);
    }

    private static void typeInto(Activity activity, String value) {
        // Expects the last activity started from this one to be the text editor; confirming there
        // sets its result, which returnTo passes back.
        EditTextActivity edit = next(activity, EditTextActivity.class);
        setText(edit, R.id.et_edit_text, value);
        click(edit, R.id.tv_toolbar_action);
        returnTo(activity, edit);
    }

    /**
     * 注册，从启动页（已保存登录）进入主界面
     */
    private static MainActivity mainScreen(String mobile) {
        registerThroughApp(mobile, "secret1");
        // With the login saved, the login screen starts MainActivity at once; that intent builds
        // the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * 进入家谱页，从右上角菜单“编辑树”打开册谱，等它分好页
     */
    private static EditGenealogyActivity openBook(MainActivity main) {
        genealogyMenu(main, R.id.tv_1);
        EditGenealogyActivity book = next(main, EditGenealogyActivity.class);
        // Runs the queued work that pages the book before any page is read.
        idle();
        return book;
    }

    /**
     * 家谱页右上角菜单的一项
     */
    private static void genealogyMenu(MainActivity main, int item) {
        click(main, R.id.tv_main_tab_genealogy);
        // Clicks the menu button on every GenealogyFragment present after switching to the
        // genealogy tab.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GenealogyFragment) {
                fragment.getView().findViewById(R.id.iv_toolbar_action3).performClick();
            }
        }
        // The item is taken from the popup opened by that click.
        popupClick(item);
    }

    private static void popupClick(int id) {
        // Uses the latest popup window shown anywhere in the app.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * 把 child 结束时的结果交回 parent
     */
    private static void returnTo(Activity parent, Activity child) {
        // The child's start intent is passed as the request so Robolectric can match it to the
        // started activity, then idling lets the parent handle the result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Relies on the seek bar moving the pager; after idling, the fragment at that index has a
     * view.
     */
    private static Fragment turnTo(Activity book, int index) {
        ((SeekBar) book.findViewById(R.id.seekbar)).setProgress(index);
        idle();
        return page(book, index);
    }

    private static void idle() {
        // The main looper only runs queued tasks here, so each UI step needs this before its
        // results can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 页面上所有文字，以空格分开
     */
    private static String texts(View view) {
        // For views "A" and "B" this gives "A B ", with a space after the last text as well.
        StringBuilder sb = new StringBuilder();
        for (TextView textView : views(view, TextView.class)) {
            sb.append(textView.getText()).append(' ');
        }
        return sb.toString();
    }

    private static Fragment page(Activity book, int index) {
        ViewPager pager = book.findViewById(R.id.viewpager);
        // Reads the page fragment by adapter position.
        return ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * 经 App 的 OkHttp（服务器设置）下载，按 ISO-8859-1 读成文字
     */
    private static String download(String url) throws IOException {
        // One char per byte lets binary markers such as "%PDF" or the PNG signature be compared as
        // text.
        return new String(ServiceClient.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes(), "ISO-8859-1");
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }
}
