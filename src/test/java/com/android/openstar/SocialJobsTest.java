/*
 * End-to-end tests of the social screens, run against the in-process test server from AppTestCase:
 * nearby members, member search, another member's space, blood relationship and intimacy, follows
 * and their feed, chat, and system notices. Each test restarts the server, registers its members
 * through the app, and leaves the last registered member logged in. Server rows are seeded or
 * changed directly through server.rows and server.insert. The helper item checks a RecyclerView's
 * row count and lays it out so that row views exist for clicks and reads.
 */
package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.ui.activity.login.WriteUserInfo;
import com.android.openstar.ui.activity.openstar.AttentionActivity;
import com.android.openstar.ui.activity.openstar.ChatListActivity;
import com.android.openstar.ui.activity.openstar.ChatMessageActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.openstar.MessageActivity;
import com.android.openstar.ui.activity.openstar.MyFocusActivity;
import com.android.openstar.ui.activity.openstar.OthersDataActivity;
import com.android.openstar.ui.activity.openstar.OthersBloodRelationshipActivity;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.activity.openstar.OtherstIntimacyAcitivy;
import com.android.openstar.ui.activity.openstar.SearchActivity;
import com.android.openstar.ui.fragment.OpenStarFragment;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.customizeview.ExpandTextView;
import com.android.openstar.widget.tagcloudview.TagCloudView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 附近的人、搜索会员、他人空间、血缘度与亲密度、关注、聊天和系统消息
 */
public class SocialJobsTest extends AppTestCase {

    /**
     * Every member in this class shares this password, so logIn needs only the mobile number.
     */
    private static final String PASSWORD = "secret1";

    /**
     * 每个测试一个新的后台替身（附近的人只有本测试的会员）
     */
    @Before
    public void freshServer() throws Exception {
        // Restarting drops every row left by earlier tests, so counts such as the tag cloud's
        // single member and the empty subscribe table hold.
        stopServer();
        startServer();
    }

    @Test
    public void nearbyMembersShowInTheTagCloudWithTheUnreadBadge() throws Exception {
        String first = register("13911000001", "张一");
        openStarTab();
        // With only one member registered there is nobody else nearby, so the tab reports that
        // there is no more data.
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());

        // Registering the second member also logs in as them, so the first member is the one who
        // appears nearby.
        String second = register("13911000002", "张二");
        // A WAIT message sent to the logged-in member is what the unread badge counts.
        message(second, "APPLY", "张一 申请将你添加为 张一 的父亲");
        OpenStarFragment tab = openStarTab();
        TagCloudView cloud = tab.getView().findViewById(R.id.tag_open_star);
        assertEquals(1, cloud.getChildCount());
        assertEquals("张一", ((TextView) cloud.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        TextView count = tab.getView().findViewById(R.id.tv_openstar_toolbar_count);
        // The badge is filled after a separate request, so the test waits for it to become
        // visible.
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        cloud.getChildAt(0).performClick();
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(OthersExperienceActivity.class.getName(), next.getComponent().getClassName());
        // Clicking a member opens their space keyed by member id under "key_family_id".
        assertEquals(first, next.getStringExtra("key_family_id"));
    }

    @Test
    public void searchMembersByName() {
        register("13911000011", "李雪梅");
        register("13911000012", "王五");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText key = search.findViewById(R.id.et_search_key);
        // Searching with an empty box is refused with a toast before any request is made.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        key.setText("雪梅");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the member whose name contains the key matches, so the result list has exactly one
        // row.
        View item = item(search.findViewById(R.id.rv_search_member), 0, 1);
        assertEquals("李雪梅", ((TextView) item.findViewById(R.id.member_name)).getText().toString());
        item.performClick();
        // Opening a member with no personal planet shows a toast instead of a space.
        assertEquals("李雪梅还没有自己的个人星球", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bloodRelationshipAndIntimacyComeFromTheTreesAndProfiles() {
        String father = register("13911000021", "赵父");
        String brother = register("13911000022", "赵大");
        String me = register("13911000023", "赵二");
        // 家谱关系（家谱接口记在成员记录上的 father_id）
        server.rows("member").get(brother).put("father_id", father);
        server.rows("member").get(me).put("father_id", father);

        OthersBloodRelationshipActivity blood = Robolectric.buildActivity(OthersBloodRelationshipActivity.class,
                new Intent().putExtra("key_family_id", brother)).setup().get();
        assertEquals("25.0%", text(blood, R.id.tv_strain_persent_detail));
        View line = item(blood.findViewById(R.id.rv_others_strain_text), 0, 1);
        assertTrue(((TextView) line.findViewById(R.id.tv_description)).getText().toString().startsWith("共同祖先：赵父"));

        OtherstIntimacyAcitivy intimacy = Robolectric.buildActivity(OtherstIntimacyAcitivy.class,
                new Intent().putExtra("key_family_id", brother)).setup().get();
        // Intimacy is 0.0% here because nothing else connects the two members; the current member
        // and the target are named from their profiles.
        assertEquals("0.0%", text(intimacy, R.id.tv_cohetion_persent_detail));
        assertEquals("赵二", text(intimacy, R.id.tv_cohetion_current_name));
        assertEquals("赵大", text(intimacy, R.id.tv_cohetion_target_name));

        // An id with no member row makes the page report that the user does not exist.
        Robolectric.buildActivity(OthersBloodRelationshipActivity.class, new Intent().putExtra("key_family_id", "999")).setup();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherMembersSpaceThenFollowPinOpenAndUnfollow() {
        String other = register("13911000051", "周一");
        post(other, "今天去爬山");
        register("13911000052", "周二");
        OthersExperienceActivity space = space(other);
        RecyclerView list = space.findViewById(R.id.rv_experience_list);
        // The space list holds a header row and the one post; the post is at position 1.
        View header = item(list, 0, 2);
        assertEquals("周一", text(header, R.id.name_and_relationship));
        assertEquals("0.0%", text(header, R.id.tv_strain_persent));
        ExpandTextView content = item(list, 1, 2).findViewById(R.id.contentTv);
        assertEquals("今天去爬山", content.getContentText().getText().toString());
        header.findViewById(R.id.more_data).performClick();
        // The more-data link starts OthersDataActivity, built from the recorded intent to read the
        // member's real name.
        OthersDataActivity data = Robolectric.buildActivity(OthersDataActivity.class,
                shadowOf(space).getNextStartedActivity()).setup().get();
        assertEquals("周一", text(data.getWindow().getDecorView(), R.id.tv_realname));

        click(space, R.id.iv_toolbar_action3);
        latestPopup().getContentView().findViewById(R.id.tv_attention).performClick();
        assertEquals("已添加关注", ShadowToast.getTextOfLatestToast());

        MyFocusActivity focus = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        RecyclerView follows = focus.findViewById(R.id.my_focus_rv);
        assertEquals("周一", text(item(follows, 0, 1), R.id.name_tv));
        item(follows, 0, 1).findViewById(R.id.more_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.top_tv).performClick();
        // The test server has just one subscription row, so the first value is the follow created
        // above; the same map is read again after each toggle.
        Map<String, Object> subscription = server.rows("subscribe").values().iterator().next();
        // Pinning is stored as the string "1" and unpinning as "0".
        assertEquals("1", subscription.get("is_top"));
        assertEquals(View.VISIBLE, item(follows, 0, 1).findViewById(R.id.top_iv).getVisibility());
        item(follows, 0, 1).findViewById(R.id.more_iv).performClick();
        // The dialog's top item flips to unpin once the follow is pinned, and clicking it again
        // clears the flag.
        assertEquals("取消置顶", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.top_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.top_tv).performClick();
        assertEquals("0", subscription.get("is_top"));

        item(follows, 0, 1).findViewById(R.id.icon).performClick();
        assertEquals(other, shadowOf(focus).getNextStartedActivity().getStringExtra("key_family_id"));
        item(follows, 0, 1).findViewById(R.id.more_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unsubscribe_tv).performClick();
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // Unfollowing both empties the list and deletes the server row.
        assertEquals(0, follows.getAdapter().getItemCount());
        assertTrue(server.rows("subscribe").isEmpty());
    }

    @Test
    public void reportAMemberOrAPost() {
        String other = register("13911000071", "郑一");
        post(other, "周末钓鱼");
        register("13911000072", "郑二");
        OthersExperienceActivity space = space(other);
        click(space, R.id.iv_toolbar_action3);
        latestPopup().getContentView().findViewById(R.id.reportBtn).performClick();
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
        // Reporting a post goes through the post's own popup, which shows a toast without the
        // exclamation mark.
        item(space.findViewById(R.id.rv_experience_list), 1, 2).findViewById(R.id.snsBtn).performClick();
        latestPopup().getContentView().findViewById(R.id.reportBtn).performClick();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followedMembersFeedWithLikeCommentAndDeleteComment() throws Exception {
        String other = register("13911000061", "吴一");
        post(other, "新年快乐");
        register("13911000062", "吴二");
        OthersExperienceActivity space = space(other);
        click(space, R.id.iv_toolbar_action3);
        latestPopup().getContentView().findViewById(R.id.tv_attention).performClick();
        OpenStarFragment tab = openStarTab();
        // Following a member who has posts shows the follow-count badge on the tab.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_openstar_toolbar_attention_count).getVisibility());
        tab.getView().findViewById(R.id.iv_toolbar_action1).performClick();
        AttentionActivity feed = Robolectric.buildActivity(AttentionActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        RecyclerView list = feed.findViewById(R.id.rv_dynamic_list);
        // The feed loads after a request, so the test waits for its single post.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("吴一", text(item(list, 0, 1), R.id.nameTv));
        // Opening the feed clears the badge, checked on a freshly built tab.
        assertEquals(View.INVISIBLE, openStarTab().getView().findViewById(R.id.tv_openstar_toolbar_attention_count).getVisibility());

        // Action 0 of the post's popup is like; it adds one thumb row on the server and shows the
        // praise list.
        feedAction(list, 0);
        waitFor(() -> item(list, 0, 1).findViewById(R.id.praiseListView).getVisibility() == View.VISIBLE);
        assertEquals(1, server.rows("experience_thumb").size());

        feedAction(list, 1);
        // Sending with an empty comment box is refused with a toast.
        click(feed, R.id.sendIv);
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast());
        // The comment box is opened again before typing, after the empty send above.
        feedAction(list, 1);
        setText(feed, R.id.circleEt, "同乐");
        click(feed, R.id.sendIv);
        waitFor(() -> item(list, 0, 1).findViewById(R.id.comment_list).getVisibility() == View.VISIBLE);
        ViewGroup comment = (ViewGroup) ((ViewGroup) item(list, 0, 1).findViewById(R.id.comment_list)).getChildAt(0);
        // The comment's first child shows "name: text" for the logged-in commenter.
        assertEquals("吴二: 同乐", ((TextView) comment.getChildAt(0)).getText().toString());
        // Clicking the comment's second child asks for confirmation and then deletes it, which
        // hides the empty comment list.
        comment.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(server.rows("experience_comment").isEmpty());
        assertEquals(View.GONE, item(list, 0, 1).findViewById(R.id.comment_list).getVisibility());
    }

    @Test
    public void chatSendReadCopyAndDelete() throws Exception {
        String first = register("13911000031", "钱一");
        String second = register("13911000032", "钱二");
        // The second member is logged in here, so this chat is from the second member to the
        // first.
        ChatMessageActivity chat = chat(first);
        click(chat, R.id.tv_chat_send);
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        setText(chat, R.id.et_chat_message, "你好，钱一");
        click(chat, R.id.tv_chat_send);
        View sent = item(chat.findViewById(R.id.rv_chat_message), 0, 1);
        // A new message shows as unread until the receiver opens the conversation.
        assertEquals("未读", ((TextView) sent.findViewById(R.id.tv_is_read)).getText().toString());

        logIn("13911000031");
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // The chat list has two rows; position 1 is the conversation with the second member, and
        // position 0 is the system-notice row used in the notices test.
        View row = item(list.findViewById(R.id.rv_chat_list), 1, 2);
        assertEquals("钱二", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(second, next.getStringExtra("key_member_id"));
        ChatMessageActivity received = Robolectric.buildActivity(ChatMessageActivity.class, next).setup().get();
        TextView message = item(received.findViewById(R.id.rv_chat_message), 0, 1).findViewById(R.id.tv_message);
        assertEquals("你好，钱一", message.getText().toString());
        // A long press opens a popup whose copy item puts the message text on the system
        // clipboard.
        message.performLongClick();
        latestPopup().getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好，钱一", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        logIn("13911000032");
        chat = chat(first);
        TextView mine = item(chat.findViewById(R.id.rv_chat_message), 0, 1).findViewById(R.id.tv_message);
        // The read label is a sibling of the message text, found through the text view's parent;
        // the first member opening the chat above turned it to read.
        assertEquals("已读", ((TextView) ((View) mine.getParent()).findViewById(R.id.tv_is_read)).getText().toString());
        mine.performLongClick();
        latestPopup().getContentView().findViewById(R.id.tv_delete).performClick();
        // Deleting the only message empties both the list and the chat_message table.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv_chat_message)).getAdapter().getItemCount());
        assertTrue(server.rows("chat_message").isEmpty());
    }

    @Test
    public void systemNoticesAreReadAnsweredAndDeleted() {
        String node = register("13911000041", "孙子");
        String father = register("13911000042", "孙父");
        // The returned map is the stored row, so these puts give the application the fields the
        // agree action needs to link the node to its father.
        Map<String, Object> apply = message(father, "APPLY", "孙子 申请将你添加为 孙子 的父亲");
        apply.put("from_id", node);
        apply.put("node_id", node);
        apply.put("relative", "FATHER");
        apply.put("target_id", father);
        message(father, "INHERIT", "孙子 申请继承族谱：你是 孙子 的父亲");

        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        View system = item(list.findViewById(R.id.rv_chat_list), 0, 1);
        // Both WAIT messages count as unread on the system-notice row.
        assertEquals("2", ((TextView) system.findViewById(R.id.tv_unread)).getText().toString());
        system.performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView rv = messages.findViewById(R.id.rv_message_list);
        // Opening the message list marks the messages read on the server.
        assertEquals("1", server.rows("message").get(apply.get("id").toString()).get("is_read"));

        // Position 1 is the APPLY message, as the status check on apply shows. Agreeing sets PASS
        // and writes the father link into the member row.
        item(rv, 1, 2).findViewById(R.id.btn_agree).performClick();
        assertEquals("PASS", apply.get("status"));
        assertEquals(father, server.rows("member").get(node).get("father_id"));
        assertEquals("已同意", ((TextView) item(rv, 1, 2).findViewById(R.id.btn_agree)).getText().toString());
        item(rv, 0, 2).findViewById(R.id.btn_refuse).performClick();
        assertEquals("已拒绝", ((TextView) item(rv, 0, 2).findViewById(R.id.btn_refuse)).getText().toString());

        // The toolbar action enters selection mode; deleting with nothing chosen is refused.
        click(messages, R.id.tv_toolbar_action4);
        click(messages, R.id.iv_toolbar_action1);
        assertEquals("  请选择要删除的消息  ", ShadowToast.getTextOfLatestToast());
        item(rv, 1, 2).performClick();
        click(messages, R.id.iv_toolbar_action1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the one selected message leaves one row on screen and removes the APPLY row
        // from the server.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertFalse(server.rows("message").containsKey(apply.get("id")));
    }

    /**
     * 经 App 注册并填写姓名，之后以该账号登录；返回会员 id
     */
    private static String register(String mobile, String name) {
        // Clearing preferences first makes registration start from a logged-out state. After the
        // name is confirmed the new member stays logged in, and their id is read from the stored
        // session.
        PrefUtils.clear();
        WriteUserInfo info = Robolectric.buildActivity(WriteUserInfo.class, registerThroughApp(mobile, PASSWORD)).setup().get();
        setText(info, R.id.et_user_name, name);
        click(info, R.id.tv_user_confirm);
        return PrefUtils.getMemberId();
    }

    /**
     * Switches the session to another registered member by logging in through the app.
     */
    private static void logIn(String mobile) {
        PrefUtils.clear();
        loginThroughApp(mobile, PASSWORD);
    }

    private static OpenStarFragment openStarTab() {
        // Each call builds a new MainActivity, so the tab reloads nearby members and badges from
        // the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets fragment transactions run so the OpenStar fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OpenStarFragment) {
                return (OpenStarFragment) fragment;
            }
        }
        throw new AssertionError("no OpenStar tab");
    }

    private static ChatMessageActivity chat(String memberId) {
        return Robolectric.buildActivity(ChatMessageActivity.class, new Intent().putExtra("key_member_id", memberId)).setup().get();
    }

    private static OthersExperienceActivity space(String memberId) {
        return Robolectric.buildActivity(OthersExperienceActivity.class, new Intent().putExtra("key_family_id", memberId)).setup().get();
    }

    /**
     * 会员发表的一条经历（经历接口的 "experience" 表）
     */
    private static void post(String memberId, String content) {
        // A LinkedHashMap keeps the columns in insertion order; the photos list is empty, so the
        // post has text only.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("member_id", memberId);
        row.put("content", content);
        row.put("photos", new ArrayList<>());
        row.put("create_time", "2026-03-01 09:00:00");
        server.insert("experience", row);
    }

    /**
     * 家谱接口发给会员的一条待处理的申请
     */
    private static Map<String, Object> message(String memberId, String type, String text) {
        // Seeds a WAIT notice; the map returned by insert is the live row, so callers can add
        // fields or read back status changes.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("member_id", memberId);
        row.put("type", type);
        row.put("message", text);
        row.put("status", "WAIT");
        row.put("create_time", "2026-01-01 10:00:00");
        return server.insert("message", row);
    }

    /**
     * 列表第 position 项的视图（先核对项数）
     */
    private static View item(RecyclerView list, int position, int count) {
        // Idling first delivers pending results; the count check fails early if the list holds
        // other rows than expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getAdapter().getItemCount());
        // A fixed 1080 by 5000 exact measure and layout makes the RecyclerView create view holders
        // for the rows. Without it findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * 动态的“赞 / 评论”弹窗中的第 action 项
     */
    private static void feedAction(RecyclerView list, int action) {
        // The popup is opened on the first post, and action is a child index in its content view:
        // 0 likes and 1 opens the comment box.
        item(list, 0, 1).findViewById(R.id.snsBtn).performClick();
        ((ViewGroup) latestPopup().getContentView()).getChildAt(action).performClick();
    }

    private static PopupWindow latestPopup() {
        // Robolectric records the last popup shown in the application, which is how the more,
        // report, copy and delete menus are reached.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
