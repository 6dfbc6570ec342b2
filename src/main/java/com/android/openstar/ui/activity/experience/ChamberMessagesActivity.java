/*
 * Shows the messages attached to one item, identified by an id and type passed in the launching
 * Intent, and lets the user add a new message. initData reads the extras, and initView wires up
 * the views and starts an asynchronous fetch whose callback sets the list's layout manager and
 * adapter. The add button opens ChamberMessageAddActivity for a result. When that returns
 * RESULT_OK, the list is fetched again and RESULT_OK is passed back to whoever opened this screen.
 * A bottom bar is shown only when a downward scroll comes to rest on the last item.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.ChamberMessagesBean;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.ChamberDiaryDetailMessagesAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChamberMessagesActivity extends BaseActivity {
    /**
     * Intent extra keys, written by show and read back in initData, so both sides must use the
     * same constants.
     */
    private static final String KEY_ID = "key_id";
    private static final String KEY_TYPE = "key_type";

    private static final String KEY_MEMBER_ID = "key_member_id";
    private String mId;
    private String mType;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_message;
    }

    @Override
    protected void initData() {
        super.initData();
        // Any missing extra leaves its field null, and that null is then passed to both the
        // request and the add screen.
        mId = getIntent().getStringExtra(KEY_ID);
        mType = getIntent().getStringExtra(KEY_TYPE);
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
    }

    private TextView tvTitle;
    private RecyclerView messagesView;
    private ChamberDiaryDetailMessagesAdapter chamberDiaryDetailMessagesAdapter;
    private ImageView addMessages;
    private LinearLayout llBottom;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ImageView include_back = findViewById(R.id.include_chamber_back);
        addMessages = findViewById(R.id.iv_chamber_action2);
        // The header is shared with other screens, so the add icon is switched on and the text
        // action is hidden here.
        addMessages.setVisibility(View.VISIBLE);
        include_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView chamberMessageBack = findViewById(R.id.tv_chamber_action);
        chamberMessageBack.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.include_chamber_title);
        messagesView = findViewById(R.id.rv_chamber_messages);
        llBottom = findViewById(R.id.ll_chamber_messages_bottom);
        // The bar starts hidden, and only the scroll listener in initMessageView makes it visible.
        llBottom.setVisibility(View.GONE);
        // The fetch is asynchronous, so the RecyclerView has no layout manager or adapter until
        // the callback succeeds.
        getMessageList();
        initAddMessage();
        initMessageView();



    }

    private void initMessageView() {

        // isSlidingToLast belongs to this one listener instance and holds the direction of the
        // most recent scroll step.
        messagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * 标记是否正在向下滑动
             */
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The cast relies on the LinearLayoutManager set in getMessageList's success
                // branch.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // With 10 items, the bar appears only if position 9 is fully visible and the
                    // last onScrolled step had dy > 0. Stopping there after an upward scroll hides
                    // it.
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //显示底部栏
                        llBottom.setVisibility(View.VISIBLE);


                    } else {
                        llBottom.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // onScrolled fires many times during one gesture, so the last step's dy decides
                // the flag, and a zero dy clears it.
                super.onScrolled(recyclerView, dx, dy);
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }


            }
        });
    }

    private void initAddMessage() {
        addMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQUEST_CODE_MESSAGE is what lets onActivityResult recognise the return from the
                // add screen.
                ChamberMessageAddActivity.show(ChamberMessagesActivity.this, REQUEST_CODE_MESSAGE, mId, mType,memberId);
            }
        });
    }

    private void getMessageList() {
        // A new Retrofit instance is built on every call, including each reload after a message is
        // added.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example/index.php/api/")
                .client(ServiceClient.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ServiceApi api = retrofit.create(ServiceApi.class);
        String access_token = PrefUtils.getAccessToken();
        Call<ChamberMessagesBean> call = api.getMessages(access_token, mId, mType);
        call.enqueue(new Callback<ChamberMessagesBean>() {
            @Override

            public void onResponse(Call<ChamberMessagesBean> call, Response<ChamberMessagesBean> response) {
                // Retrofit leaves body null for non-2xx responses, so those get the same generic
                // failure toast as a network error.
                if (response.body() == null) {
                    ToastMaster.toast("网络请求失败");
                    return;
                }
                // The server reports success with code 1. Any other code shows the server's own
                // message and leaves the current list unchanged.
                if (response.body().getCode() == 1) {
                    tvTitle.setText("共" + response.body().getData().getCount() + "条留言");
                    // Each success installs a fresh layout manager and adapter instead of updating
                    // the old ones, so a reload replaces the whole list and resets the scroll
                    // position.
                    messagesView.setLayoutManager(new LinearLayoutManager(ChamberMessagesActivity.this));
                    chamberDiaryDetailMessagesAdapter = new ChamberDiaryDetailMessagesAdapter(ChamberMessagesActivity.this, response.body());
                    messagesView.setAdapter(chamberDiaryDetailMessagesAdapter);
                } else {
                    ToastMaster.toast(response.body().getMsg());
                }

            }

            @Override
            public void onFailure(Call<ChamberMessagesBean> call, Throwable t) {
                // On a transport failure the previously shown list, if any, stays in place.
                ToastMaster.toast("网络请求失败");
            }

        });
    }

    private static final int REQUEST_CODE_MESSAGE = 100;


    private String memberId;

    /**
     * The caller's request code is used as given. The caller receives RESULT_OK only after a
     * message was added here.
     */
    public static void show(Activity activity, int code, String id, String type,String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberMessagesActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add screen triggers a refetch. setResult lets this
        // screen's own caller know the data changed.
        if (RESULT_OK == resultCode && REQUEST_CODE_MESSAGE == requestCode) {
            getMessageList();

            setResult(RESULT_OK);
        }
    }
}
