/*
 * Lists the member's subscriptions and offers a bottom sheet to pin, unpin or cancel one of them.
 * The activity registers on the default EventBus in initData and unregisters in onDestroy. An
 * Integer posted there is taken as a row position, stored in mPosition, and used to label the pin
 * option and open the sheet. The sheet's actions then read mPosition and the pin label, call the
 * service with the access token on the io scheduler, and reload the list on success.
 */
package com.android.openstar.ui.activity.openstar;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.SubscribeInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.MyFocusAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注
 *
 */
public class MyFocusActivity extends BaseActivity {

    /**
     * Bottom sheet built once in initDialog and reused for every row.
     */
    private Dialog mBottomDialog;
    private RecyclerView mMyFocusRv;
    private MyFocusAdapter mSubscribeAdapter;
    private List<SubscribeInfo> mSubscribeList;
    /**
     * Label of the pin option; its text also decides in doSetTop whether to pin or unpin.
     */
    private TextView topTv;
    /**
     * Row whose sheet is open; set only by onEventMainThread and read by doSetTop and
     * doUnsubscribe.
     */
    private int mPosition;


    @Override
    protected int getContentView() {
        return R.layout.activity_my_focus;
    }

    @Override
    protected void initData() {
        super.initData();
        mSubscribeList = new ArrayList<>();
        mSubscribeAdapter = new MyFocusAdapter(this, mSubscribeList);
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        mMyFocusRv = findViewById(R.id.my_focus_rv);
        mMyFocusRv.setLayoutManager(new LinearLayoutManager(this));
        mMyFocusRv.setAdapter(mSubscribeAdapter);
        initDialog();
        getSubscribeList();
    }

    private void initToolbar() {
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle.setText("我的". concat("关注"));
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initDialog() {
        // The sheet is sized to the full screen width and anchored to the bottom with its own
        // animation; the window null check skips that styling when there is no window.
        mBottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = View.inflate(this, R.layout.dialog_bottom, null);
        topTv = contentView.findViewById(R.id.top_tv);
        mBottomDialog.setContentView(contentView);
        mBottomDialog.setCanceledOnTouchOutside(true);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(params);
        Window window = mBottomDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }

        // The cancel view has no case, so it only dismisses; every click dismisses the sheet after
        // starting its request.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.top_tv:// 置顶或取消置顶
                        doSetTop();
                        break;
                    case R.id.unsubscribe_tv:// 取消关注
                        doUnsubscribe();
                        break;
                }
                mBottomDialog.dismiss();
            }
        };

        contentView.findViewById(R.id.top_tv).setOnClickListener(listener);
        contentView.findViewById(R.id.unsubscribe_tv).setOnClickListener(listener);
        contentView.findViewById(R.id.cancel).setOnClickListener(listener);
    }

    /**
     * 查询我的订阅列表
     */
    private void getSubscribeList() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient
                .getService()
                .getSubscribeList(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<SubscribeInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<SubscribeInfo>> result) {
                        List<SubscribeInfo> subscribeList = result.getData();
                        // Clearing before adding makes a reload replace the list; a null or empty
                        // result leaves it empty.
                        mSubscribeList.clear();
                        if (subscribeList != null && !subscribeList.isEmpty()) {
                            mSubscribeList.addAll(subscribeList);
                        }

                        mSubscribeAdapter.notifyDataSetChanged();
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
     * 置顶或取消置顶
     */
    private void doSetTop() {
        showProgress("请求中...");
        String token = PrefUtils.getAccessToken();
        // Uses the subscription's own id, whereas doUnsubscribe uses the row's be_id.
        String subscribeId = mSubscribeList.get(mPosition).getId();
        Observable<ServiceResult> observable;
        // The label was set from is_top in onEventMainThread: is_top "1" gives "取消置顶", so
        // cancelIsTop runs; any other value gives "置顶", so setIsTop runs.
        if (topTv.getText().equals("置顶")) {
            observable = ServiceClient.getService().setIsTop(token, subscribeId);
        } else {
            observable = ServiceClient.getService().cancelIsTop(token, subscribeId);
        }
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        getSubscribeList();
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
     * 取消关注
     */
    private void doUnsubscribe() {
        showProgress("请求中...");
        String token = PrefUtils.getAccessToken();
        // Cancels by the row's be_id, not by the subscription id used for pinning.
        String memberId = mSubscribeList.get(mPosition).getBe_id();
        ServiceClient
                .getService()
                .cancelSubscribe(token, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        getSubscribeList();
                        ToastMaster.toast("已取消关注");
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
     * Runs on the main thread for any Integer posted to the default bus and treats it as an index
     * into mSubscribeList. It sets the label before showing the sheet so doSetTop reads the
     * matching text, and it does not show the sheet while the activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer position) {
        boolean isTop = "1".equals(mSubscribeList.get(position).getIs_top()); // 是否置顶，"1"为置顶
        mPosition = position;
        if (isTop) {
            topTv.setText("取消置顶");
        } else {
            topTv.setText("置顶");
        }

        if (!isFinishing()) {
            mBottomDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
