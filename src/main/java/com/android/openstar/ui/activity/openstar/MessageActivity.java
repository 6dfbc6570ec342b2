/*
 * Shows the member's system messages in a list. The user can accept or reject a request message,
 * and in a manage mode can select messages and delete them. Every server call takes the access
 * token from PrefUtils, runs on the io scheduler and delivers its result on the main thread.
 * mMessageList is shared with MessageListAdapter: each load clears and refills it, then notifies
 * the adapter, and selection is kept on each message's selected flag. After a successful accept,
 * reject or delete the list is fetched again, and any fetch that returns messages also sends a
 * read-marking request.
 */
package com.android.openstar.ui.activity.openstar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ExtendsMessageInfo;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.MessageListAdapter;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息：查看、处理和删除消息
 */
public class MessageActivity extends BaseActivity {
    private ImageView ivBack;
    private ImageView deleteAction;
    private TextView selectAllAction;
    private TextView editAction;
    private RecyclerView rvMessageList;
    private ConstraintLayout clNotMessage;
    /**
     * Backing list shared with mMessageAdapter; its contents are replaced in place and the field
     * is never reassigned, so the adapter keeps reading the same list instance.
     */
    private List<ExtendsMessageInfo> mMessageList;
    private MessageListAdapter mMessageAdapter;

    /**
     * Toolbar click handler: back closes the screen, the trash icon starts deletion, the
     * select-all text flips between all and none based on the adapter's all-selected flag, and the
     * manage text toggles delete mode.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.iv_toolbar_action1:
                    deleteMessage();
                    break;
                case R.id.tv_toolbar_action3:
                    if (mMessageAdapter.isAllSelected()) {
                        selectAllMessage(false);
                    } else {
                        selectAllMessage(true);
                    }
                    break;
                case R.id.tv_toolbar_action4:
                    if (mMessageAdapter.isDeleteMode()) {
                        deleteModeChange(false);
                    } else {
                        deleteModeChange(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_message;
    }

    @Override
    protected void initData() {
        super.initData();
        mMessageList = new ArrayList<>();
        // The adapter receives the same list instance that getMessageList later clears and
        // refills.
        mMessageAdapter = new MessageListAdapter(this, mMessageList);
        mMessageAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        rvMessageList = findViewById(R.id.rv_message_list);
        clNotMessage = findViewById(R.id.cl_not_message);
        rvMessageList.setLayoutManager(new LinearLayoutManager(this));
        rvMessageList.setAdapter(mMessageAdapter);
        // Loads the first page as soon as the views exist; the empty-state layout and the list's
        // visibility are set only when this load succeeds.
        getMessageList();
    }

    private void initToolbar() {
        ivBack = findViewById(R.id.iv_toolbar_back);
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        deleteAction = findViewById(R.id.iv_toolbar_action1);
        selectAllAction = findViewById(R.id.tv_toolbar_action3);
        editAction = findViewById(R.id.tv_toolbar_action4);
        ivBack.setOnClickListener(mClick);
        titleTv.setText("系统消息");
        deleteAction.setImageResource(R.drawable.delete);
        deleteAction.setOnClickListener(mClick);
        selectAllAction.setText("全选");
        editAction.setText("管理");
        editAction.setVisibility(View.VISIBLE);
        editAction.setOnClickListener(mClick);
        selectAllAction.setOnClickListener(mClick);
    }

    /**
     * Row callbacks from the adapter: tapping a row flips that message's selected flag and
     * redraws, while tapping a tag answers the request in that row.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(Object msg) {
            ExtendsMessageInfo message = (ExtendsMessageInfo) msg;
            message.setSelected(!message.isSelected());
            mMessageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTagClick(int action, int position) {
            // position indexes mMessageList directly, so it must match the adapter's row order
            // over the same list.
            ExtendsMessageInfo message = mMessageList.get(position);
            // Action 0 means accept; any other value is treated as reject.
            boolean pass = (action == 0);
            doAction(message, pass);
        }
    };

    private View.OnClickListener onRecycleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 获取消息列表
     */
    private void getMessageList() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        // Requests page 1 with a page size of 100, so only what that page returns is shown.
        ServiceClient
                .getService()
                .getExtendsMessageList(token, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<ExtendsMessageInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListInfo<ExtendsMessageInfo>> result) {
                        ListInfo<ExtendsMessageInfo> data = result.getData();
                        // Clearing first makes a reload replace the list; if data is null the list
                        // ends up empty and the empty-state layout is shown.
                        mMessageList.clear();
                        if (data != null) {
                            List<ExtendsMessageInfo> list = data.getData();
                            if (list != null && !list.isEmpty()) {
                                // The read-marking request is sent only when the page has at least
                                // one message.
                                mMessageList.addAll(list);
                                // 标记全部已阅读
                                doReadMessage();
                            }
                        }
                        mMessageAdapter.notifyDataSetChanged();
                        boolean emptyList = mMessageList.isEmpty();
                        // Exactly one of the placeholder and the list is visible: for example, 0
                        // messages shows the placeholder and hides the list.
                        clNotMessage.setVisibility(emptyList ? View.VISIBLE : View.GONE);
                        rvMessageList.setVisibility(emptyList ? View.GONE : View.VISIBLE);
                        hideProgress();
                    }

                    // On failure the previous list and visibilities are left as they were; only a
                    // toast is shown.
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * 标记消息已阅读
     */
    private void doReadMessage() {
        String token = PrefUtils.getAccessToken();
        int pageNum = 1;
        int pageSize = 999999;
        // Its success callback does nothing, so the screen does not change whatever the server
        // answers.
        ServiceClient
                .getService()
                .readMessage(token, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {

                    }
                });
    }

    /**
     * 删除消息
     */
    private void doRemoveMessage(String deleteMessageIds) {
        // deleteMessageIds is the comma-separated id string built in deleteMessage.
        String token = PrefUtils.getAccessToken();
        showProgress("请求中...");
        ServiceClient
                .getService()
                .deleteMessage(token,deleteMessageIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        ToastMaster.toast("删除成功");
                        // Resets the adapter's all-selected flag and every selection flag, then
                        // reloads; delete mode is left as it was.
                        selectAllMessage(false);
                        getMessageList();
                    }

                    @Override
                    public void onError(String msg) {
                        hideProgress();
                        ToastMaster.toast(msg);
                    }
                });
    }

    /**
     * Sends accept or reject for one request message, choosing one of four endpoints from pass and
     * the message type. Type "INHERIT" uses the inherit endpoints; every other type, null
     * included, uses the add-member endpoints. For example, pass=false with type "INHERIT" calls
     * rejectInheritMember.
     */
    private void doAction(ExtendsMessageInfo message, boolean pass) {
        showProgress("请求中...");
        String type = message.getType();
        String mOpMessageId = message.getId();
        String token = PrefUtils.getAccessToken();
        Observable<ServiceResult> obs ;
        if (pass) { // 同意
            // 继承
            if ("INHERIT".equals(type)) {
                obs = ServiceClient
                        .getService()
                        .passInheritMember(token, mOpMessageId);
            } else {
                // 添加成员
                obs = ServiceClient
                        .getService()
                        .passAddMember(token, mOpMessageId);
            }
        } else { // 拒绝
            // 继承
            if ("INHERIT".equals(type)) {
                obs = ServiceClient
                        .getService()
                        .rejectInheritMember(token, mOpMessageId);
            } else {
                // 添加成员
                obs = ServiceClient
                        .getService()
                        .rejectAddMember(token, mOpMessageId);
            }
        }

        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // Reloads so that the answered message shows its new state from the
                        // server.
                        getMessageList();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * 切换删除模式
     */
    private void deleteModeChange(boolean isDeleteMode) {
        // The mode is read back from the adapter after it is set, so the branches follow the
        // adapter's state.
        mMessageAdapter.setDeleteMode(isDeleteMode);
        if (mMessageAdapter.isDeleteMode()) {
            // Entering delete mode hides back, shows delete and select-all, relabels manage to
            // done, and starts with nothing selected.
            editAction.setVisibility(View.VISIBLE);
            deleteAction.setVisibility(View.VISIBLE);
            selectAllAction.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            editAction.setText("完成");
            selectAllMessage(false);
        } else {
            // Leaving delete mode restores the normal toolbar and clears every selected flag
            // directly on the messages.
            editAction.setVisibility(View.VISIBLE);
            deleteAction.setVisibility(View.GONE);
            selectAllAction.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            editAction.setText("管理");
            for (ExtendsMessageInfo msg : mMessageList) {
                msg.setSelected(false);
            }
        }
    }

    /**
     * 全选或取消全选
     */
    private void selectAllMessage(boolean isSelected) {
        // Keeps the adapter's all-selected flag, which mClick reads to choose the next toggle, in
        // step with the per-message flags.
        mMessageAdapter.setAllSelected(isSelected);
        for (ExtendsMessageInfo msg : mMessageList) {
            if (isSelected) {
                msg.setSelected(true);
            } else {
                msg.setSelected(false);
            }
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only in delete mode. Collects the selected messages and warns if there are none;
     * otherwise it joins their ids with commas and asks for confirmation before calling
     * doRemoveMessage.
     */
    private void deleteMessage() {
        if (mMessageAdapter.isDeleteMode()) {
            List<ExtendsMessageInfo> deleteMsgList = new ArrayList<>();
            for (ExtendsMessageInfo msgInfo : mMessageList) {
                if (msgInfo.isSelected()) {
                    deleteMsgList.add(msgInfo);
                }
            }
            if (deleteMsgList.size() == 0) {
                ToastMaster.toast("  请选择要删除的消息  ");
            } else {
                // Declared final so the dialog's click listener can capture it.
                final StringBuffer deleteMessageIds = new StringBuffer();
                for(int i=0;i<deleteMsgList.size();i++){
                    // Each id gets a trailing comma and the last comma is then removed: ids a and
                    // b give "a,b," and then "a,b".
                    deleteMessageIds.append(deleteMsgList.get(i).getId()+",");
                }
                if(deleteMessageIds.length()>0){
                    deleteMessageIds.deleteCharAt(deleteMessageIds.length()-1);
                }
                final CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
                dialog.setTitle("提示");
                dialog.setContent("是否要删除信息？");
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.setClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button deletes; any click handled here, confirm or
                        // cancel, closes the dialog.
                        if (v.getId() == R.id.tv_confirm) {
                            doRemoveMessage(deleteMessageIds.toString());
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }
}
