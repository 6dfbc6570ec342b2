/*
 * Shows a purchasable star item and who it will be bought for, then hands off to payment. The
 * launcher passes a star id and an open star id as extras. getStarInfo fetches the item on an IO
 * thread, fills the views on the main thread, and only then wires the buy and edit clicks. The
 * edit icon opens MineBuyForCodeXActivity for a result, and a returned id replaces the buy-for
 * target and triggers a member lookup that reveals the member row. Buying opens
 * MineBuyForPayActivity with the loaded item and current target, and closes this page.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.StarInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MineBuyForActivity extends BaseActivity {

    private static final String KEY_STARS_ID = "key_stars_id";
    private static final String KEY_OPEN_STAR_ID = "key_open_star_id";

    /**
     * Tags the edit request so onActivityResult handles only the id picker's reply.
     */
    private static final int REQUEST_CODE_STAR_NUMBER = 100;

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvContent;
    private TextView tvBuyFor;
    private TextView tvToBuy;
    private ImageView ivEdit;
    private View rlMember;
    private TextView tvMemberName;
    private ImageView ivMemberAvatar;

    /**
     * Both come from the launching intent; mOpenStarId can later be replaced by the id picked on
     * the edit screen.
     */
    private String mStarsId;
    private String mOpenStarId;
    /**
     * Null until getStarInfo succeeds; the pay step reads it.
     */
    private StarInfo mStarInfo;

    @Override
    protected void initData() {
        super.initData();
        mStarsId = getIntent().getStringExtra(KEY_STARS_ID);
        mOpenStarId = getIntent().getStringExtra(KEY_OPEN_STAR_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
        tvContent = findViewById(R.id.tv_content);
        tvBuyFor = findViewById(R.id.tv_buy_for);
        ivEdit = findViewById(R.id.iv_edit);
        tvToBuy = findViewById(R.id.tv_to_buy);
        rlMember = findViewById(R.id.rl_member);
        tvMemberName = findViewById(R.id.tv_member_name);
        ivMemberAvatar = findViewById(R.id.im_member_avatar);

        getStarInfo();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
    }

    private void getStarInfo() {
        // The matching hideProgress runs in both the success and the error callback, so the dialog
        // closes either way.
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService().getStarInfo(accessToken, mStarsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<StarInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<StarInfo> result) {
                        mStarInfo = result.getData();
                        String name = mStarInfo.getName();
                        String content = mStarInfo.getIntro() + "\n" + mStarInfo.getDetail() + "\n" + mStarInfo.getAnnexation() + "\n" + mStarInfo.getBasic();
                        // For example, with open star id X the label reads "为 X 购买".
                        String buyFor = "为 " + mOpenStarId + " 购买";
                        // The edit icon is shown only when the target id equals the open star id
                        // stored in preferences, so the target can be changed only in that case.
                        boolean isOpenStar = PrefUtils.getOpenStarId().equals(mOpenStarId);

                        Glide.with(MineBuyForActivity.this).load(mStarInfo.getCover_url()).into(ivIcon);
                        tvTitle.setText(name);
                        tvName.setText(name);
                        tvContent.setText(content);
                        tvBuyFor.setText(buyFor);
                        ivEdit.setVisibility(isOpenStar ? View.VISIBLE : View.GONE);

                        // The buy and edit clicks are wired only here, after mStarInfo is set, so
                        // after a failed load those views do nothing when tapped and the pay step
                        // never gets an unloaded item from this path.
                        tvToBuy.setOnClickListener(mClick);
                        ivEdit.setOnClickListener(mClick);

                        hideProgress();
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        ToastMaster.toast(e);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a cancelled picker or another request code leaves the target
        // unchanged.
        if (RESULT_OK == resultCode && REQUEST_CODE_STAR_NUMBER == requestCode) {
            if (data != null) {
                String openStarId = data.getStringExtra("return_open_star_id");
                // An empty or absent id is ignored, keeping the current target and member row.
                if (!TextUtils.isEmpty(openStarId)) {
                    mOpenStarId = openStarId;
                    
                    // Refresh the label at once, before the member lookup answers.
                    String buyFor = "为 " + mOpenStarId + " 购买";
                    tvBuyFor.setText(buyFor);

                    // 查询成员
                    String accessToken = PrefUtils.getAccessToken();
                    ServiceClient.getService().findMemberByCode(accessToken, mOpenStarId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<ServiceResult<FamilyInfo>>() {
                                @Override
                                public void onSuccess(ServiceResult<FamilyInfo> result) {
                                    FamilyInfo data = result.getData();
                                    // The member row becomes visible only after a successful
                                    // lookup; on error it keeps its previous visibility and the
                                    // toast shows the message.
                                    rlMember.setVisibility(View.VISIBLE);
                                    tvMemberName.setText(data.getDisplayName());
                                    Glide.with(MineBuyForActivity.this).load(data.getAvatar()).into(ivMemberAvatar);
                                    hideProgress();
                                }

                                @Override
                                public void onError(String e) {
                                    super.onError(e);
                                    ToastMaster.toast(e);
                                    hideProgress();
                                }
                            });
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_buy_for;
    }

    /**
     * Entry point: starsId selects the item to load and openStarId is the initial buy-for target.
     */
    public static void show(Activity activity, String starsId, String openStarId) {
        Intent intent = new Intent();
        intent.setClass(activity, MineBuyForActivity.class);
        intent.putExtra(KEY_STARS_ID, starsId);
        intent.putExtra(KEY_OPEN_STAR_ID, openStarId);
        activity.startActivity(intent);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.iv_edit:
                    // Passes the loaded item name, which getStarInfo put into tvName, to the id
                    // picker along with the request code.
                    String appellation = tvName.getText().toString();
                    MineBuyForCodeXActivity.show(MineBuyForActivity.this, REQUEST_CODE_STAR_NUMBER, appellation);
                    break;
                case R.id.tv_to_buy:
                    MineBuyForPayActivity.show(MineBuyForActivity.this, mStarInfo, mOpenStarId);
                    // Finishes this page after starting payment, so it is removed from the back
                    // stack.
                    finish();
                    break;
            }
        }
    };
}
