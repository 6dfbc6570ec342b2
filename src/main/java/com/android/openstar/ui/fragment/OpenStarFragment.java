package com.android.openstar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.SearchUnMessageCountBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.service.StarFamilyBadgeIntentService;
import com.android.openstar.ui.activity.openstar.AttentionActivity;
import com.android.openstar.ui.activity.openstar.ChatListActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.activity.openstar.SearchActivity;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.adapter.OpenStarTagsAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.ThreadPoolUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.tagcloudview.TagCloudView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenStarFragment extends BaseFragment {

    private static final int PERIOD = 3000;
    private static final int FIXED_COUNT = 60;

    private TagCloudView tagCloudView;
    private TextView tvCount, tvRightCount;
    private List<FamilyInfo> mTotalFamilyList;
    private OpenStarTagsAdapter mFamilyAdapter;
    private boolean mIsLoadingMessage = false;
    private int mCurrentPosition = -1;

    public static OpenStarFragment newInstance() {
        return new OpenStarFragment();
    }

    @Override
    protected void initData() {
        super.initData();
        mTotalFamilyList = new ArrayList<>();
        mFamilyAdapter = new OpenStarTagsAdapter();
        mFamilyAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        tagCloudView = mFragmentView.findViewById(R.id.tag_open_star);
        tagCloudView.setAdapter(mFamilyAdapter);
        tagCloudView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    ((MainActivity) mActivity).stopMomentsTimer();
                }
                if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    ((MainActivity) mActivity).startMomentsTimer();
                }
                return false;
            }
        });
        getCloudStarList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_open_star;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateMessage();
        startLoop();
    }

    @Override
    public void onStop() {
        stopLoop();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void startLoop() {
        if (mTotalFamilyList.size() <= FIXED_COUNT) {
            stopLoop();
            return;
        }
        ThreadPoolUtils.getInstache().scheduledRate(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPosition >= mTotalFamilyList.size()) {
                    mCurrentPosition = 0;
                }
                final FamilyInfo family = mTotalFamilyList.get(mCurrentPosition);
                List<FamilyInfo> mList = mFamilyAdapter.getDataList();
                for (FamilyInfo familyInfo : mList) {
                    if (familyInfo.getId().equalsIgnoreCase(family.getId())) {
                        mCurrentPosition++;
                        return;
                    }
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyAdapter.notifyItemChanged(family);
                        mCurrentPosition++;
                    }
                });
            }
        }, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
    }

    private void stopLoop() {
        ThreadPoolUtils.getInstache().scheduledShutDown(0L);
    }

    private void getCloudStarList() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getNearMember(token, 23.026277, 113.170564)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<FamilyInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<FamilyInfo>> result) {
                        List<FamilyInfo> data = result.getData();
                        if (data != null && !data.isEmpty()) {
                            mTotalFamilyList.clear();
                            mTotalFamilyList.addAll(data);
                            int fixedCount = mTotalFamilyList.size() > FIXED_COUNT ? FIXED_COUNT
                                    : mTotalFamilyList.size();
                            mFamilyAdapter.setDataList(mTotalFamilyList.subList(0, fixedCount));
                            mCurrentPosition = FIXED_COUNT;
                            startLoop();
                        } else {
                            onError("暂无更多数据");
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String exception) {
                        super.onError(exception);
                        ToastMaster.toast(exception);
                        hideProgress();
                    }
                });
    }

    private void updateMessage() {
        if (mIsLoadingMessage) {
            return;
        }
        mIsLoadingMessage = true;

        final String accessToken = PrefUtils.getAccessToken();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://app.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient())
                .build();
        ServiceApi api = retrofit.create(ServiceApi.class);
        api.searchUnMessageCount(accessToken).enqueue(new Callback<SearchUnMessageCountBean>() {
            @Override
            public void onResponse(Call<SearchUnMessageCountBean> call, Response<SearchUnMessageCountBean> response) {
                SearchUnMessageCountBean unMessageCountBean = response.body();
                if (unMessageCountBean != null) {
                    int status = unMessageCountBean.getCode();
                    SearchUnMessageCountBean.DataBean dataBean = unMessageCountBean.getData();
                    if (status == 1 && dataBean != null) {
                        int count = dataBean.getCount();
                        tvCount.setText(count > 99 ? "···" : Integer.toString(count));
                        tvCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                        boolean isShowRedDot = (boolean) SPUtils.get(getContext(), "支付成功", false);
                        if (count > 0 && isShowRedDot) {
                            getContext().startService(new Intent(getContext(), StarFamilyBadgeIntentService.class).putExtra("badgeCount", count));
                            SPUtils.put(getContext(), "支付成功", false);
                        }
                    } else {
                        tvCount.setVisibility(View.GONE);
                    }
                }
                mIsLoadingMessage = false;
            }

            @Override
            public void onFailure(Call<SearchUnMessageCountBean> call, Throwable t) {
                mIsLoadingMessage = false;
            }
        });

        ServiceClient.getService().getSubExperienceCount(PrefUtils.getAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<Integer>>() {
                    @Override
                    public void onSuccess(ServiceResult<Integer> result) {

                        if (result.getData() > 0) {
                            tvRightCount.setVisibility(View.VISIBLE);
                        } else {
                            tvRightCount.setVisibility(View.INVISIBLE);
                        }
                    }
                });


    }

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(Object object) {
            if (object instanceof FamilyInfo) {
                String familyId = ((FamilyInfo) object).getId();
                OthersExperienceActivity.show(mActivity, familyId);
            }
        }
    };

    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                Intent chat_eti = new Intent(getContext(), ChatListActivity.class);
                chat_eti.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(chat_eti);
                break;
            case R.id.iv_toolbar_action2:
                Intent search_eti = new Intent(getContext(), SearchActivity.class);
                search_eti.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(search_eti);
                break;
            case R.id.iv_toolbar_action1:
                Intent a_eti = new Intent(getContext(), AttentionActivity.class);

                startActivity(a_eti);
                break;
        }
    };

    private void initToolbar() {
        ImageView tvBack = mFragmentView.findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = mFragmentView.findViewById(R.id.tv_toolbar_title);
        tvCount = mFragmentView.findViewById(R.id.tv_openstar_toolbar_count);
        tvRightCount = mFragmentView.findViewById(R.id.tv_openstar_toolbar_attention_count);
        ImageView ivRight2 = mFragmentView.findViewById(R.id.iv_toolbar_action1);
        ImageView ivRight1 = mFragmentView.findViewById(R.id.iv_toolbar_action2);

        tvBack.setImageResource(R.drawable.index_message3x);
        ivRight2.setImageResource(R.drawable.index_follow3x);
        ivRight1.setImageResource(R.drawable.index_search3x);
        tvTitle.setText("开星");
        tvCount.setVisibility(View.GONE);
        ivRight1.setVisibility(View.VISIBLE);
        ivRight2.setVisibility(View.VISIBLE);
        ivRight1.setOnClickListener(mClick);
        ivRight2.setOnClickListener(mClick);
        tvBack.setOnClickListener(mClick);
    }
}
