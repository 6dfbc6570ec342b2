package com.android.openstar.ui.activity.openstar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ChatItem;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ChatListAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends BaseActivity {

    private ChatListAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ImageView ivBack;
    private int systemMesssageNum = 0;
    private List<ChatItem> chatItems = new ArrayList<>();

    public static void show(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChatListActivity.class);
        context.startActivity(intent);
    }

    private void initToolbar() {
        ivBack = findViewById(R.id.iv_toolbar_back);
        TextView mTitleView = findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);

        mTitleView.setText("消息");

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_chat_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        adapter = new ChatListAdapter(this);
        adapter.setOnItemClickListener(onItemClickListener);

        recyclerView = findViewById(R.id.rv_chat_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.v_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getRemoteData();
            }
        });

        initToolbar();
    }

    private IOnListClickListener onItemClickListener = new IOnListClickListener() {
        @Override
        public void onItemClick(Object object) {
            if (object instanceof ChatItem) {
                ChatItem chatItem = (ChatItem) object;
                if ("system".equals(chatItem.getType())) {
                    Intent intent = new Intent(ChatListActivity.this, MessageActivity.class);
                    startActivity(intent);
                } else {
                    ChatMessageActivity.show(ChatListActivity.this, chatItem.getId());
                }
            }
        }

        @Override
        public void onItemClick(int position) {

        }

        @Override
        public void onTagClick(int parent, int position) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        refreshLayout.autoRefresh();
    }

    public void getRemoteData() {
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getUnReadSystemMessageNum(token).flatMap(new Function<ServiceResult<Integer>, ObservableSource<ServiceResult<List<ChatItem>>>>() {
            @Override
            public ObservableSource<ServiceResult<List<ChatItem>>> apply(ServiceResult<Integer> integerServiceResult) throws Exception {
                systemMesssageNum = integerServiceResult.getData();
                return ServiceClient.getService().getChatList(token);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ChatItem>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<ChatItem>> chatItems1) {
                        chatItems.clear();
                        //创建系统消息
                        ChatItem systemItem = new ChatItem();
                        systemItem.setType("system");
                        systemItem.setUnRead("" + systemMesssageNum);
                        chatItems.add(systemItem);
                        for (ChatItem chatItem :
                                chatItems1.getData()) {
                            chatItem.setType("chat");
                            chatItems.add(chatItem);
                        }
                        adapter.setData(chatItems);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
