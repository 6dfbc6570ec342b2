package com.android.openstar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.ui.activity.experience.ChamberPasswordActivity;
import com.android.openstar.ui.activity.experience.ChamberPublicTimeActivity;
import com.android.openstar.ui.activity.experience.ExperienceNewMessageActivity;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.widget.imageloader.RoundImageView;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExperienceHeaderViewHolder extends RecyclerView.ViewHolder{

    private RoundImageView iconIv;
    private TextView nameTv;
    private TextView intoChamberTv, newMessage ;
    private TextView tvTime;
    private LinearLayout llTime;
    private String mRealname;
    private String mAvatarUrl;
    private boolean mHaveExperience;
    private int mMessageCount;
    private ChamberInfo mChamberInfo;

    ExperienceHeaderViewHolder(View itemView) {
        super(itemView);
        iconIv = itemView.findViewById(R.id.me_icon);
        nameTv = itemView.findViewById(R.id.user_name_tv);
        intoChamberTv = itemView.findViewById(R.id.tv_into_chamber);
        newMessage = itemView.findViewById(R.id.tv_experience_message);
        tvTime = itemView.findViewById(R.id.chamber_opentime);
        llTime = itemView.findViewById(R.id.ll_chamber_opentime);
    }

    void setUserInfo(String avatar, String realname) {
        mAvatarUrl = avatar;
        mRealname = realname;
    }

    void setChamberInfo(ChamberInfo chamberInfo) {
        mChamberInfo = chamberInfo;
    }

    void setMessageInfo(int count, boolean isExist) {
        mMessageCount = count;
        mHaveExperience = isExist;
    }

    public void setData(final Context context) {
        GlideApp.with(context).load(mAvatarUrl).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).dontAnimate().into(iconIv);
        nameTv.setText(mRealname);
        if (mChamberInfo != null) {
            String publicTime = mChamberInfo.getPublic_date();
            if (!TextUtils.isEmpty(publicTime)) {
                Date eDate = DateTimeUtils.StringToDateIgnoreTime(publicTime);
                String dayCN = DateTimeUtils.getCnDate(eDate);
                tvTime.setText(dayCN);
                llTime.setVisibility(View.VISIBLE);
            } else {
                llTime.setVisibility(View.INVISIBLE);
                intoChamberTv.setText("进入密室");
            }
        }

        intoChamberTv.setOnClickListener(view -> {
            if (mChamberInfo == null || mChamberInfo.isFirstIn()) {
                // 初级密码阶段
                ChamberPublicTimeActivity.show((Activity) context, false,
                        PrefUtils.getMemberId(), "",null);
            } else {
                ChamberPasswordActivity.show((Activity)context, mRealname, PrefUtils.getMemberId(), PrefUtils.getMemberId());
            }
        });

        if (mHaveExperience) {
            String messageStr = "新评论" + "(" + mMessageCount + ")";
            newMessage.setText(messageStr);
            newMessage.setVisibility(mMessageCount > 0 ? View.VISIBLE : View.GONE);
            newMessage.setOnClickListener(view -> ExperienceNewMessageActivity.show(context));
        }

        iconIv.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(mAvatarUrl)) {
                File baseDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
                List<String> photos = new ArrayList<>();
                Activity activity = (Activity)context;
                activity.startActivity(CCRPhotoPreviewActivity.newIntent(context, baseDir, mAvatarUrl, true,false,false));
                activity.overridePendingTransition(R.anim.a5, 0);
            }
        });
    }
}
