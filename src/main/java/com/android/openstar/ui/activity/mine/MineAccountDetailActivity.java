/*
 * Shows a paged list of account records for one chosen year, together with that year's income and
 * expenditure totals. chosenDate and page are shared state: the year picker dialog writes
 * chosenDate, and every load (first open, pull-to-refresh, load-more, confirming a year) goes
 * through getRecordList, which sends both to the server. Loads that start over set page to 1
 * first. A successful response clears the list only on page 1, appends the returned items and
 * advances page, so load-more simply asks for the next page.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.WithdrawInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.MineAccountDetailAdapter;
import com.android.openstar.ui.adapter.OthersBottomTimeAdapter;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerLinearItemDecoration;
import com.android.openstar.widget.customizeview.XuListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MineAccountDetailActivity extends BaseActivity {

    private TextView tvYear;
    private TextView tvExpenditure;
    private TextView tvIncome;
    private RecyclerView rvWithdrawList;
    private SmartRefreshLayout vRefresh;
    //记录列表数据
    private List<WithdrawInfo> mWithdrawList;
    private MineAccountDetailAdapter mWithdrawAdapter;
    //选择时间弹窗
    private Dialog mBottomDialog;
    private OthersBottomTimeAdapter mOthersBottomTimeAdapter;
    //已选择的日期（默认本年）
    private String chosenDate;
    /**
     * Picker rows: one "-" placeholder, ten years counting down from the current one, then two
     * more "-" placeholders.
     */
    private ArrayList<String> newDate = new ArrayList<>();
    /**
     * page is 1-based once loading starts; the initial 0 is overwritten before the first request.
     * row is the page size sent with every request.
     */
    private int page = 0, row = 10;

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_account_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        mWithdrawList = new ArrayList<>();
        mWithdrawAdapter = new MineAccountDetailAdapter(this, mWithdrawList);

        // Takes the first four characters of the date string as the year; Integer.valueOf below
        // requires them to be digits.
        chosenDate = DateTimeUtils.getEnDate().substring(0, 4);
        newDate.clear();
        int time = Integer.valueOf(chosenDate);

        //用于年月选择器中
        for (int i = 0; i < 10; i++) {
            newDate.add("" + time);
            time--;
        }
        newDate.add(0, "-");
        newDate.add("-");
        newDate.add("-");
        mOthersBottomTimeAdapter = new OthersBottomTimeAdapter(this, newDate);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        vRefresh = (SmartRefreshLayout) findViewById(R.id.v_refresh);
        tvYear = (TextView) findViewById(R.id.tv_year);
        tvExpenditure = (TextView) findViewById(R.id.tv_expenditure);
        tvIncome = (TextView) findViewById(R.id.tv_income);
        rvWithdrawList = (RecyclerView) findViewById(R.id.rv_withdraw_list);

        tvYear.setText(chosenDate + "年");
        tvYear.setOnClickListener(mClick);

        rvWithdrawList.setLayoutManager(new LinearLayoutManager(MineAccountDetailActivity.this));
        rvWithdrawList.addItemDecoration(new DividerLinearItemDecoration()
                .color(Color.parseColor("#eeeeee"))
                .paddingLeft(16));
        rvWithdrawList.setAdapter(mWithdrawAdapter);

        vRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 so the response replaces the list rather than
                // extending it.
                page = 1;
                getRecordList();
            }
        });
        vRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more leaves page as the last successful response advanced it, fetching the
                // following page for the same year.
                getRecordList();
            }
        });

        // Built before the first load; the tv_year click handler calls mBottomDialog.show() with
        // no null check, so the dialog has to exist first.
        initYearSelectDialog();

        page = 1;
        getRecordList();
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("明细");
        tvTitle.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.tv_year:
                    mBottomDialog.show();
                    break;
            }
        }
    };

    private void initYearSelectDialog() {
        mBottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = View.inflate(this, R.layout.dialog_bottom_time, null);
        mBottomDialog.setContentView(contentView);
        // Widens the dialog content to the full screen width in pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        mBottomDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mBottomDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        }

        TextView tvCancel = (TextView) contentView.findViewById(R.id.bottom_cancel);
        TextView tvConfirm = (TextView) contentView.findViewById(R.id.bottom_confirm);
        XuListView lvTime = (XuListView) contentView.findViewById(R.id.lv_dialog_time);

        tvCancel.setOnClickListener((v) -> mBottomDialog.dismiss());
        // Confirm applies whatever year the list last selected: it updates the label and reloads
        // from page 1 for that year; the dialog closes in either case.
        tvConfirm.setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(chosenDate)) {
                tvYear.setText(chosenDate + "年");
                page = 1;
                getRecordList();
            }
            mBottomDialog.dismiss();
        });

        lvTime.setAdapter(mOthersBottomTimeAdapter);
        lvTime.setSelection(0);
        lvTime.setVisibleItemCount(3);
        // chosenDate follows the list selection as it moves; placeholder "-" rows are skipped, so
        // resting on one keeps the previously selected year.
        lvTime.setSelectionChangeLisenter(position -> {
            if (!"-".equals(newDate.get(position))) {
                chosenDate = newDate.get(position);
            }
        });
    }

    /**
     * Loads one page of records for chosenDate and page, and refreshes the totals from the same
     * response. A failed request leaves page unchanged, so the next load-more retries the same
     * page.
     */
    private void getRecordList() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .searchRecord(accessToken, chosenDate, page, row)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<WithdrawInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<ListInfo<WithdrawInfo>> infoServiceResult) {
                        ListInfo<WithdrawInfo> data = infoServiceResult.getData();
                        float income = data.getAdd();//收入
                        float expenditure = data.getReduce();//支出
                        int intIncome, intExpenditure;
                        String incomeText, expenditureText;
                        // Casting truncates toward zero; comparing with the original value tells
                        // whether there is a fraction. Example: 150.0 is shown as "150", while
                        // 150.5 is formatted by StringUtils.getRmbText.
                        intIncome = (int) income;
                        intExpenditure = (int) expenditure;

                        if ((income - intIncome) == 0) {
                            incomeText = String.valueOf(intIncome);
                        } else {
                            incomeText = StringUtils.getRmbText(income);
                        }

                        if ((expenditure - intExpenditure) == 0) {
                            expenditureText = String.valueOf(intExpenditure);
                        } else {
                            expenditureText = StringUtils.getRmbText(expenditure);
                        }

                        List<WithdrawInfo> mList = data.getList();

                        tvIncome.setText(incomeText);
                        tvExpenditure.setText(expenditureText);

                        // On page 1 the old rows are dropped so a refresh or a year change does
                        // not mix results from different queries.
                        if (page == 1) {
                            mWithdrawList.clear();
                        }
                        if (mList != null && !mList.isEmpty()) {
                            mWithdrawList.addAll(mList);
                        }
                        mWithdrawAdapter.notifyDataSetChanged();
                        hideProgress();
                        // Both the refresh and load-more indicators are finished, since this one
                        // callback serves both triggers.
                        vRefresh.finishRefresh(true);
                        vRefresh.finishLoadMore();
                        // Advanced only after success, so the next load-more asks for the
                        // following page.
                        page = page + 1;
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                        vRefresh.finishRefresh(false);
                        vRefresh.finishLoadMore();
                    }
                });
    }
}
