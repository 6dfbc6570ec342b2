/*
 * Shows a list of diary months and hands the chosen month back to the caller as an activity
 * result. The caller starts it through show with a request code. initView relies on mMonthAdapter
 * and mMonthList already existing from initData, and it starts the network load. The load fills
 * the shared list on the main thread with a fixed leading entry followed by the server's months.
 * Tapping any row returns that row's month text under RETURN_DATA with RESULT_OK and closes the
 * screen.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.DiaryMonthInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.DiaryMonthListAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChamberDiaryTimeActivity extends BaseActivity {


    /**
     * Extra key for the chosen month string in the result intent; the caller must read the result
     * with this same constant.
     */
    public static final String RETURN_DATA = "return_data";

    /**
     * Opens the screen for a result, so the caller's onActivityResult receives code. A picked
     * month comes back with RESULT_OK, while leaving by back gives the platform's default
     * cancelled result with no data.
     */
    public static void show(Activity activity, int code) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberDiaryTimeActivity.class);
        activity.startActivityForResult(intent, code);
    }

    private RecyclerView rvMonthList;
    /**
     * The same list instance is given to the adapter and then changed in place, so it must never
     * be reassigned or the adapter would keep showing the old list.
     */
    private List<DiaryMonthInfo> mMonthList;
    private DiaryMonthListAdapter mMonthAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_diary_time;
    }

    @Override
    protected void initData() {
        super.initData();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        mMonthList = new ArrayList<>();
        mMonthAdapter = new DiaryMonthListAdapter(this, mMonthList);
        // Row clicks go to mListClick, which reads from mMonthList by position.
        mMonthAdapter.setListClick(mListClick);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        rvMonthList = findViewById(R.id.rv_month_list);
        rvMonthList.setLayoutManager(new LinearLayoutManager(this));
        rvMonthList.setAdapter(mMonthAdapter);

        getDiaryMonthList();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("选择月份");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);
    }

    /**
     * Fetches the member's diary months with the stored access token and member id. A progress
     * dialog is shown here, and both the success and error callbacks hide it.
     */
    private void getDiaryMonthList() {
        showProgress("加载中...");

        String access_token = PrefUtils.getAccessToken();
        String member_id = PrefUtils.getMemberId();

        ServiceClient.getService()
                .getDiaryMonthList(access_token, member_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<DiaryMonthInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<DiaryMonthInfo>> result) {


                        // Clearing first keeps a repeated load from adding duplicate rows. The
                        // leading entry is rebuilt each time, so position 0 always holds it after
                        // a successful load.
                        mMonthList.clear();

                        DiaryMonthInfo diaryMonthInfo = new DiaryMonthInfo();
                        diaryMonthInfo.setMonth("全部");
                        mMonthList.add(diaryMonthInfo);

                        List<DiaryMonthInfo> data = result.getData();
                        // A null or empty server list still leaves the one leading row, so a
                        // successful load never shows an empty list.
                        if (data != null && !data.isEmpty()) {
                            mMonthList.addAll(data);
                        }

                        mMonthAdapter.notifyDataSetChanged();
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure the list keeps whatever it held before, which is empty on the
                        // first load.
                        super.onError(msg);

                        ToastMaster.toast(msg);


                        hideProgress();
                    }
                });
    }

    private IOnListClickListener mListClick = new OnListClickListener() {

        @Override
        public void onItemClick(int position) {
            // position indexes mMonthList directly, so adapter rows must map one to one onto this
            // list. For example, position 0 returns the leading entry's text "全部" rather than a
            // server month.
            String timeStr = mMonthList.get(position).getMonth();


            Intent intent = new Intent();
            intent.putExtra(RETURN_DATA, timeStr);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // The toolbar back arrow behaves like the system back key, so no result is set.
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                    break;
                }
            }
        }
    };
}
