/*
 * Shows the members of one user's second-level team. The launcher puts a user id and a display
 * name into the intent, and initData reads them back and builds an adapter over a list this
 * activity owns. initView then wires the toolbar, header and list and starts the fetch, which runs
 * on an IO thread and refills that same list on the main thread. Tapping a row opens that member's
 * experience page by id, and the toolbar action opens the invite QR code screen.
 */
package com.android.openstar.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.TeamBean;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.adapter.SecondTeamListAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerLinearItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-二级团队
 */
public class MineSecondTeamActivity extends BaseActivity {

    /**
     * Starts this screen from any context. The id is sent with the team request and the username
     * is shown in the header, both under the private keys declared at the end of the class.
     */
    public static void show(Context context, String id, String username) {
        Intent intent = new Intent();
        intent.setClass(context, MineSecondTeamActivity.class);
        intent.putExtra(KEY_USER_ID, id);
        intent.putExtra(KEY_USERNAME, username);
        context.startActivity(intent);
    }

    private String mUserId;
    private String mUsername;

    private TextView tvName;
    private RecyclerView rvMemberList;

    private SecondTeamListAdapter mMemberAdapter;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place rather than
     * reassigned; a new list object here would leave the adapter drawing the old one.
     */
    private List<TeamBean.DataBean> mMemberList;

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_second_team;
    }

    @Override
    protected void initData() {
        super.initData();

        mUserId = getIntent().getStringExtra(KEY_USER_ID);
        mUsername = getIntent().getStringExtra(KEY_USERNAME);

        mMemberList = new ArrayList<>();
        mMemberAdapter = new SecondTeamListAdapter(this, mMemberList);
        // mListClick is a field initializer, so it is already set by the time initData runs.
        mMemberAdapter.setListClick(mListClick);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        tvName = findViewById(R.id.tv_name);
        rvMemberList = findViewById(R.id.rv_memeber_list);

        // 处理显示
        String name = "*" + mUsername;
        // The name is shown with a leading asterisk, so "Tom" appears as "*Tom".
        tvName.setText(name);

        rvMemberList.setLayoutManager(new LinearLayoutManager(MineSecondTeamActivity.this));
        // Light gray dividers between rows with a left padding value of 16.
        rvMemberList.addItemDecoration(new DividerLinearItemDecoration()
                .color(Color.parseColor("#EEEEEE")).paddingLeft(16));
        rvMemberList.setAdapter(mMemberAdapter);

        // Called after the adapter is attached so the later notifyDataSetChanged redraws the
        // visible list; this expects initData to have created the adapter already.
        getTeamList();

    }

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position indexes mMemberList directly, which matches the adapter's rows because
            // both share one list instance.
            final String userId = mMemberList.get(position).getId();
            OthersExperienceActivity.show(
                    MineSecondTeamActivity.this,
                    userId);
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both toolbar controls, told apart by view id.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:
                    // 邀请好友二维码
                    QRCodeActivity.show(MineSecondTeamActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tvAction = (TextView) findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("二级影响力");
        tvAction.setText("邀请好友");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(mClick);
    }

    private void getTeamList() {
        showProgress("加载中...");
        // The token is read from preferences on each call and sent with the target user id.
        final String at = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .getTeamList(at, mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<TeamBean.DataBean>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<TeamBean.DataBean>> result) {
                        // Clearing before the null or empty check means an empty response shows an
                        // empty list instead of stale rows.
                        mMemberList.clear();
                        final List<TeamBean.DataBean> data = result.getData();
                        if (data != null && !data.isEmpty()) {
                            mMemberList.addAll(data);
                        }
                        mMemberAdapter.notifyDataSetChanged();
                        // Progress is hidden on both the success and error paths.
                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // After the base handling the message is toasted, and the list keeps
                        // whatever it held before.
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }


    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USERNAME = "key_username";
}
