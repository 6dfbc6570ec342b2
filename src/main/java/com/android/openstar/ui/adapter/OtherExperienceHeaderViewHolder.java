/*
 * Fills the header of another member's profile list: avatar, name, ID, sex, age, location,
 * intimacy and blood-relation values, and the chamber area. The package-private setters only store
 * values, and setData then reads them all. They must therefore be set before setData, and a later
 * change shows only after setData runs again. Taps open other screens keyed by mFamilyId or the
 * user's ids. Several handlers cast the context to Activity, so setData needs an Activity context.
 */
package com.android.openstar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.UserInfo;
import com.android.openstar.ui.activity.experience.ChamberPasswordActivity;
import com.android.openstar.ui.activity.experience.ChamberPublicTimeActivity;
import com.android.openstar.ui.activity.openstar.ChatMessageActivity;
import com.android.openstar.ui.activity.openstar.OthersBloodRelationshipActivity;
import com.android.openstar.ui.activity.openstar.OthersDataActivity;
import com.android.openstar.ui.activity.openstar.OtherstIntimacyAcitivy;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.imageloader.RoundImageView;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class OtherExperienceHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView tvName;
    private TextView tvId;
    private TextView tvAge;
    private TextView tvAddress;
    private TextView tvCohesion;
    private TextView tvBlood;
    private TextView tvOpenTime;
    //密室公开时间

    private ImageView ivSex;
    private RoundImageView rivIcon;

    private LinearLayout llYear;
    private LinearLayout llChohesion;
    private LinearLayout llStrain;
    private TextView tvMoreData;
    private TextView tvEnterChamber;
    private UserInfo mUserInfo;
    private String mConsanguinityValue;
    private String mIntimacyValue;
    private ChamberInfo mChamberInfo;
    private String mFamilyId;
    private LinearLayout llChat;

    OtherExperienceHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.name_and_relationship);
        tvId = itemView.findViewById(R.id.tv_othersid);
        tvAge = itemView.findViewById(R.id.tv_othersage);
        tvAddress = itemView.findViewById(R.id.tv_location);
        tvCohesion = itemView.findViewById(R.id.tv_cohesion_persent);
        tvBlood = itemView.findViewById(R.id.tv_strain_persent);
        tvOpenTime = itemView.findViewById(R.id.chamber_opentime);
        ivSex = itemView.findViewById(R.id.iv_othersex);
        rivIcon = itemView.findViewById(R.id.me_icon);
        llYear = itemView.findViewById(R.id.ll_chamber_opentime);
        llChohesion = itemView.findViewById(R.id.ll_cohesion);
        llStrain = itemView.findViewById(R.id.ll_strain);
        tvMoreData = itemView.findViewById(R.id.more_data);
        tvEnterChamber = itemView.findViewById(R.id.tv_others_chamber);
        llChat = itemView.findViewById(R.id.ll_chat);
    }

    void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    void setFamilyId(String mFamilyId) {
        this.mFamilyId = mFamilyId;
    }

    void setConsanguinityValue(String mConsanguinityValue) {
        this.mConsanguinityValue = mConsanguinityValue;
    }

    void setintimacyValue(String mIntimacyValue) {
        this.mIntimacyValue = mIntimacyValue;
    }

    void setChamberInfo(ChamberInfo mChamberInfo) {
        this.mChamberInfo = mChamberInfo;
    }

    /**
     * Built for every holder from the external storage root; it is only passed to the photo
     * preview as its download directory.
     */
    File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/kaixin/开星");
    private File mTempFile;

    public void setData(Context context) {
        // Wired before the null check, so the more-data link works even without user info.
        tvMoreData.setOnClickListener(v -> OthersDataActivity.show(context, mFamilyId));
        // Hidden first so a reused holder does not keep the chat entry of an earlier user. It is
        // shown again only when the user's id equals its owner.
        llChat.setVisibility(View.GONE);

        if (mUserInfo != null) {
            String showUrl = mUserInfo.getAvatar();
            String id = "ID:" + mUserInfo.getCode();
            String owner = "";
            if (!TextUtils.isEmpty(mUserInfo.getRealname())) {
                owner = mUserInfo.getRealname();
            }
            owner = mUserInfo.getRelationship();
            String name = mUserInfo.getDisplayName();
            boolean isSex = "1".equals(mUserInfo.getSex());
            // When the parser returns null, the placeholder label stays. Otherwise the age is the
            // number of years between now and the birth date, as computed by DateTimeUtils.
            Date birth = DateTimeUtils.StringToDateIgnoreTime(mUserInfo.getBirthday());
            String age = "保密";
            if (birth != null) {
                age = String.valueOf(DateTimeUtils.getNumberOfYear(new Date(), birth));
            }
            String province = mUserInfo.getProvince();
            String city = mUserInfo.getCity();
            String area = mUserInfo.getArea();
            String location = "保密";
            // Only province is checked; city and area are joined as they are, so province A, city
            // B and area C show as A-B-C.
            if (!TextUtils.isEmpty(province)) {
                location = province + "-" + city + "-" + area;
            }
            String tag = mUserInfo.getOwner();
            GlideApp.with(context).load(showUrl).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).dontAnimate().into(rivIcon);
            tvId.setText(id);
            tvName.setText(name);
            ivSex.setBackgroundResource(isSex ? R.drawable.sexboy : R.drawable.sexgilr);
            tvAge.setText(age);
            tvAddress.setText(location);
            llChohesion.setOnClickListener(v -> OtherstIntimacyAcitivy.show(context, mFamilyId));
            llStrain.setOnClickListener(v -> OthersBloodRelationshipActivity.show(context, mFamilyId));
            rivIcon.setOnClickListener(v -> {
                // An empty avatar url opens nothing. Otherwise the preview gets downloadDir and
                // the url, and the Activity cast applies the a5 enter animation.
                if (TextUtils.isEmpty(showUrl)) {
                    return;
                }
                ArrayList<String> imageList = new ArrayList<>();
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, showUrl, true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            });
            if (mUserInfo.getId().equals(mUserInfo.getOwner())) {
                llChat.setVisibility(View.VISIBLE);
                llChat.setOnClickListener(v -> {
                    ChatMessageActivity.show(context, mUserInfo.getId());
                });
            }
        }
        if (mChamberInfo != null) {
            //处理各种情况进入密室的UI
            String time = mChamberInfo.getPublic_date();
            boolean isPublic = mChamberInfo.isIs_public();
            String showTime = "";
            // The open time has three cases. A public chamber shows empty text and hides llYear. A
            // private one with a date shows it in Chinese form via getCnDate. A private one with
            // no date shows a fixed date string; for example, is_public false with an empty
            // public_date gives that fixed string, with llYear visible.
            if (!TextUtils.isEmpty(time)) {
                Date date = DateTimeUtils.StringToDateIgnoreTime(time);
                if (!isPublic) {
                    showTime = DateTimeUtils.getCnDate(date);
                }
            } else if (!isPublic) {
                showTime = "2100年12月30日";
            }
            tvOpenTime.setText(showTime);
            llYear.setVisibility(isPublic ? View.GONE : View.VISIBLE);

            // This reads mUserInfo without the earlier null check, so user info must be set
            // whenever chamber info is. The enter button shows only when has_star is "1" and the
            // logged-in member id from PrefUtils equals the user's owner.
            boolean isOwner = "1".equals(mUserInfo.getHas_star()) && PrefUtils.getMemberId().equals(mUserInfo.getOwner());
            tvEnterChamber.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            if (isOwner) {
                // llYear's parent must be a RelativeLayout for this cast. The margin values are
                // raw pixels, and both branches set one because holders are reused.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llYear.getLayoutParams();
                params.topMargin = 10;
                llYear.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llYear.getLayoutParams();
                params.topMargin = 36;
                llYear.setLayoutParams(params);
            }

            tvEnterChamber.setText("进入密室");
            tvEnterChamber.setOnClickListener(v -> {
                String otherName = "";
                if (mUserInfo != null) {
                    otherName = mUserInfo.getRealname();
                }
                // mChamberInfo is read again at tap time, so a later setChamberInfo changes where
                // the tap goes. A first entry opens the public time screen and returns; any other
                // entry goes to the password screen with the real name.
                if (mChamberInfo == null || mChamberInfo.isFirstIn()) {
                    //第一次进入，进入设置时间
                    ChamberPublicTimeActivity.show((Activity) context, false, mFamilyId, mUserInfo.getOwner(), null);
                    return;
                }
                ChamberPasswordActivity.show((Activity) context, otherName, mFamilyId, mUserInfo.getOwner());
            });
        }
        // Set outside both null checks, on every setData call, from whatever strings the setters
        // stored.
        tvBlood.setText(mConsanguinityValue);
        tvCohesion.setText(mIntimacyValue);
    }
}
