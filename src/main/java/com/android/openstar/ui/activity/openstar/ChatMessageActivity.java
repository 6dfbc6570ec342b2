/*
 * Chat screen with one member. It first loads the other user's profile, then attaches the adapter
 * and loads page 1 of messages. Further pages load when the list is dragged to its top.
 * mMessageList is kept newest first and the list is laid out reversed, so index 0 sits at the
 * bottom. Sending a message puts the server's copy at index 0, and the adapter's click callback
 * deletes a message by its id.
 */
package com.android.openstar.ui.activity.openstar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ChatMessage;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ChatMessageAdapter;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ToastMaster;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 与一位成员的聊天：消息按时间倒序（最新的在最下面），滑到顶部加载更早的消息；长按消息复制或删除
 */
public class ChatMessageActivity extends BaseActivity {

    private static final String KEY_MEMBER_ID = "key_member_id";
    /**
     * Page size. A page shorter than this marks the end of the history.
     */
    private static final int PAGE_SIZE = 20;

    private String mMemberId;
    private ChatMessageAdapter mAdapter;
    /**
     * The single list handed to the adapter: index 0 is the newest message, older pages are
     * appended at the end.
     */
    private final List<ChatMessage> mMessageList = new ArrayList<>();
    /**
     * Last page that loaded successfully. It changes only on success, so after a failed load the
     * same next page is requested again.
     */
    private int mPage = 1;
    /**
     * isLoading blocks a second page request while one is in flight. hasMore stops requests after
     * a short page.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;

    private TextView tvTitle;
    private RecyclerView rvMessage;
    private EditText etMessage;

    /**
     * @param memberId 聊天对象的成员 id（聊天列表的 id 即对方的 id）
     */
    public static void show(Context context, String memberId) {
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chat_message;
    }

    @Override
    protected void initData() {
        super.initData();
        mMemberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mAdapter = new ChatMessageAdapter(this);
        // The adapter gets the local user here and the other user only after getTargetUserInfo
        // succeeds.
        mAdapter.setUserInfo(getLocalUserInfo());
        mAdapter.setOnItemClickListener(new OnListClickListener() {
            @Override
            public void onItemClick(Object obj) {
                // The adapter passes the message id as the click object; the cast expects a
                // String.
                deleteMessage((String) obj);
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("聊天");
        etMessage = findViewById(R.id.et_chat_message);
        findViewById(R.id.tv_chat_send).setOnClickListener(v -> sendMessage());

        rvMessage = findViewById(R.id.rv_chat_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout puts position 0 at the bottom, so the newest message shows at the bottom
        // and older ones stack upward.
        layoutManager.setReverseLayout(true);
        rvMessage.setLayoutManager(layoutManager);
        rvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 滑到顶部时加载更早的消息
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && hasMore && !isLoading) {
                    getMessageList(mPage + 1);
                }
            }
        });

        // Messages load only after the profile arrives, from inside its onSuccess.
        getTargetUserInfo();
    }

    /**
     * 先取得对方的信息（头像、名字），再加载消息
     */
    private void getTargetUserInfo() {
        showProgress("加载中...");
        ServiceClient.getService().getUserInfo(PrefUtils.getAccessToken(), mMemberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo targetUser = result.getData();
                        tvTitle.setText(targetUser.getDisplayName());
                        mAdapter.setTargetUserInfo(targetUser);
                        // The adapter is attached only now, so it never draws before
                        // setTargetUserInfo. If this request fails, no adapter is set and the list
                        // stays empty.
                        rvMessage.setAdapter(mAdapter);
                        // The progress dialog opened above stays up until this first page returns,
                        // because getMessageList hides it in both callbacks.
                        getMessageList(1);
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        hideProgress();
                        ToastMaster.toast(message);
                    }
                });
    }

    private void getMessageList(int page) {
        // Set before the request so the scroll listener cannot start a duplicate; both callbacks
        // reset it.
        isLoading = true;
        ServiceClient.getService().searchChatMessage(PrefUtils.getAccessToken(), mMemberId, page, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ChatMessage>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<ChatMessage>> result) {
                        hideProgress();
                        isLoading = false;
                        // Null data is treated as an empty page, which also sets hasMore to false.
                        List<ChatMessage> list = result.getData() == null ? new ArrayList<>() : result.getData();
                        mPage = page;
                        // Example: 20 items with PAGE_SIZE 20 keep hasMore true, while 7 items set
                        // it false. An exactly full last page therefore costs one more request,
                        // which returns empty.
                        hasMore = list.size() >= PAGE_SIZE;
                        // Page 1 is a refresh. Earlier messages are dropped and the conversation
                        // is marked read on the server.
                        if (page == 1) {
                            mMessageList.clear();
                            readMessage();
                        }
                        // Older pages are appended at the end of the list, which the reversed
                        // layout shows at the top.
                        mMessageList.addAll(list);
                        mAdapter.setData(mMessageList);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        hideProgress();
                        isLoading = false;
                        ToastMaster.toast(message);
                    }
                });
    }

    /**
     * 把对方发来的消息标记为已读
     */
    private void readMessage() {
        ServiceClient.getService().readChatMessage(PrefUtils.getAccessToken(), mMemberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<String>>() {
                    @Override
                    public void onSuccess(ServiceResult<String> result) {
                    }
                });
    }

    private void sendMessage() {
        String message = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            ToastMaster.toast("请输入消息内容");
            return;
        }
        // Trimmed text is converted with StringUtils.stringToUtf8 before sending. The message
        // returned by the server, not the typed text, is what gets shown.
        ServiceClient.getService().sendChatMessage(PrefUtils.getAccessToken(), mMemberId, StringUtils.stringToUtf8(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ChatMessage>>() {
                    @Override
                    public void onSuccess(ServiceResult<ChatMessage> result) {
                        // The input is cleared only on success, so a failed send keeps the typed
                        // text.
                        etMessage.setText("");
                        // Inserting at index 0 makes it the newest item, shown at the bottom;
                        // scrolling to position 0 brings it into view.
                        mMessageList.add(0, result.getData());
                        mAdapter.setData(mMessageList);
                        mAdapter.notifyDataSetChanged();
                        rvMessage.scrollToPosition(0);
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                    }
                });
    }

    /**
     * 删除自己发送的消息（对方已读超过24小时的不能删除）
     */
    private void deleteMessage(String id) {
        showProgress("删除中...");
        ServiceClient.getService().doDeleteChatMessage(PrefUtils.getAccessToken(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        // Removes the first message whose id matches. If none matches, the list is
                        // unchanged but the adapter still refreshes.
                        for (int i = 0; i < mMessageList.size(); i++) {
                            if (id.equals(mMessageList.get(i).getId())) {
                                mMessageList.remove(i);
                                break;
                            }
                        }
                        mAdapter.setData(mMessageList);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        hideProgress();
                        ToastMaster.toast(message);
                    }
                });
    }
}
