/*
 * Shows one user's team page: a profile header (name, influence code, certification state, star
 * level) and a list of team orders. show passes a user id and name as extras. initData reads them
 * and creates the adapter around an empty JSONArray that stays the same instance, so later updates
 * only refill that array and notify. initView binds the views, attaches the adapter, starts
 * getTeamList, and wires the QR area to open MineSecondTeamActivity with the same id and name.
 * getTeamList parses the raw response with fastjson, feeds data.order into the list and converts
 * data into a TeamUser for setUserInfo.
 */
package com.android.openstar.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.TeamUser;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.TeamOrderListAdapter;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewMineSecondTeamActivity extends BaseActivity {

    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USERNAME = "key_username";
    private TeamOrderListAdapter mMemberAdapter;
    private String mUserId, mUsername;
    private TextView tvMyName, tvMyId, tvLevel, tvMyCertified;
    private CircleImageView imMyAvatar;
    private ImageView ivLevel;
    private RecyclerView rvMemberList;
    /**
     * Backing store owned by this activity and shared by reference with mMemberAdapter; it must be
     * changed in place and never reassigned, or the adapter would keep showing the old array.
     */
    private JSONArray mMemberList;

    public static void show(Context context, String uid, String name) {
        Intent intent = new Intent();
        intent.setClass(context, NewMineSecondTeamActivity.class);
        intent.putExtra(KEY_USER_ID, uid);
        intent.putExtra(KEY_USERNAME, name);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_second_team_new;
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        mUserId = intent.getStringExtra(KEY_USER_ID);
        mUsername = intent.getStringExtra(KEY_USERNAME);
        mMemberList = new JSONArray();
        // The adapter is built before any view exists, so initView only has to attach it.
        mMemberAdapter = new TeamOrderListAdapter(this, mMemberList);
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);
        initToolbar();
        tvMyName = findViewById(R.id.tv_my_name);
        ivLevel = findViewById(R.id.iv_level);
        tvMyId = findViewById(R.id.tv_my_ID);
        tvLevel = findViewById(R.id.tv_my_member_level);
        tvMyCertified = findViewById(R.id.tv_my_Certified);
        imMyAvatar = findViewById(R.id.im_my_avatar);
        rvMemberList = findViewById(R.id.rv_memeber_list);
        rvMemberList.setLayoutManager(new LinearLayoutManager(NewMineSecondTeamActivity.this));
        rvMemberList.setAdapter(mMemberAdapter);

        getTeamList();

        findViewById(R.id.ll_my_QRCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineSecondTeamActivity.show(NewMineSecondTeamActivity.this, mUserId, mUsername);
            }
        });
    }

    /**
     * Handles both toolbar targets: back defers to onBackPressed, and the action text opens the QR
     * code screen.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:
                    QRCodeActivity.show(NewMineSecondTeamActivity.this);
                    break;
            }
        }
    };

    /**
     * Fills the header from a TeamUser; the star field holds a JSON string whose name entry drives
     * both the level label and its icon.
     */
    private void setUserInfo(TeamUser userInfo) {
        String certified = userInfo.getCertified();
        String avatar = userInfo.getAvatar();
        JSONObject jb = JSON.parseObject(userInfo.getStar());
        String name = jb.getString("name");
        String displayName = userInfo.getDisplayName();
        if (displayName == null) {
            displayName = "";
        }
        String code = "影响力: " + userInfo.getCode();
        // Certification is a string code: "0", "1" and "2" map to fixed labels, and every other
        // value, null included, falls through to the last label.
        if ("0".equals(certified)) {
            tvMyCertified.setText("未认证");
        } else if ("1".equals(certified)) {
            tvMyCertified.setText("已认证");
        } else if ("2".equals(certified)) {
            tvMyCertified.setText("审核中");
        } else {
            tvMyCertified.setText("被驳回");
        }
        GlideApp.with(this).load(avatar).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).dontAnimate().into(imMyAvatar);
        // The icon is chosen by testing the name in a fixed order, so the first matching character
        // wins. An empty name, or one matching none of the three characters, gets the generic
        // mine_vip icon.
        if (TextUtils.isEmpty(name)) {
            ivLevel.setImageDrawable(ContextCompat.getDrawable(NewMineSecondTeamActivity.this, R.drawable.mine_vip));
        } else if (name.contains("二")) {
            ivLevel.setImageDrawable(ContextCompat.getDrawable(NewMineSecondTeamActivity.this, R.drawable.ic_star2));
        } else if (name.contains("三")) {
            ivLevel.setImageDrawable(ContextCompat.getDrawable(NewMineSecondTeamActivity.this, R.drawable.ic_star3));
        } else if (name.contains("五")) {
            ivLevel.setImageDrawable(ContextCompat.getDrawable(NewMineSecondTeamActivity.this, R.drawable.ic_star5));
        } else {
            ivLevel.setImageDrawable(ContextCompat.getDrawable(NewMineSecondTeamActivity.this, R.drawable.mine_vip));
        }
        // A name containing that marker hides both the icon and the label, though the text is
        // still set below. Any other name makes both visible again, undoing an earlier hide.
        if (!TextUtils.isEmpty(name) && name.contains("未购买")) {
            ivLevel.setVisibility(View.INVISIBLE);
            tvLevel.setVisibility(View.INVISIBLE);
        } else {
            ivLevel.setVisibility(View.VISIBLE);
            tvLevel.setVisibility(View.VISIBLE);
        }
        tvLevel.setText(name);
        tvMyName.setText(displayName);
        tvMyId.setText(code);
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvInviteFriends = findViewById(R.id.tv_toolbar_action);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("影响力");
        tvInviteFriends.setText("邀请好友");
        tvInviteFriends.setVisibility(View.VISIBLE);
        tvInviteFriends.setOnClickListener(mClick);
    }

    /**
     * Shows a progress dialog that every exit path of the callback hides: the null-body return,
     * the normal end after the try, and onFailure.
     */
    private void getTeamList() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .searchTeamV3(token, mUserId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // The list is emptied before the body is checked, so each response
                            // replaces earlier rows instead of appending to them.
                            mMemberList.clear();
                            if (response.body() == null) {
                                hideProgress();
                                return;
                            }
                            // ResponseBody.string() consumes the stream, so the text is read and
                            // parsed once here, and only the data object is used afterwards.
                            JSONObject jb = JSONObject.parseObject(response.body().string());
                            JSONObject jbData = jb.getJSONObject("data");
                            if (jbData != null) {
                                JSONArray jbOrder = jbData.getJSONArray("order");
                                // A missing or empty order array leaves the list cleared and skips
                                // the adapter notification.
                                if (jbOrder != null && !jbOrder.isEmpty()) {
                                    mMemberList.addAll(jbOrder);
                                    mMemberAdapter.notifyDataSetChanged();
                                }
                            }
                            // The same data object that held order is mapped onto TeamUser by
                            // field name, so one response feeds both the list and the header.
                            TeamUser teamUser = jbData.toJavaObject(TeamUser.class);
                            setUserInfo(teamUser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ToastMaster.toast("网络请求失败");
                        hideProgress();
                    }
                });
    }
}
