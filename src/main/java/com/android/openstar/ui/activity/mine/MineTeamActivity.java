/*
 * Shows a member's team for one family id. The static show launches the screen with the id as an
 * extra, initData reads it back, and initView binds the toolbar and views before starting one
 * asynchronous team search. When that search returns code 1, the response fills a vertical list
 * through MineTeamAdapter and a summary line: first-level members are the entries in data, and
 * second-level members are the sum of each entry's team count. Any other code shows the server
 * message, and a null body or a failed call shows a fixed toast.
 */
package com.android.openstar.ui.activity.mine;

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
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.TeamBean;
import com.android.openstar.ui.adapter.MineTeamAdapter;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineTeamActivity extends BaseActivity {
    /**
     * Extra key shared by show and initData; both must use it for the family id to arrive.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private MineTeamAdapter mineTeamAdapter;
    private String mFamilyId;
    private TextView tvTeamNumber;
    private RecyclerView rlFirstTeam;

    /**
     * Callers pass the family id here; a null id is stored as-is and later sent in the search
     * request.
     */
    public static void show(Activity activity, String familyId) {
        Intent intent = new Intent();
        intent.setClass(activity, MineTeamActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_team;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        mFamilyId = intent.getStringExtra(KEY_FAMILY_ID);
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);
        initToolBar();
        tvTeamNumber = findViewById(R.id.tv_team_number);
        rlFirstTeam = findViewById(R.id.rl_first_team);
        initGetTeam();
    }

    /**
     * Builds a dedicated Retrofit instance on each call, reusing the shared OkHttp client, and
     * queues searchTeam with the stored access token and mFamilyId. On Android, Retrofit delivers
     * the callback on the main thread, so the callback can update views directly.
     */
    private void initGetTeam() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://app.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ServiceClient.getOkHttpClient())
                .build();
        ServiceApi service = retrofit.create(ServiceApi.class);
        Call<TeamBean> teamBeanCall = service.searchTeam(PrefUtils.getAccessToken(), mFamilyId);
        teamBeanCall.enqueue(new Callback<TeamBean>() {
            @Override
            public void onResponse(Call<TeamBean> call, Response<TeamBean> response) {
                // A null body covers both non-2xx responses and an empty payload, so either case
                // ends with the same toast and no list.
                if (response.body() == null) {
                    ToastMaster.toast("网络请求失败");
                    return;
                }
                if (response.body().getCode() == 1) {
                    initTeam(response.body());
                    // The second-level count is the sum of every first-level entry's team count;
                    // for example, three entries with counts 2, 0 and 5 give 3 first-level and 7
                    // second-level.
                    int foundCount = 0;
                    if (response.body().getData().size() > 0) {
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            int teamCount = response.body().getData().get(i).getTeamCount();
                            foundCount += teamCount;
                        }
                        tvTeamNumber.setText("*一级影响力" + response.body().getData().size() + "人,二级影响力" + foundCount + "人");
                    } else {
                        tvTeamNumber.setText("*一级影响力0人,二级影响力0人");
                    }
                } else {
                    ToastMaster.toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<TeamBean> call, Throwable t) {
                ToastMaster.toast("网络请求失败");
            }
        });
    }

    /**
     * Creates a fresh layout manager and adapter from the whole response each time it is called,
     * replacing whatever the list showed before.
     */
    private void initTeam(TeamBean body) {
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        rlFirstTeam.setLayoutManager(recyclerViewLayoutManager);

        mineTeamAdapter = new MineTeamAdapter(this, body);
        rlFirstTeam.setAdapter(mineTeamAdapter);
    }

    private void initToolBar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvInviteFriends = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("影响力");
        tvTitle.setVisibility(View.VISIBLE);
        tvInviteFriends.setVisibility(View.VISIBLE);
        tvInviteFriends.setText("邀请好友");
        tvInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeActivity.show(MineTeamActivity.this);

            }
        });
    }

    /**
     * Only the back icon is wired to this listener, and it closes the screen; a click from any
     * other view id falls through with no effect.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
            }
        }
    };
}
