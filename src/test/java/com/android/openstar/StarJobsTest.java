/*
 * Drives the app's star purchase, payment, bean account, invitation and team screens end to end
 * under Robolectric, with each test signing up fresh users through the login screen. It moves
 * between screens by building the next activity from the Intent that the current one started, read
 * with shadowOf(...).getNextStartedActivity(). Screens that return a result (pay password, member
 * code, Alipay account) are fed back by hand with receiveResult. The logged-in user lives in
 * PrefUtils: fillLogin clears it and me() reads it back. Bean payments need setPayPassword to run
 * first and beans added with server.creditBeans.
 */
package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.config.Constants;
import com.android.openstar.model.UserInfo;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.login.WebPageActivity;
import com.android.openstar.ui.activity.mine.BeanPasswordActivity;
import com.android.openstar.ui.activity.mine.MineAccountActivity;
import com.android.openstar.ui.activity.mine.MineAccountDetailActivity;
import com.android.openstar.ui.activity.mine.MineAccountWithdraw;
import com.android.openstar.ui.activity.mine.MineAccountWithdrawSet;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.activity.mine.MineBuyApplyActivity;
import com.android.openstar.ui.activity.mine.MineBuyForActivity;
import com.android.openstar.ui.activity.mine.MineBuyForCodeXActivity;
import com.android.openstar.ui.activity.mine.MineBuyForPayActivity;
import com.android.openstar.ui.activity.mine.MineBuyRecord;
import com.android.openstar.ui.activity.mine.MineGivingActivity;
import com.android.openstar.ui.activity.mine.MineSecondTeamActivity;
import com.android.openstar.ui.activity.mine.MineTeamActivity;
import com.android.openstar.ui.activity.mine.NewMineSecondTeamActivity;
import com.android.openstar.ui.activity.mine.QRCodeActivity;
import com.android.openstar.ui.activity.mine.ResetBeanPasswordActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * 星、支付、开星豆和团队：购买星、为他人购买、五星申请、推广合伙人、开星豆明细、提现、赠送、邀请二维码、影响力
 */
public class StarJobsTest extends AppTestCase {

    /**
     * Six digits, stored by setPayPassword and typed by payByBeans; giveBeansToAnotherMember types
     * "000000" as the wrong one.
     */
    private static final String PAY_PASSWORD = "135790";

    /**
     * 退出登录，在启动页填上账号和密码
     */
    private static LoginActivity fillLogin(String mobile) {
        // Clearing prefs drops any saved login, so LoginActivity shows its form instead of
        // forwarding straight to MainActivity, as it does in StartTest's last check.
        PrefUtils.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, R.id.et_login_account, mobile);
        // Every account here gets this password, so clicking tv_login on fillLogin(mobile) logs
        // back in as that user, as giveBeansToAnotherMember and myTeamOfTwoLevels do.
        setText(login, R.id.et_login_password, "secret1");
        return login;
    }

    /**
     * 在 App 里注册（可填邀请人的开星号），返回登录用户的信息
     */
    private static UserInfo signUp(String mobile, String inviterCode) {
        LoginActivity login = fillLogin(mobile);
        setText(login, R.id.et_login_invite_code, inviterCode);
        click(login, R.id.tv_login_get_code);
        // The code is read only after tv_login_get_code is clicked, because that click is what
        // requests it; an empty inviterCode leaves the invite field blank.
        setText(login, R.id.et_login_code, server.lastSmsCode(mobile));
        click(login, R.id.tv_login_register);
        // Reads back the user that registration left in PrefUtils; callers use its code as an
        // inviter or a recipient for later sign-ups.
        return me();
    }

    private static UserInfo signUp(String mobile) {
        return signUp(mobile, "");
    }

    private static UserInfo me() {
        // The "{}" fallback means that with no saved user, Gson returns a UserInfo with unset
        // fields instead of null.
        return new Gson().fromJson(PrefUtils.get(PrefUtils.KEY_USER_INFO, "{}"), UserInfo.class);
    }

    /**
     * 从启动页进入主界面的"我的"
     */
    private static MainActivity openMine() {
        // With a saved login, LoginActivity starts MainActivity, so its next started Intent is
        // used to build the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        click(main, R.id.tv_main_tab_mine);
        return main;
    }

    private static void clickItem(Activity activity, int listId, int position) {
        // Idling the main looper runs queued work so the list gets laid out; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * 列表第 position 项绑定好的视图
     */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a fresh holder instead of looking up a laid-out one, so rows can be
        // read even if the list was never laid out or the row is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * 设置开星豆支付密码（ResetBeanPasswordActivity，短信验证码）
     */
    private static void setPayPassword() {
        ResetBeanPasswordActivity reset = Robolectric.buildActivity(ResetBeanPasswordActivity.class).setup().get();
        // The code goes to the logged-in user's mobile, so a user must already be signed up.
        click(reset, R.id.bt_forget_get_certified_code);
        setText(reset, R.id.et_forget_certified_code, server.lastSmsCode(me().getMobile()));
        setText(reset, R.id.et_forget_new_password, PAY_PASSWORD);
        setText(reset, R.id.et_forget_new_confirm_password, PAY_PASSWORD);
        click(reset, R.id.bt_forget_password);
        // Success is judged only by the latest toast, which reads "changed successfully".
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 在 from 打开的 BeanPasswordActivity 输入密码，把结果交回 from；返回是否通过
     */
    private static boolean enterPassword(Activity from, String password) {
        // The password screen must be the activity from started most recently, so call this right
        // after the step that opens it.
        Intent request = shadowOf(from).getNextStartedActivity();
        BeanPasswordActivity activity = Robolectric.buildActivity(BeanPasswordActivity.class, request).setup().get();
        for (char c : password.toCharArray()) {
            // Maps each digit to its key code, for example '5' gives KEYCODE_0 + 5, which is
            // KEYCODE_5; only the characters 0 to 9 give digit keys.
            activity.findViewById(R.id.passwordView).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
        // Any result other than RESULT_OK counts as a rejected password, and nothing is handed
        // back to from.
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            return false;
        }
        // Robolectric does not deliver the result itself, so the OK is passed to from by hand,
        // which lets from carry on with the payment or the gift.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, null);
        return true;
    }

    /**
     * 我的 → 购买 → 第 position 个商品
     */
    private static <T extends Activity> T openStar(MainActivity main, int position, Class<T> type) {
        click(main, R.id.ll_my_buy);
        MineBuyActivity buy = next(main, MineBuyActivity.class);
        // position picks the product: 0 and 1 lead to MineBuyForActivity, and 2 leads to
        // WebPageActivity.
        clickItem(buy, R.id.rv_stars, position);
        return next(buy, type);
    }

    private static MineBuyForPayActivity openPay(MineBuyForActivity buyFor) {
        click(buyFor, R.id.tv_to_buy);
        return next(buyFor, MineBuyForPayActivity.class);
    }

    /**
     * 点 viewId 打开的开星号界面里输入 code 并确定，把结果交回 from
     */
    private static void enterCode(Activity from, int viewId, String code) {
        click(from, viewId);
        Intent request = shadowOf(from).getNextStartedActivity();
        MineBuyForCodeXActivity codeX = Robolectric.buildActivity(MineBuyForCodeXActivity.class, request).setup().get();
        setText(codeX, R.id.new_abstract, code);
        click(codeX, R.id.tv_toolbar_action);
        // Passes back the code screen's own result code and data, so both an unknown code and a
        // found member reach from just as the code screen left them.
        shadowOf(from).receiveResult(request, shadowOf(codeX).getResultCode(), shadowOf(codeX).getResultIntent());
    }

    private static MineBuyRecord records(Activity from) throws Exception {
        MineBuyRecord record = next(from, MineBuyRecord.class);
        // Waits until the record list has an adapter, because callers read rows and counts right
        // away.
        waitFor(() -> ((RecyclerView) record.findViewById(R.id.rv_record)).getAdapter() != null);
        return record;
    }

    private static void payByBeans(MineBuyForPayActivity pay) {
        click(pay, R.id.ll_bean);
        click(pay, R.id.bt_pay);
        // The confirm dialog comes between bt_pay and the password screen, so it must be answered
        // before enterPassword.
        confirmDialog();
        assertTrue(enterPassword(pay, PAY_PASSWORD));
    }


    private static MineAccountActivity openAccount() {
        MainActivity main = openMine();
        click(main, R.id.ll_my_account);
        return next(main, MineAccountActivity.class);
    }

    /**
     * 开星豆界面显示的余额
     */
    private static void assertBalance(String beans) throws Exception {
        // A new MineAccountActivity is built each time, so the balance is loaded after the latest
        // change.
        MineAccountActivity account = Robolectric.buildActivity(MineAccountActivity.class).setup().get();
        // Polls until the label shows the expected amount; the assertEquals then reports the
        // mismatch if the wait ends without it.
        waitFor(() -> beans.equals(text(account, R.id.tv_account_balance)));
        assertEquals(beans, text(account, R.id.tv_account_balance));
    }

    @Test
    public void buyStarForMyself() throws Exception {
        UserInfo user = signUp("13900001001");
        setPayPassword();
        MainActivity main = openMine();
        MineBuyForPayActivity pay = openPay(openStar(main, 0, MineBuyForActivity.class));
        assertEquals("恒星", text(pay, R.id.tv_stars_title_pay));
        assertEquals("¥ 100", text(pay, R.id.tv_stars_price_pay));
        // The Alipay and WeChat routes are only clicked; nothing is asserted about them.
        click(pay, R.id.ll_alipay);
        click(pay, R.id.bt_pay);
        click(pay, R.id.ll_wxpay);
        click(pay, R.id.bt_pay);

        payByBeans(pay);
        // No beans have been credited yet, so the password is accepted but the purchase is refused
        // with an insufficient-beans toast.
        assertEquals("开星豆不足", ShadowToast.getTextOfLatestToast());
        // 1000 beans covers the ¥100 star at position 0.
        server.creditBeans(user.getId(), 1000);
        payByBeans(pay);
        assertTrue(ShadowToast.showedToast("支付成功"));
        // has_star becomes "1" here because the star was bought for the user themself;
        // buyForAnotherMember shows it staying "0".
        assertEquals("1", me().getHas_star());

        RecyclerView list = records(pay).findViewById(R.id.rv_record);
        assertEquals(3, list.getAdapter().getItemCount());
        // Expected order: one paid record first, then two unpaid ones.
        String[] statuses = {"已付款", "未付款", "未付款"};
        for (int i = 0; i < 3; i++) {
            assertEquals(statuses[i], text(item(list, i), R.id.tv_record_status));
        }
        // The newest record names the buyer-for as the user, by display name and code.
        assertEquals("为" + user.getDisplayName() + "购买，开星号：" + user.getCode(), text(item(list, 0), R.id.tv_record_buyfor));
    }

    @Test
    public void buyForAnotherMember() throws Exception {
        // The second signUp replaces the first user as the one logged in; only the first user's
        // code is kept as the recipient.
        String other = signUp("13900001002").getCode();
        UserInfo user = signUp("13900001003");
        setPayPassword();
        server.creditBeans(user.getId(), 300);
        MineBuyForActivity buyFor = openStar(openMine(), 1, MineBuyForActivity.class);
        // The screen defaults to buying for the logged-in user's own code.
        assertEquals("为 " + user.getCode() + " 购买", text(buyFor, R.id.tv_buy_for));
        // A code that belongs to nobody must be refused with a toast before the real code is
        // entered.
        enterCode(buyFor, R.id.iv_edit, "12345678");
        assertEquals("开星号不存在", ShadowToast.getTextOfLatestToast());
        enterCode(buyFor, R.id.iv_edit, other);
        // The name matches the recipient's mobile: 13900001002 shows as "开星1002".
        assertEquals("开星1002", text(buyFor, R.id.tv_member_name));

        MineBuyForPayActivity pay = openPay(buyFor);
        payByBeans(pay);
        // Buying for someone else leaves the buyer's own has_star at "0".
        assertEquals("0", me().getHas_star());
        RecyclerView list = records(pay).findViewById(R.id.rv_record);
        assertEquals("为开星1002购买，开星号：" + other, text(item(list, 0), R.id.tv_record_buyfor));
    }

    @Test
    public void applyForFiveStars() throws Exception {
        signUp("13900001004");
        MineBuyApplyActivity apply = Robolectric.buildActivity(MineBuyApplyActivity.class).setup().get();
        // An empty form is refused with a toast asking for complete information.
        click(apply, R.id.tv_toolbar_action);
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        setText(apply, R.id.et_mine_buy_apply_name, "张三");
        setText(apply, R.id.et_mine_buy_apply_phone, "13900001004");
        setText(apply, R.id.et_mine_buy_apply_content, "想推广开星");
        click(apply, R.id.tv_toolbar_action);
        // Keeps the submitted screen, because apply is pointed at a new instance below.
        MineBuyApplyActivity sent = apply;
        waitFor(sent::isFinishing);
        assertTrue(sent.isFinishing());

        openMine();
        apply = Robolectric.buildActivity(MineBuyApplyActivity.class).setup().get();
        // A second visit shows the saved application filled in and hides the submit action, so it
        // can't be sent again from this screen.
        assertEquals("张三", text(apply, R.id.et_mine_buy_apply_name));
        assertEquals(View.GONE, apply.findViewById(R.id.tv_toolbar_action).getVisibility());
    }

    @Test
    public void openPromotionPartnerPage() throws Exception {
        signUp("13900001005");
        // The third product opens a web page instead of a purchase screen.
        WebPageActivity page = openStar(openMine(), 2, WebPageActivity.class);
        assertEquals("推广合伙人", text(page, R.id.tv_toolbar_title));
        // loadedPage returns what the WebView loaded; the check looks for the promotion text about
        // first-level influence.
        assertTrue(loadedPage(page.findViewById(R.id.wv_web_page)).contains("好友成为你的一级影响力"));
    }

    @Test
    public void myBeansAndTheirRecords() throws Exception {
        UserInfo user = signUp("13900001006");
        server.creditBeans(user.getId(), 50);
        MineAccountActivity account = openAccount();
        assertBalance("50");
        click(account, R.id.ll_account_detailed);
        MineAccountDetailActivity detail = next(account, MineAccountDetailActivity.class);
        // The single 50-bean credit shows as income with no spending, and as a "+50" top-up in the
        // first row.
        assertEquals("50", text(detail, R.id.tv_income));
        assertEquals("0", text(detail, R.id.tv_expenditure));
        View row = item(detail.findViewById(R.id.rv_withdraw_list), 0);
        assertEquals("+50", text(row, R.id.tv_amount));
        assertEquals("充值", text(row, R.id.tv_content));
    }

    @Test
    public void withdrawToAlipay() throws Exception {
        UserInfo user = signUp("13900001007");
        server.creditBeans(user.getId(), 30);
        MineAccountActivity account = openAccount();
        click(account, R.id.ll_withdraw);
        MineAccountWithdraw withdraw = next(account, MineAccountWithdraw.class);
        setText(withdraw, R.id.et_amount, "10");
        click(withdraw, R.id.btn_do_withdraw);
        // With no Alipay account saved, a valid amount is still refused until an account is added.
        assertEquals("请添加提现的支付宝账号", ShadowToast.getTextOfLatestToast());

        click(withdraw, R.id.cl_alipay_account);
        Intent request = shadowOf(withdraw).getNextStartedActivity();
        MineAccountWithdrawSet set = Robolectric.buildActivity(MineAccountWithdrawSet.class, request).setup().get();
        // An empty Alipay name is the first thing the form rejects.
        click(set, R.id.tv_confirm);
        assertEquals("支付宝姓名不能为空", ShadowToast.getTextOfLatestToast());
        setText(set, R.id.et_account_name, "张三");
        setText(set, R.id.et_account, "zhangsan@example.com");
        click(set, R.id.tv_confirm);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Only the result code is passed back; after it the withdraw screen shows the saved
        // account.
        shadowOf(withdraw).receiveResult(request, shadowOf(set).getResultCode(), null);
        assertEquals("zhangsan@example.com", text(withdraw, R.id.tv_alipay_account));
        // "NaN" fails the must-be-a-number-above-0 check, while "." counts as no amount entered.
        setText(withdraw, R.id.et_amount, "NaN");
        click(withdraw, R.id.btn_do_withdraw);
        assertEquals("数量必须是大于0的数字", ShadowToast.getTextOfLatestToast());
        setText(withdraw, R.id.et_amount, ".");
        click(withdraw, R.id.btn_do_withdraw);
        assertEquals("请输入需要提现的金额", ShadowToast.getTextOfLatestToast());

        // 40 is more than the 30 beans credited, so it is refused.
        setText(withdraw, R.id.et_amount, "40");
        click(withdraw, R.id.btn_do_withdraw);
        assertEquals("开星豆不足", ShadowToast.getTextOfLatestToast());
        setText(withdraw, R.id.et_amount, "10");
        click(withdraw, R.id.btn_do_withdraw);
        assertEquals("申请成功，提现金额将在一个工作日内完成转帐", ShadowToast.getTextOfLatestToast());
        // 30 − 10 leaves a balance of 20.
        assertBalance("20");
    }

    @Test
    public void giveBeansToAnotherMember() throws Exception {
        String other = signUp("13900001008").getCode();
        UserInfo user = signUp("13900001009");
        setPayPassword();
        server.creditBeans(user.getId(), 100);
        MineAccountActivity account = openAccount();
        click(account, R.id.ll_giving);
        MineGivingActivity giving = next(account, MineGivingActivity.class);
        // The recipient's code goes through the same code screen that buyForAnotherMember uses,
        // here opened from et_member_code.
        enterCode(giving, R.id.et_member_code, other);
        assertEquals("开星1008", text(giving, R.id.tv_member_name));
        setText(giving, R.id.et_amount, "40");
        click(giving, R.id.btn_do_withdraw);
        confirmDialog();
        // A wrong password brings no OK result, so enterPassword passes nothing back, and a
        // wrong-password toast is shown.
        assertFalse(enterPassword(giving, "000000"));
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // Retrying needs the button and the confirm dialog again before the password screen
        // reopens.
        click(giving, R.id.btn_do_withdraw);
        confirmDialog();
        assertTrue(enterPassword(giving, PAY_PASSWORD));
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        // The giver has 100 − 40 = 60 left.
        assertBalance("60");
        click(fillLogin("13900001008"), R.id.tv_login);
        // After logging in as the recipient, who had no beans, the balance shows the 40 received.
        assertBalance("40");
    }

    @Test
    public void invitationQrCode() throws Exception {
        UserInfo user = signUp("13900001010");
        MainActivity main = openMine();
        click(main, R.id.ll_my_QRCode);
        QRCodeActivity qr = next(main, QRCodeActivity.class);
        assertEquals(user.getCode(), text(qr, R.id.tv_qrcode));
        // Reads the private shareImage field by reflection and polls it until it holds the image
        // URL.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(qr, "shareImage")));
        BufferedImage image = ImageIO.read(new URL(ReflectionHelpers.<String>getField(qr, "shareImage")));
        int width = image.getWidth();
        int height = image.getHeight();
        // Copies all pixels as packed ARGB ints, one row of width values after another, for
        // ZXing's luminance source.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
        // The decoded invitation link must end with the user's id and code as query parameters.
        assertTrue(link.endsWith("member_id=" + user.getId() + "&code=" + user.getCode()));
        assertTrue(loadedPage(qr.findViewById(R.id.vWebPage)).contains("开星号：" + user.getCode()));
        // 分享到微信：把邀请网页画成图片交给分享服务（替身不分享）
        click(qr, R.id.tv_toolbar_action);
        // Presses the WeChat button in the share dialog that the toolbar action opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_wechat).performClick();
        assertEquals("微信分享", ShadowToast.getTextOfLatestToast());
        // A non-empty sharePage.jpg under the external files dir plus PATH_TEMP shows the page was
        // drawn to an image file.
        assertTrue(new File(SDCardUtils.getExternalFilesDir(qr) + Constants.PATH_TEMP, "sharePage.jpg").length() > 0);
    }

    @Test
    public void myTeamOfTwoLevels() throws Exception {
        // The inner signUp runs first, making a chain: 1011 invites 1012, and 1012 invites 1013.
        String first = signUp("13900001012", signUp("13900001011").getCode()).getCode();
        signUp("13900001013", first);
        // Logs back in as the top of the chain, who has one first-level and one second-level
        // member.
        click(fillLogin("13900001011"), R.id.tv_login);
        MainActivity main = openMine();
        click(main, R.id.ll_my_team);
        MineTeamActivity team = next(main, MineTeamActivity.class);
        // The count label starts with "*" only once it is filled in, so this waits for the team to
        // load.
        waitFor(() -> text(team, R.id.tv_team_number).startsWith("*"));
        assertEquals("*一级影响力1人,二级影响力1人", text(team, R.id.tv_team_number));

        clickItem(team, R.id.rl_first_team, 0);
        NewMineSecondTeamActivity second = next(team, NewMineSecondTeamActivity.class);
        waitFor(() -> !text(second, R.id.tv_my_name).isEmpty());
        assertEquals("开星1012", text(second, R.id.tv_my_name));
        assertEquals("影响力: " + first, text(second, R.id.tv_my_ID));
        // The member's level is kept invisible on this screen.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_my_member_level).getVisibility());
        // On this screen ll_my_QRCode opens the member's own team list, not a QR code.
        click(second, R.id.ll_my_QRCode);
        MineSecondTeamActivity secondLevel = next(second, MineSecondTeamActivity.class);
        assertEquals("开星1013", text(item(secondLevel.findViewById(R.id.rv_memeber_list), 0), R.id.tv_name));
    }
}
