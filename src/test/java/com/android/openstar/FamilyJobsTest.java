/*
 * Robolectric tests for the genealogy tab: browsing the family tree, searching it, adding
 * relatives, linking registered members by code, editing, deleting, inheriting and handing over
 * relatives, and the star-space entry. openGenealogy registers a member, opens the tab and stores
 * the fragment's root view in mTree, which the tree helpers then read. Activities started for a
 * result are built from their recorded intent, and their result is passed back with receiveResult,
 * as editField does for the single-field editor. Several tests first register a second member,
 * clear the session and later play that member's part through ServiceClient calls with their saved
 * token. Assertions check the tree, toasts, the local FamilyDBHelper database and records on the
 * test server.
 */
package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.event.GenealogyUpdateEvent;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.genealogy.GenealogyAddActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyAddApplyActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyAddChooseSpouse;
import com.android.openstar.ui.activity.genealogy.GenealogyAddThingActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyAddressActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonDataFragment;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonInheritActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonInheritIllustrationActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonParentFragment;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonSpouseFragment;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonUpdateActivity;
import com.android.openstar.ui.activity.genealogy.GenealogySearchActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyShowThingActivity;
import com.android.openstar.ui.activity.genealogy.TransferEditorActivity;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.fragment.GenealogyFragment;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.familytree.FamilyDBHelper;
import com.android.openstar.widget.familytree.FamilyTreeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 家谱和亲属：浏览、搜索、添加、认亲、修改、删除、继承、移交、星空入口
 */
public class FamilyJobsTest extends AppTestCase {

    /**
     * Set by openGenealogy and reused by the relative helpers. GenealogyAddActivity.show starts
     * from this activity.
     */
    private MainActivity mMain;
    /**
     * Root view of the GenealogyFragment. It stays null if no such fragment is attached, so every
     * tree helper requires openGenealogy to have run first.
     */
    private View mTree;

    /**
     * 注册并进入家谱标签页
     */
    private void openGenealogy(String mobile) {
        registerThroughApp(mobile, "secret1");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(mMain, R.id.tv_main_tab_genealogy);
        // The fragment manager can hold several fragments. Only the GenealogyFragment's view is
        // kept.
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GenealogyFragment) {
                mTree = fragment.getView();
            }
        }
    }

    /**
     * from 启动的下一个界面；与 AppTestCase.next 不同，不核对它的类
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns. Repeated calls therefore pick up
        // each newly started activity in turn, and the type must match what was actually started.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * 打开单项编辑页输入内容并确定，把结果交回 from
     */
    private static void editField(Activity from, int rowId, String value) {
        click(from, rowId);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The single-field editor is built from the intent that rowId's click started for a
        // result.
        Activity editor = Robolectric.buildActivity(GenealogyAddThingActivity.class, started.intent).setup().get();
        setText(editor, R.id.et_genealogy_set, value);
        click(editor, R.id.tv_toolbar_action);
        // The editor's result code and intent are copied back so from's onActivityResult runs as
        // if the editor had finished normally.
        shadowOf(from).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * 给自己添加亲属：父母 parent、养父母 fparent、配偶 spouse、子女 children
     */
    private void addRelative(String type, String name, boolean male) {
        // Opens the add screen for the signed-in member, who is labelled "我", with type choosing
        // the relation; the null argument is passed through as given.
        GenealogyAddActivity.show(mMain, PrefUtils.getMemberId(), "我", null, type);
        GenealogyAddActivity add = next(mMain, GenealogyAddActivity.class);
        ((CompoundButton) add.findViewById(R.id.switch_sex)).setChecked(male);
        // The name is entered through the single-field editor, not typed straight into the add
        // screen.
        editField(add, R.id.rl_genealogy_name, name);
        click(add, R.id.bt_genealogy_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 家谱树上显示的名字
     */
    private List<String> treeNames() {
        FamilyTreeView tree = mTree.findViewById(R.id.ftv_tree);
        List<String> names = new ArrayList<>();
        // Names are collected in child order, so tests can assert both which people are shown and
        // their order on the tree.
        for (int i = 0; i < tree.getChildCount(); i++) {
            names.add(((TextView) tree.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private void clickNode(String name) throws InterruptedException {
        Thread.sleep(600); // FastClick 挡住 500ms 内的连续点击
        FamilyTreeView tree = mTree.findViewById(R.id.ftv_tree);
        // A name that is not on the tree gives index -1. getChildAt then returns null and the
        // click throws a NullPointerException.
        tree.getChildAt(treeNames().indexOf(name)).performClick();
    }

    private static void clickItem(RecyclerView list, int position) {
        item(list, position).performClick();
    }

    private static View item(RecyclerView list, int position) {
        // Forces a 1000×2000 px measure and layout so view holders are bound.
        // findViewHolderForAdapterPosition returns null for a position not laid out within that
        // area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * 条件选择器：第一列选第 position 项，确认
     */
    private static void pick(int position) throws Exception {
        // A ProgressDialog shows while the picker's data loads. The test waits until the latest
        // dialog is the picker itself.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The picker's layout is reached by position: root child 1 wraps the first column's
        // ListView, and root child 0 is the header whose child 2 confirms.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).performItemClick(null, position, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    private String text(int id) {
        // Reads text from the genealogy fragment's view, not from the activity.
        return text(mTree, id);
    }

    @Test
    public void browseTheTree() throws Exception {
        openGenealogy("13900140001");
        // The centred node starts as the member themself, so its name is the member's own display
        // name.
        String me = text(R.id.tv_name);
        addRelative("parent", "张大山", true);
        addRelative("parent", "李秀兰", false);
        addRelative("fparent", "王养父", true);
        addRelative("children", "张小明", true);
        // The foster father is hidden in the normal view. The order is both parents, the member,
        // then the child.
        assertEquals(Arrays.asList("张大山", "李秀兰", me, "张小明"), treeNames());

        // Clicking a node that is not selected centres the tree on that person, so only they,
        // their spouse and their child (the member) remain.
        clickNode("张大山");
        assertEquals("张大山", text(R.id.tv_name));
        assertEquals(Arrays.asList("张大山", "李秀兰", me), treeNames());

        // tv_center moves the tree back onto the signed-in member.
        click(mMain, R.id.tv_center);
        assertEquals(me, text(R.id.tv_name));

        // With one generation of parents, the tv_tz list has two entries, and entry 1 centres the
        // tree on the added father.
        click(mMain, R.id.tv_tz);
        RecyclerView generations = mTree.findViewById(R.id.rv_generation_list);
        assertEquals(2, generations.getAdapter().getItemCount());
        clickItem(generations, 1);
        assertEquals("张大山", text(R.id.tv_name));

        clickNode(me);
        // tv_foster switches to the foster view. The button then reads "亲", and the tree shows the
        // foster father in place of the biological parents.
        click(mMain, R.id.tv_foster);
        assertEquals("亲", text(R.id.tv_foster));
        assertEquals(Arrays.asList("王养父", me, "张小明"), treeNames());
    }

    @Test
    public void addASpouseAndAChildWithThem() throws Exception {
        openGenealogy("13900140002");
        click(mMain, R.id.tv_add);
        // The add dialog offers spouse and child options; this picks spouse.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_spouse).performClick();
        GenealogyAddActivity add = next(mMain, GenealogyAddActivity.class);
        click(add, R.id.bt_genealogy_add);
        // Saving without a name is refused.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) add.findViewById(R.id.switch_sex)).setChecked(false);
        editField(add, R.id.rl_genealogy_name, "陈美丽");
        click(add, R.id.bt_genealogy_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertTrue(treeNames().contains("陈美丽"));

        click(mMain, R.id.tv_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_children).performClick();
        add = next(mMain, GenealogyAddActivity.class);
        // The spouse chooser lists the member's spouses. Row 0 is the one just added, and its
        // result fills the spouse field.
        click(add, R.id.rl_genealogy_spouse);
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        Activity choose = Robolectric.buildActivity(GenealogyAddChooseSpouse.class, started.intent).setup().get();
        clickItem(choose.findViewById(R.id.rv_genealogy_children_spouse), 0);
        shadowOf(add).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("陈美丽", ((TextView) add.findViewById(R.id.tv_genealogy_spouse)).getText().toString());
        editField(add, R.id.rl_genealogy_name, "林小雨");
        click(add, R.id.rank_layout);
        // Rank option 1 is shown later on the child's card as "老二".
        pick(1);
        click(add, R.id.rl_genealogy_address);
        // Address option 0 produces a value whose parts are joined with "-".
        pick(0);
        click(add, R.id.bt_genealogy_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The new child shows once the tree is centred on the chosen spouse.
        clickNode("陈美丽");
        assertTrue(treeNames().contains("林小雨"));
        View data = fragmentView(openCard("林小雨"), GenealogyPersonDataFragment.class);
        assertEquals("老二", ((TextView) data.findViewById(R.id.tv_genealogy_data_rank)).getText().toString());
        assertTrue(((TextView) data.findViewById(R.id.tv_genealogy_data_address)).getText().toString().contains("-"));
    }

    private static View fragmentView(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Returns null when the activity holds no fragment of that type.
        return null;
    }

    /**
     * 点树上已选中的人，打开他的名片
     */
    private GenealogyPersonActivity openCard(String name) throws InterruptedException {
        // The first click only centres a node. A click on the node that is already centred opens
        // the card, so an already centred person needs just one click.
        if (!name.equals(text(R.id.tv_name))) {
            clickNode(name);
        }
        clickNode(name);
        return card(mMain);
    }

    /**
     * 名片页：Rx 同步执行时第一次的回答早于三个分页，像修改后那样再取一次
     */
    private static GenealogyPersonActivity card(Activity from) {
        GenealogyPersonActivity card = next(from, GenealogyPersonActivity.class);
        // The update event makes the open card fetch its data again, after its three page
        // fragments exist.
        EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
        return card;
    }

    @Test
    public void searchTheTreeAndOpenACard() {
        openGenealogy("13900140003");
        addRelative("parent", "张大山", true);
        addRelative("parent", "李秀兰", false);
        // In the genealogy fragment, the toolbar back icon opens search.
        mTree.findViewById(R.id.iv_toolbar_back).performClick();
        GenealogySearchActivity search = next(mMain, GenealogySearchActivity.class);
        EditText keyword = search.findViewById(R.id.et_keyword);
        // Searching for an empty keyword gives a prompt, a keyword with no match gives a "not
        // found" toast, and a matching keyword fills the result list.
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        keyword.setText("王");
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("没有搜索到相关家谱成员", ShadowToast.getTextOfLatestToast());
        keyword.setText("秀");
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView found = search.findViewById(R.id.rv_search_genealogy);
        assertEquals(1, found.getAdapter().getItemCount());
        clickItem(found, 0);

        GenealogyPersonActivity card = card(search);
        assertEquals("李秀兰", ((TextView) card.findViewById(R.id.tv_genealogy_in_name)).getText().toString());
        View spouses = fragmentView(card, GenealogyPersonSpouseFragment.class);
        // The mother's card lists one spouse (the father) and one child (the member), and no
        // parents of her own.
        assertEquals(1, count(spouses, R.id.rv_genealogy_person_superiors));
        assertEquals(1, count(spouses, R.id.rv_genealogy_person_bottom));
        assertEquals(0, count(fragmentView(card, GenealogyPersonParentFragment.class), R.id.rv_genealogy_person_superiors));
    }

    @Test
    public void editARelative() throws Exception {
        openGenealogy("13900140004");
        String me = text(R.id.tv_name);
        addRelative("parent", "张大山", true);
        GenealogyPersonActivity card = openCard("张大山");
        View data = fragmentView(card, GenealogyPersonDataFragment.class);
        // Tapping view_sex saves the toggled sex at once; its unselected state is checked below.
        data.findViewById(R.id.view_sex).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        data.findViewById(R.id.view_live).performClick();
        // Marking the person as deceased reveals the death-time row.
        assertEquals(View.VISIBLE, data.findViewById(R.id.ll_genealogy_death_time).getVisibility());
        click(card, R.id.ll_genealogy_data_rank);
        // Rank option 2 shows as "老三".
        pick(2);
        editField(card, R.id.ll_genealogy_weixin_call, "zds1960");
        data = fragmentView(card, GenealogyPersonDataFragment.class);
        assertEquals("zds1960", ((TextView) data.findViewById(R.id.tv_genealogy_weixin_call)).getText().toString());
        assertFalse(data.findViewById(R.id.view_sex).isSelected());
        assertEquals("老三", ((TextView) data.findViewById(R.id.tv_genealogy_data_rank)).getText().toString());
        click(card, R.id.civ_genealogy_in_person);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        // A small file in the cache directory is returned as the Uri of the picked avatar.
        File photo = new File(card.getCacheDir(), "avatar.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3});
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The avatar upload finishes asynchronously, so the test waits for its success toast.
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        FamilyDBHelper local = new FamilyDBHelper(card);
        // The local family database now stores a server /files/ URL as the avatar. The helper is
        // closed after the query.
        assertTrue(local.getFamilyByNameOrNickname("张大山").get(0).getAvatar().contains("/files/"));
        local.closeDB();

        GenealogyPersonActivity myCard = openCard(me);
        // Row 0 of the parents list on the member's own card opens the update page for the father.
        clickItem(fragmentView(myCard, GenealogyPersonParentFragment.class).findViewById(R.id.rv_genealogy_person_superiors), 0);
        GenealogyPersonUpdateActivity update = next(myCard, GenealogyPersonUpdateActivity.class);
        editField(update, R.id.rl_genealogy_name, "张大海");
        click(update, R.id.rl_genealogy_address);
        pick(1);
        click(update, R.id.tv_toolbar_action);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(treeNames().contains("张大海"));
        // Address option 1 is saved on the server as the province "上海市".
        assertEquals("上海市", server.find("member", "realname", "张大海").get("province"));
    }

    @Test
    public void deleteRelatives() throws Exception {
        openGenealogy("13900140005");
        addRelative("children", "张小明", true);
        addRelative("children", "张小红", false);
        click(mMain, R.id.tv_delete);
        // Deleting while the tree is centred on the member themself is refused after confirmation.
        confirmDialog();
        assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());

        clickNode("张小明");
        click(mMain, R.id.tv_delete);
        confirmDialog();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(treeNames().contains("张小明"));

        // After the deletion the tree is centred again, and that centred person's card is opened.
        GenealogyPersonActivity card = openCard(text(R.id.tv_name));
        // The bottom list on the spouse page holds children. Row 0 is the one remaining child.
        clickItem(fragmentView(card, GenealogyPersonSpouseFragment.class).findViewById(R.id.rv_genealogy_person_bottom), 0);
        GenealogyPersonUpdateActivity update = next(card, GenealogyPersonUpdateActivity.class);
        click(update, R.id.bt_genealogy_delete);
        confirmDialog();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(treeNames().contains("张小红"));
    }

    @Test
    public void linkARegisteredMemberByCode() throws Exception {
        registerThroughApp("13900140007", "secret1");
        // The first member buys a star so that their own star code is available to link with.
        buyStarWithBeans("13900140007");
        String code = PrefUtils.getOpenStarId();
        String token = PrefUtils.getAccessToken();
        String id = PrefUtils.getMemberId();
        PrefUtils.clear();
        openGenealogy("13900140006");
        GenealogyAddActivity.show(mMain, PrefUtils.getMemberId(), "我", null, "parent");
        GenealogyAddActivity add = next(mMain, GenealogyAddActivity.class);
        // A code that is not registered is rejected before any request is sent.
        setText(add, R.id.et_genealogy_add_search, "99999999");
        click(add, R.id.bt_genealogy_add_search);
        assertEquals("该开星号不存在", ShadowToast.getTextOfLatestToast());
        setText(add, R.id.et_genealogy_add_search, code);
        click(add, R.id.bt_genealogy_add_search);
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        Activity apply = Robolectric.buildActivity(GenealogyAddApplyActivity.class, started.intent).setup().get();
        assertEquals("开星号:" + code, ((TextView) apply.findViewById(R.id.tv_genealogy_add_search_code)).getText().toString());
        click(apply, R.id.bt_genealogy_add_search_aplly);
        // The apply page sets only a result code, so null is passed as the result data.
        shadowOf(add).receiveResult(started.intent, shadowOf(apply).getResultCode(), null);
        assertEquals("添加成功，请等待本人通过请求", ShadowToast.getTextOfLatestToast());
        // A link request stays pending until the other member accepts, so only the member is on
        // the tree.
        assertEquals(1, treeNames().size());

        // 对方在消息通知里同意（MessageActivity 的 passAddMember）
        assertEquals(1, ServiceClient.getService().passAddMember(token, server.lastMessageId(id)).blockingFirst().getCode());
        // Posting this event makes the genealogy fragment reload the tree.
        EventBus.getDefault().post(new GenealogyTreeChangeEvent());
        assertTrue(treeNames().contains("开星0007"));

        GenealogyPersonActivity card = openCard("开星0007");
        View data = fragmentView(card, GenealogyPersonDataFragment.class);
        data.findViewById(R.id.view_sex).performClick();
        // For a linked registered member, the sex toggle shows a dialog instead of saving straight
        // away.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        data.findViewById(R.id.ll_genealogy_data_abstract).performClick();
        assertEquals(GenealogyShowThingActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        click(card, R.id.tv_genealogy_in_star);
        Intent star = shadowOf(card).getNextStartedActivity();
        assertEquals(OthersExperienceActivity.class.getName(), star.getComponent().getClassName());
        // The star entry opens that member's experience space, keyed by their member id.
        assertEquals(id, star.getStringExtra("key_family_id"));
    }

    /**
     * 名片右上角“共享”菜单的一项：tv_1 继承/撤销，tv_2 移交
     */
    private static void cardMenu(GenealogyPersonActivity card, int item) {
        click(card, R.id.tv_toolbar_action);
        // The menu is a PopupWindow, so it is found through the application shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static void inherit(GenealogyPersonActivity card, String code, int button) {
        cardMenu(card, R.id.tv_1);
        GenealogyPersonInheritActivity inherit = next(card, GenealogyPersonInheritActivity.class);
        // Row 0 of the relation list is chosen before the code is entered and the given button is
        // pressed.
        clickItem(inherit.findViewById(R.id.rv_genealogy_person_inherit), 0);
        setText(inherit, R.id.et_genealogy_person_inherit, code);
        click(inherit, button);
    }

    @Test
    public void inheritAndRevokeARelativesGenealogy() throws Exception {
        registerThroughApp("13900140009", "secret1");
        String code = PrefUtils.getOpenStarId();
        String token = PrefUtils.getAccessToken();
        String id = PrefUtils.getMemberId();
        PrefUtils.clear();
        openGenealogy("13900140008");
        addRelative("parent", "张大山", true);
        GenealogyPersonActivity card = openCard("张大山");
        cardMenu(card, R.id.tv_1);
        GenealogyPersonInheritActivity inherit = next(card, GenealogyPersonInheritActivity.class);
        // The toolbar action opens the inheritance explanation page.
        click(inherit, R.id.tv_toolbar_action);
        assertEquals(GenealogyPersonInheritIllustrationActivity.class.getName(), shadowOf(inherit).getNextStartedActivity().getComponent().getClassName());
        click(inherit, R.id.tv_genealogy_person_inherit);
        // Applying without a relation type is refused.
        assertEquals("请选择关系类型", ShadowToast.getTextOfLatestToast());

        inherit(card, code, R.id.tv_genealogy_person_inherit);
        assertEquals("申请成功，已通知本人确认是否通过", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ServiceClient.getService().rejectInheritMember(token, server.lastMessageId(id)).blockingFirst().getCode());
        // After the first request is rejected, a second request stays pending, so the member is
        // still not on the tree.
        inherit(card, code, R.id.tv_genealogy_person_inherit);
        assertFalse(treeNames().contains("开星0009"));
        // 对方在消息通知里同意（MessageActivity 的 passInheritMember）
        assertEquals(1, ServiceClient.getService().passInheritMember(token, server.lastMessageId(id)).blockingFirst().getCode());
        EventBus.getDefault().post(new GenealogyTreeChangeEvent());
        assertTrue(treeNames().contains("开星0009"));

        // The revoke button removes the inherited member from the tree again.
        inherit(card, code, R.id.tv_genealogy_person_inheritback);
        assertEquals("已撤销", ShadowToast.getTextOfLatestToast());
        assertFalse(treeNames().contains("开星0009"));
    }

    @Test
    public void handARelativeToTheirPhoneOrAnEditor() throws Exception {
        registerThroughApp("13900140011", "secret1");
        buyStarWithBeans("13900140011");
        String code = PrefUtils.getOpenStarId();
        PrefUtils.clear();
        openGenealogy("13900140010");
        buyStarWithBeans("13900140010");
        // The member's own star entry opens with to set to "to_mine".
        GenealogyPersonActivity myCard = openCard(text(R.id.tv_name));
        click(myCard, R.id.tv_genealogy_in_star);
        assertEquals("to_mine", shadowOf(myCard).getNextStartedActivity().getStringExtra("to"));
        addRelative("parent", "周大山", true);
        addRelative("parent", "李秀兰", false);
        GenealogyPersonActivity card = openCard("周大山");
        // A relative without a star asks for confirmation and then leads to the buy page.
        click(card, R.id.tv_genealogy_in_star);
        confirmDialog();
        assertEquals(MineBuyActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // The creator row opens the screen for handing editing over to another member.
        fragmentView(card, GenealogyPersonDataFragment.class).findViewById(R.id.ll_creator).performClick();
        TransferEditorActivity editor = next(card, TransferEditorActivity.class);
        EditText keyword = editor.findViewById(R.id.et_keyword);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入开星号或用户名", ShadowToast.getTextOfLatestToast());
        keyword.setText(code);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching by code finds exactly one member who has a star.
        assertEquals(1, count(editor.getWindow().getDecorView(), R.id.rv_transfer)); // 有星球的会员
        item(editor.findViewById(R.id.rv_transfer), 0).findViewById(R.id.tv_transfer).performClick();
        confirmDialog();
        assertEquals("已移交给开星0011", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // On the server, the relative's owner field now holds the id of the member the relative
        // was handed to.
        assertEquals(server.find("member", "code", code).get("id"), server.find("member", "realname", "周大山").get("owner"));

        card = openCard("李秀兰"); // 手机移交要求我仍是编辑人
        cardMenu(card, R.id.tv_2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("请输入新用户的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_album_name)).setText("13900140012");
        dialog.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("移交密码已经通过短信方式发送给到指定手机", ShadowToast.getTextOfLatestToast());

        PrefUtils.clear();
        // The new user signs in with the SMS code as the password and lands on MainActivity.
        LoginActivity login = loginThroughApp("13900140012", server.lastSmsCode("13900140012"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The saved user info contains the handed-over relative's name.
        assertTrue(PrefUtils.get(PrefUtils.KEY_USER_INFO, "").contains("李秀兰"));
    }

    @Test
    public void pickABirthplace() throws Exception {
        // Built on its own, without going through a parent screen.
        GenealogyAddressActivity address = Robolectric.buildActivity(GenealogyAddressActivity.class).setup().get();
        click(address, R.id.address_layout);
        pick(0);
        setText(address, R.id.address_edit, "人民路1号");
        click(address, R.id.tv_toolbar_action);
        Intent result = shadowOf(address).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // The label shown on screen is the province, city and area from the result, joined with
        // "-".
        assertEquals(((TextView) address.findViewById(R.id.address_text)).getText().toString(),
                result.getStringExtra("province") + "-" + result.getStringExtra("city") + "-" + result.getStringExtra("area"));
        assertFalse(result.getStringExtra("province").isEmpty());
        // The street text is returned under the "address" extra, separate from the region parts.
        assertEquals("人民路1号", result.getStringExtra("address"));
    }
}
