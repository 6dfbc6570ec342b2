package com.android.openstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.ui.activity.genealogy.GenealogyAddActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyAddThingActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.fragment.GenealogyFragment;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.familytree.FamilyTreeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 家谱和亲属：浏览、搜索、添加、认亲、修改、删除、继承、移交、星空入口
 */
public class FamilyJobsTest extends AppTestCase {

    private MainActivity mMain;
    private View mTree;

    /**
     * 注册并进入家谱标签页
     */
    private void openGenealogy(String mobile) {
        registerThroughApp(mobile, "secret1");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(mMain, R.id.tv_main_tab_genealogy);
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GenealogyFragment) {
                mTree = fragment.getView();
            }
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * 打开单项编辑页输入内容并确定，把结果交回 from
     */
    private static void editField(Activity from, int rowId, String value) {
        click(from, rowId);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(GenealogyAddThingActivity.class, started.intent).setup().get();
        setText(editor, R.id.et_genealogy_set, value);
        click(editor, R.id.tv_toolbar_action);
        shadowOf(from).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * 给自己添加亲属：父母 parent、养父母 fparent、配偶 spouse、子女 children
     */
    private void addRelative(String type, String name, boolean male) {
        GenealogyAddActivity.show(mMain, PrefUtils.getMemberId(), "我", null, type);
        GenealogyAddActivity add = next(mMain, GenealogyAddActivity.class);
        ((android.widget.CompoundButton) add.findViewById(R.id.switch_sex)).setChecked(male);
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
        for (int i = 0; i < tree.getChildCount(); i++) {
            names.add(((TextView) tree.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private void clickNode(String name) throws InterruptedException {
        Thread.sleep(600); // FastClick 挡住 500ms 内的连续点击
        FamilyTreeView tree = mTree.findViewById(R.id.ftv_tree);
        tree.getChildAt(treeNames().indexOf(name)).performClick();
    }

    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) mTree.findViewById(id)).getText().toString();
    }

    @Test
    public void browseTheTree() throws Exception {
        openGenealogy("13900140001");
        String me = text(R.id.tv_name);
        addRelative("parent", "张大山", true);
        addRelative("parent", "李秀兰", false);
        addRelative("fparent", "王养父", true);
        addRelative("children", "张小明", true);
        assertEquals(Arrays.asList("张大山", "李秀兰", me, "张小明"), treeNames());

        clickNode("张大山");
        assertEquals("张大山", text(R.id.tv_name));
        assertEquals(Arrays.asList("张大山", "李秀兰", me), treeNames());

        click(mMain, R.id.tv_center);
        assertEquals(me, text(R.id.tv_name));

        click(mMain, R.id.tv_tz);
        RecyclerView generations = mTree.findViewById(R.id.rv_generation_list);
        assertEquals(2, generations.getAdapter().getItemCount());
        clickItem(generations, 1);
        assertEquals("张大山", text(R.id.tv_name));

        clickNode(me);
        click(mMain, R.id.tv_foster);
        assertEquals("亲", text(R.id.tv_foster));
        assertEquals(Arrays.asList("王养父", me, "张小明"), treeNames());
    }

    @Test
    public void addASpouseAndAChildWithThem() throws Exception {
        openGenealogy("13900140002");
        click(mMain, R.id.tv_add);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_add_spouse).performClick();
        GenealogyAddActivity add = next(mMain, GenealogyAddActivity.class);
        click(add, R.id.bt_genealogy_add);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((android.widget.CompoundButton) add.findViewById(R.id.switch_sex)).setChecked(false);
        editField(add, R.id.rl_genealogy_name, "陈美丽");
        click(add, R.id.bt_genealogy_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertTrue(treeNames().contains("陈美丽"));

        click(mMain, R.id.tv_add);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_add_children).performClick();
        add = next(mMain, GenealogyAddActivity.class);
        click(add, R.id.rl_genealogy_spouse);
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        Activity choose = Robolectric.buildActivity(com.android.openstar.ui.activity.genealogy.GenealogyAddChooseSpouse.class, started.intent).setup().get();
        clickItem(choose.findViewById(R.id.rv_genealogy_children_spouse), 0);
        shadowOf(add).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("陈美丽", ((TextView) add.findViewById(R.id.tv_genealogy_spouse)).getText().toString());
        editField(add, R.id.rl_genealogy_name, "林小雨");
        click(add, R.id.bt_genealogy_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        clickNode("陈美丽");
        assertTrue(treeNames().contains("林小雨"));
    }
}
