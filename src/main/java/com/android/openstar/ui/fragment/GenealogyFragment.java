/*
 * Shows the user's family tree screen. It fetches the tree list from the service and hands it to a
 * FamilyPresenter, whose IFamilyView callbacks here record the selected member and draw it in a
 * FamilyTreeView. Node taps, generation-list taps and toolbar buttons all change the shared
 * selection mSelectFamily, and later reloads, adds and deletes act on that selection. Reloads
 * happen on first view creation, when the fragment is shown again, after a deletion and on a
 * GenealogyTreeChangeEvent from EventBus; the mIsLoading flag drops any reload that arrives while
 * one is running. The top-right menu opens a popup and dims the window, then restores brightness
 * when the popup closes.
 */
package com.android.openstar.ui.fragment;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.genealogy.EditGenealogyActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyAddActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyMovingMapActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyPersonActivity;
import com.android.openstar.ui.activity.genealogy.GenealogySearchActivity;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.adapter.GenerationListAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.ui.popupwindow.GenealogyMenuPopupWindow;
import com.android.openstar.utils.AnimUtil;
import com.android.openstar.utils.FastClick;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.familytree.FamilyBean;
import com.android.openstar.widget.familytree.FamilyPresenter;
import com.android.openstar.widget.familytree.FamilyTreeView;
import com.android.openstar.widget.familytree.IFamilyView;
import com.android.openstar.widget.familytree.OnFamilyClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe:家谱
 */

public class GenealogyFragment extends BaseFragment implements IFamilyView {

    /**
     * Drawing surface for the tree. Node taps come back through familyClick, and the tv_foster
     * button reads and toggles foster mode on it.
     */
    private FamilyTreeView mFamilyTree;

    private TextView tvName, tvAdd, tvDelete, tvtJ, tvCenter, tvCancel, tvClose, tvFoster;
    private TextView tv_1, tv_2;
    private Group leftToolbar;
    private RecyclerView rvGenerationList;
    private ImageView ivOpen;
    private ImageView ivMenu;

    //跳世代列表
    private List<FamilyBean> mGenerationList;
    /**
     * The adapter shares the mGenerationList instance, so setGenerationList changes that list in
     * place and then notifies the adapter instead of replacing the list.
     */
    private GenerationListAdapter mGenerationAdapter;
    private FamilyPresenter mPresenter;
    private GenealogyMenuPopupWindow mMenuPopupWindow;//树
    /**
     * Reused for the top-right popup; showPop inflates its content again each time it opens.
     */
    private PopupWindow mPopupWindow;//点击
    private AnimUtil animUtil;
    private float bgAlpha = 1.0f;
    /**
     * Direction of the next brightness animation. False means the next toggleBright dims and true
     * means it brightens; the flag flips when each animation ends.
     */
    private boolean bright = false;
    /**
     * Animation length in milliseconds for dimming and restoring the window, with alpha running
     * between START_ALPHA and END_ALPHA.
     */
    private static final long DURATION = 500;
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;

    /**
     * Member currently at the centre of the tree. It stays null until the first successful load,
     * and mClick ignores its buttons while it is null.
     */
    private FamilyBean mSelectFamily;
    /**
     * Set while a tree request is in flight so that getFamilyTree ignores overlapping calls; it is
     * cleared on both the success path and the error path.
     */
    private boolean mIsLoading = false;
    /**
     * Whether adding members is allowed; recomputed on each showFamilyTree call.
     */
    private boolean mCanEdit = false;

    public static GenealogyFragment newInstance() {
        return new GenealogyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy;
    }


    /**
     * Creates the presenter, list and adapter that initView wires into views, and registers for
     * EventBus events. The registration is paired with the unregister in onDestroyView.
     */
    @Override
    protected void initData() {
        super.initData();

        mPresenter = new FamilyPresenter();
        mGenerationList = new ArrayList<>();
        mGenerationAdapter = new GenerationListAdapter(mActivity, mGenerationList);
        mGenerationAdapter.setListClick(mGenerationClick);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        mFamilyTree = mFragmentView.findViewById(R.id.ftv_tree);
        tvName = mFragmentView.findViewById(R.id.tv_name);
        tvAdd = mFragmentView.findViewById(R.id.tv_add);
        tvDelete = mFragmentView.findViewById(R.id.tv_delete);
        tvtJ = mFragmentView.findViewById(R.id.tv_tz);
        tvCenter = mFragmentView.findViewById(R.id.tv_center);
        rvGenerationList = mFragmentView.findViewById(R.id.rv_generation_list);
        tvCancel = mFragmentView.findViewById(R.id.tv_cancel);
        tvClose = mFragmentView.findViewById(R.id.tv_close);
        ivOpen = mFragmentView.findViewById(R.id.iv_open);
        tvFoster = mFragmentView.findViewById(R.id.tv_foster);
        leftToolbar = mFragmentView.findViewById(R.id.leftToolbar);
        mFamilyTree.setOnFamilyClickListener(familyClick);

        rvGenerationList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvGenerationList.setAdapter(mGenerationAdapter);

        tvAdd.setOnClickListener(mClick);
        tvDelete.setOnClickListener(mClick);
        tvCenter.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
        tvClose.setOnClickListener(mClick);
        ivOpen.setOnClickListener(mClick);
        tvFoster.setOnClickListener(mClick);
        tvtJ.setOnClickListener(mClick);

        // The presenter is attached before the first load, so the IFamilyView callbacks have a
        // target when the data arrives.
        mPresenter.attachView(this);
        // Passes an empty selection id, as the reload after a deletion also does.
        getFamilyTree("");
    }

    /**
     * The back icon is reused as the search button, and the third action icon becomes the anchor
     * for the popups. The popup window and the animator are created once here and reused
     * afterwards.
     */
    private void initToolbar() {
        ImageView ivBack = mFragmentView.findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = mFragmentView.findViewById(R.id.tv_toolbar_title);
        ivMenu = mFragmentView.findViewById(R.id.iv_toolbar_action3);
        ivBack.setImageResource(R.drawable.index_search3x);
        ivBack.setOnClickListener(mClick);

        tvTitle.setText("家谱");

        ivMenu.setVisibility(View.VISIBLE);
        ivMenu.setOnClickListener(mClick);

        mPopupWindow = new PopupWindow(mActivity);
        animUtil = new AnimUtil();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again the tree is fetched again. The current member
        // stays selected if there is one; otherwise an empty id is passed.
        if (!hidden) {
            //选择查询的树
            String selectId = (mSelectFamily == null) ? "" : mSelectFamily.getId();
            getFamilyTree(selectId);
        }
    }

    /**
     * Releases the tree view, detaches the presenter and unregisters from EventBus, undoing the
     * setup done in initView and initData.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mFamilyTree.destroyView();
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * IFamilyView callback that makes family the current selection. It refreshes the cached user
     * info from the presenter when the presenter has it, shows the name, recomputes mCanEdit and
     * redraws. isClear is true for jumps from the generation list and false for node taps.
     */
    @Override
    public void showFamilyTree(FamilyBean family, boolean isClear) {
        mSelectFamily = family;
        if (mPresenter.getUserInfo() != null)
            updateLocalUserInfo(mPresenter.getUserInfo());

        boolean isMe = PrefUtils.getMemberId().equals(mSelectFamily.getId());
        String name = mSelectFamily.getName();
        tvName.setText(name);
        // Users whose grade contains 一 and whose has_star is not "1" may add members only while
        // the presenter reports fewer than six. For example, a count of 5 gives true and a count
        // of 6 gives false. For any other user mCanEdit is set to true.
        if (getLocalUserInfo().getGrade().contains("一") &&
                !getLocalUserInfo().getHas_star().equals("1")) {
            mCanEdit = mPresenter.getFamilyCount() < 6;
        } else {
            mCanEdit = true;
        }
        mFamilyTree.drawFamilyTree(mSelectFamily, isClear);
    }

    /**
     * Replaces the contents of the jump-to-generation list in place, keeping the same list object
     * that the adapter holds.
     */
    @Override
    public void setGenerationList(List<FamilyBean> arrayList) {
        mGenerationList.clear();
        mGenerationList.addAll(arrayList);
        mGenerationAdapter.notifyDataSetChanged();
    }

    /**
     * 点击节点事件
     */
    private final OnFamilyClickListener familyClick = (view, family) -> {
        //防快速点击
        if (FastClick.isFastClick())
            return;

        // Tapping the node that is already selected opens that member's detail page. Tapping any
        // other node makes it the selection and redraws without clearing the tree.
        if (family.isSelect()) {
            //点击的是当前人,显示当前人信息,可编辑
            GenealogyPersonActivity.show(mActivity, family);
        } else {
            showFamilyTree(family, false);
        }
    };

    /**
     * 选择代的列表点击回调
     */
    private final IOnListClickListener mGenerationClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes the same list the adapter displays, and the jump redraws with
            // isClear set to true.
            FamilyBean family = mGenerationList.get(position);
            showFamilyTree(family, true);
        }
    };

    private final View.OnClickListener mClick = view -> {
        // Every view bound to this listener, including the popup's tv_1 and tv_2, does nothing
        // until a tree has loaded.
        if (mSelectFamily == null)
            return;//未加载成功
        switch (view.getId()) {
            // Opens the popup and starts the dimming animation. The popup's dismiss listener runs
            // toggleBright again to restore brightness.
            case R.id.iv_toolbar_action3:
                //显示 加号
                showPop();//右上角--树
                toggleBright();
                break;

            case R.id.iv_toolbar_back:
                //跳转设置关键字搜索页
                GenealogySearchActivity.show(mActivity);
                break;

            case R.id.tv_delete:
                //删除当前成员
                showDeleteDialog();
                break;

            case R.id.tv_center:
                //滚动到中心
                String selectId = mSelectFamily.getId();
                // If the selection is already the user's own member, only the view scrolls.
                // Otherwise the presenter reinitialises the tree around the user's own id.
                String myId = PrefUtils.getMemberId();
                if (myId.equals(selectId))
                    mFamilyTree.scrollToCenter();
                else
                    mPresenter.initFamily(myId, true, getLocalUserInfo().getToken());
                break;

            case R.id.tv_add:
                //添加...
                if (!mCanEdit) {
                    // Shows a purchase prompt instead of the add dialog. Confirm opens the buy
                    // page for the open-star id, and both buttons dismiss the prompt. The return,
                    // rather than break, keeps showAddDialog from running.
                    String tips = getContext().getString(R.string.dialog_buy_star_content);
                    CustomizeTipsAlertDialog alertDialog = new CustomizeTipsAlertDialog(mActivity);
                    alertDialog.setTitle("提示");
                    alertDialog.setContent(tips);
                    alertDialog.setConfirmText("购买");
                    alertDialog.setCancelText("取消");
                    alertDialog.setClick(xView -> {
                        if (xView.getId() == R.id.tv_confirm) {
                            String userId = PrefUtils.getOpenStarId();
                            MineBuyActivity.show(mActivity, userId, true);
                        }
                        alertDialog.dismiss();
                    });
                    alertDialog.show();
                    return;
                }
                showAddDialog();
                break;
            case R.id.tv_tz:
                //展开跳世代选择
                if (mGenerationList.size() > 0) {
                    // The generation list is not opened when the presenter has supplied no
                    // generations.
                    rvGenerationList.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_cancel:
                //收起跳世代选择
                rvGenerationList.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                break;

            case R.id.iv_open:
                //打开左下
                leftToolbar.setVisibility(View.VISIBLE);
                ivOpen.setVisibility(View.GONE);
                break;

            case R.id.tv_close:
                //关闭左下
                leftToolbar.setVisibility(View.GONE);
                ivOpen.setVisibility(View.VISIBLE);
                break;

            // Toggles between blood and foster relations. The centre button is disabled in foster
            // mode and the generation list is closed. The label shows 亲 while in foster mode and 养
            // otherwise. The tree is reinitialised for the current member after the new mode is
            // set.
            case R.id.tv_foster:
                String memberId = mSelectFamily.getId();
                boolean isFoster = !mFamilyTree.getIsFosterMode();

                tvCenter.setEnabled(!isFoster);
                rvGenerationList.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);

                mFamilyTree.setFosterMode(isFoster);
                tvFoster.setText(isFoster ? "亲" : "养");

                mPresenter.initFamily(memberId, true, getLocalUserInfo().getToken());
                break;
            // These two ids belong to the popup inflated in showPop, so the popup is dismissed
            // before the next screen opens.
            case R.id.tv_1://编辑树
                mPopupWindow.dismiss();
                EditGenealogyActivity.show(mActivity);
                break;
            case R.id.tv_2://迁移地图
                mPopupWindow.dismiss();
                GenealogyMovingMapActivity.show(mActivity);
                break;
            default:
                break;
        }
    };

    // 展开
    private final View.OnLongClickListener mLongClick = new View.OnLongClickListener() {
        // Has the same effect as the tv_tz branch of mClick: it shows the generation list and its
        // cancel button only when the list has entries, and it consumes the long press.
        @Override
        public boolean onLongClick(View v) {
            //展开跳世代选择
            if (mGenerationList.size() > 0) {
                rvGenerationList.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    /**
     * Shows the add-relative dialog for the current selection. Each row opens GenealogyAddActivity
     * with the relation type parent, spouse or children.
     */
    private void showAddDialog() {
        View contentView = View.inflate(mActivity, R.layout.dialog_genealogy_add, null);
        LinearLayout llAddParent = contentView.findViewById(R.id.ll_add_parent);
        LinearLayout llAddSpouse = contentView.findViewById(R.id.ll_add_spouse);
        LinearLayout llAddChildren = contentView.findViewById(R.id.ll_add_children);
        TextView theWhich = contentView.findViewById(R.id.tv_the_name);
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(contentView, 0, 0, 0, 0);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_genealogy_background);
        }
        // The name is read once for the heading, but the id and name passed on are read from
        // mSelectFamily at tap time.
        String name = mSelectFamily.getName();
        View.OnClickListener addClick = view -> {
            String currentId = mSelectFamily.getId();
            String currentName = mSelectFamily.getName();
            switch (view.getId()) {
                case R.id.ll_add_parent:
                    //添加父亲
                    GenealogyAddActivity.show(mActivity, currentId, currentName,
                            null, "parent");
                    break;

                case R.id.ll_add_spouse:
                    //添加配偶
                    GenealogyAddActivity.show(mActivity, currentId, currentName,
                            null, "spouse");
                    break;

                case R.id.ll_add_children:
                    //添加子女
                    String currentFamily = null;
                    // The surname hint is the first character of the member's name when sex is
                    // "1", and otherwise the first character of the spouse's name. It stays null
                    // if that name or the spouse is missing. For example, a member named "Wang Li"
                    // with sex "1" gives "W".
                    if ("1".equals(mSelectFamily.getSex())) {
                        if (mSelectFamily.getName() != null) {
                            currentFamily = mSelectFamily.getName().substring(0, 1);
                        }

                    } else {
                        if (mSelectFamily.getSpouse() != null && mSelectFamily.getSpouse().getName() != null)
                            currentFamily = mSelectFamily.getSpouse().getName().substring(0, 1);

                    }
                    GenealogyAddActivity.show(mActivity, currentId, currentName,
                            currentFamily, "children");
                    break;
            }
            // Runs after every click, so the dialog closes after any row is tapped.
            dialog.dismiss();
        };
        theWhich.setText(name);
        // A tap on the dialog body outside the rows matches no case and only dismisses the dialog.
        contentView.setOnClickListener(addClick);
        llAddChildren.setOnClickListener(addClick);
        llAddParent.setOnClickListener(addClick);
        llAddSpouse.setOnClickListener(addClick);
    }

    /**
     * Confirms deletion of the selected member. The id is captured when the dialog opens, so a
     * later change of selection does not change which member is deleted.
     */
    private void showDeleteDialog() {
        String currentId = mSelectFamily.getId();
        String tips = "是否删除成员" + mSelectFamily.getName() + "？";
        CustomizeTipsAlertDialog alertDialog = new CustomizeTipsAlertDialog(mActivity);
        alertDialog.setTitle("提示");
        alertDialog.setContent(tips);
        alertDialog.setConfirmText("删除");
        alertDialog.setCancelText("取消");
        alertDialog.setClick(view -> {
            if (view.getId() == R.id.tv_confirm) {
                doDeleteFamily(currentId);
            }
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * 获取家谱;
     *
     * @param selectId 选择人的Id;
     */
    private void getFamilyTree(String selectId) {
        // A call made while a load is running is dropped, together with its selectId.
        if (mIsLoading)
            return;

        mIsLoading = true;
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getFamilyTree(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<FamilyBean>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<FamilyBean>> result) {
                        List<FamilyBean> familyList = result.getData();
                        // An empty or missing list is treated as a failure, so onError clears the
                        // loading flag and hides the progress indicator.
                        if (familyList == null || familyList.isEmpty()) {
                            onError("获取家谱失败");
                            return;
                        }

                        //查询 是否存在 养父母
                        FamilyBean bean = familyList.get(0);
                        // Only the first entry's foster parent ids decide whether the foster
                        // toggle is visible. INVISIBLE keeps the toggle's layout space.
                        String fatherId = bean.getFoster_father_id();
                        String motherId = bean.getFoster_mother_id();
                        if (!TextUtils.isEmpty(fatherId) || !TextUtils.isEmpty(motherId))
                            tvFoster.setVisibility(View.VISIBLE);
                        else
                            tvFoster.setVisibility(View.INVISIBLE);

                        // Each fresh load leaves foster mode and restores the label and the centre
                        // button to match.
                        tvFoster.setText("养");
                        tvCenter.setEnabled(true);

                        mFamilyTree.setFosterMode(false);

                        // The presenter receives the whole list and the id to select, and the
                        // loading flag is cleared only after this call.
                        mPresenter.resetFamily(familyList, selectId);
                        mIsLoading = false;
                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                        mIsLoading = false;
                        hideProgress();
                    }
                });
    }

    /**
     * 删除家谱;
     *
     * @param deleteId 删除人Id;
     */
    private void doDeleteFamily(String deleteId) {
        // A request to delete the user's own member is refused on the device, and no request is
        // sent.
        String selfId = PrefUtils.getMemberId();
        if (selfId.equals(deleteId)) {
            ToastMaster.toast("不能删除自己");
            return;
        }
        showProgress("删除中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().doDeleteFamily(token, deleteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("删除成功");
                        // The reload with an empty selection id hides the progress indicator when
                        // it finishes; this success path does not hide it itself.
                        getFamilyTree("");
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                        hideProgress();
                    }
                });
    }

    /**
     * EventBus delivers tree-change events on the main thread. A non-empty id in the event decides
     * which member to select; otherwise the current selection is kept. Events that arrive after
     * the view is gone are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GenealogyTreeChangeEvent event) {
        //家谱更改后会EventBus通知更新
        if (mFragmentView != null) {
            String currentId = (mSelectFamily == null) ? "" : mSelectFamily.getId();
            if (event != null && !TextUtils.isEmpty(event.getTreeChangeId()))
                currentId = event.getTreeChangeId();
            getFamilyTree(currentId);
        }
    }

    /**
     * Builds the menu popup on the first call and reuses it afterwards. Either item opens its
     * screen, and any click routed to the listener then dismisses the popup.
     */
    private void showMenuPopupWindow() {
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new GenealogyMenuPopupWindow(mActivity);
            String memberId = PrefUtils.getMemberId();

            View.OnClickListener clickListener = v -> {
                switch (v.getId()) {
                    case R.id.tv_print:
                        EditGenealogyActivity.show(mActivity);
                        break;
                    case R.id.tv_map:
                        GenealogyMovingMapActivity.show(mActivity);
                        break;
                }
                mMenuPopupWindow.dismiss();
            };
            mMenuPopupWindow.setClick(clickListener);
        }
        mMenuPopupWindow.showAsDropDown(ivMenu);
    }

    // 打印
    private void showPrintDialog() {
        // Bottom-anchored dialog offering the edit-tree and migration-map screens. Cancel matches
        // no case and only dismisses the dialog.
        View contentView = View.inflate(mActivity, R.layout.dialog_genealogy_print, null);
        TextView tvPrint = contentView.findViewById(R.id.tv_print);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvMap = contentView.findViewById(R.id.tv_map);
        final Dialog dialog = new Dialog(mActivity, R.style.BottomDialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Widens the content to the screen width in pixels, for example 1080 on a display 1080
        // pixels wide.
        DisplayMetrics windowMetrics = getResources().getDisplayMetrics();
        int screenWidth = windowMetrics.widthPixels;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = screenWidth;
        contentView.setLayoutParams(params);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        }
        View.OnClickListener addClick = view -> {
            switch (view.getId()) {
                case R.id.tv_map:
                    //迁移地图
                    GenealogyMovingMapActivity.show(mActivity);
                    break;
                case R.id.tv_print:
                    //编辑树
                    EditGenealogyActivity.show(mActivity);
                    break;
            }
            dialog.dismiss();
        };
        tvPrint.setOnClickListener(addClick);
        tvCancel.setOnClickListener(addClick);
        tvMap.setOnClickListener(addClick);
    }


    // 添加 合并出自己的pop
    private void showPop() {
        // The content is inflated again on every open, so tv_1 and tv_2 are looked up again and
        // rebound to mClick below.
        mPopupWindow.setContentView(LayoutInflater.from(mActivity).inflate(R.layout.pop_genealogy_add, null));

        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A transparent background together with outside-touchable lets a tap outside close the
        // popup, which then fires the dismiss listener.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Anchored below the menu icon and shifted 100 pixels to the left.
        mPopupWindow.showAsDropDown(ivMenu, -100, 0);

        // Closing the popup runs toggleBright a second time, reversing the dimming started by the
        // menu click.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        tv_1 = mPopupWindow.getContentView().findViewById(R.id.tv_1);
        tv_2 = mPopupWindow.getContentView().findViewById(R.id.tv_2);

        tv_1.setOnClickListener(mClick);
        tv_2.setOnClickListener(mClick);
    }

    // 亮度变化
    private void toggleBright() {
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.7f--1f的
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                //此处系统会根据上述三个值，计算每次回调的值是多少，我们根据这个值来改变透明度
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA - progress);
                backgroundAlpha(bgAlpha);
            }
        });
        // The state flips only when an animation finishes, so the next call runs in the opposite
        // direction.
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                //在一次动画结束的时候，翻转状态
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * Applies the alpha to the whole activity window and sets FLAG_DIM_BEHIND. An alpha of 1 at
     * the end of brightening returns the window to fully opaque.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
