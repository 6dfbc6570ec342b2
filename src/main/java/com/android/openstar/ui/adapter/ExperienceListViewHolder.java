package com.android.openstar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ExperienceCommentInfo;
import com.android.openstar.model.ExperienceInfo;
import com.android.openstar.model.ExperienceThumbInfo;
import com.android.openstar.model.PhotoInfo;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.ExperienceCommentListView;
import com.android.openstar.widget.ExperienceMultiImageView;
import com.android.openstar.widget.ExperiencePraiseListView;
import com.android.openstar.widget.customizeview.ExpandTextView;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;
import com.ccr.achenglibrary.photopicker.widget.CCRNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ExperienceListViewHolder extends RecyclerView.ViewHolder implements EasyPermissions.PermissionCallbacks {
    private final static int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;

    private Context mContext;
    private ExperienceMultiImageView multiImageView; // 显示图片视图
    private CCRNinePhotoLayout ninePhotoLayout;
    private RelativeLayout singleImageContainer;
    private View digLine;

    private TextView nameTv;
    private ExpandTextView contentTv;
    private TextView tv_address;
    private TextView timeTv;

    private TextView urlTipTv;
    private TextView deleteBtn; //删除按钮
    private ImageView snsBtn; // 评论按钮

    private ExperiencePraiseListView praiseListView;
    private TextView dayTv;
    private TextView monthTv;
    private LinearLayout digCommentBody;
    private ExperienceCommentListView commentList;

    private CCRNinePhotoLayout mCurrentClickNpl;
    private OnItemClick mItemClick;

    ExperienceListViewHolder(View itemView) {
        super(itemView);
        ViewStub stub = (ViewStub) itemView.findViewById(R.id.viewStub);
        stub.setLayoutResource(R.layout.ex_viewstub_imgbody);
        View inflate = stub.inflate();


        ExperienceMultiImageView try_multiImageView = (ExperienceMultiImageView) inflate.findViewById(R.id.multiImagView);
        if (try_multiImageView != null) {
            this.multiImageView = try_multiImageView;
        }
        // 发布用户名称
        nameTv = (TextView) itemView.findViewById(R.id.nameTv);
        digLine = (View)itemView.findViewById(R.id.lin_dig);

        tv_address=(TextView) itemView.findViewById(R.id.tv_address);

        // 经验贴文字内容
        contentTv = (ExpandTextView) itemView.findViewById(R.id.contentTv);
        urlTipTv = (TextView) itemView.findViewById(R.id.urlTipTv);
        timeTv = (TextView) itemView.findViewById(R.id.timeTv); // 时间
        deleteBtn = (TextView) itemView.findViewById(R.id.deleteBtn); // 删除按钮
        snsBtn = (ImageView) itemView.findViewById(R.id.snsBtn); // 评论按钮

        praiseListView = (ExperiencePraiseListView) itemView.findViewById(R.id.praiseListView_experience);
        dayTv = (TextView) itemView.findViewById(R.id.day_tv);
        monthTv = (TextView) itemView.findViewById(R.id.month_tv);

        digCommentBody = (LinearLayout)itemView.findViewById(R.id.digCommentBody);
        commentList = (ExperienceCommentListView)itemView.findViewById(R.id.comment_list);

        // 九宫格图片控件 9 images
        ninePhotoLayout = (CCRNinePhotoLayout) itemView.findViewById(R.id.moment_photos);
        singleImageContainer = (RelativeLayout)itemView.findViewById(R.id.singleImageContainer);
    }

    void setItemClick(OnItemClick clickListener) {
        mItemClick = clickListener;
    }

    public void setData(Context context, final int position, final ExperienceInfo info) {
        mContext = context ;

        final String currentUserId = PrefUtils.getMemberId();
        final String experienceId = info.getId();
        String name = currentUserId.equals(info.getMember_id()) ? "" : info.getMember().getDisplayName();
        final String content = info.getContent();
        boolean isEmptyContent = TextUtils.isEmpty(content);
        String strTime = info.getCreate_time();
        String month = strTime.substring(5, 7) + "月" ;
        String ymdDay = strTime.substring(8, 10);
        String friendDay = DateTimeUtils.getFriendlyDay(strTime);

        final List<ExperienceThumbInfo> favortDatas = info.getThumbs();
        boolean isEmptyPraise = favortDatas == null || favortDatas.size() <= 0;

        final List<ExperienceCommentInfo> commentsDatas = info.getComments();
        boolean isEmptyComment = commentsDatas == null || commentsDatas.size() <= 0;
        List<PhotoInfo> photos = info.getPhotos();
        boolean isMulImages = photos != null && photos.size() > 1;

        // 显示时间
        dayTv.setText(ymdDay);
        monthTv.setText(month);

        // 点赞信息可见性
        praiseListView.setDatas(favortDatas);
        praiseListView.setVisibility(isEmptyPraise ? View.GONE : View.VISIBLE);
        praiseListView.setOnItemClickListener(new ExperiencePraiseListView.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                mItemClick.doShowMember(favortDatas.get(position).getMember().getId());
            }
        });

        // 评论列表可见性
        commentList.setDatas(commentsDatas);
        commentList.setVisibility(isEmptyComment ? View.GONE : View.VISIBLE);
        commentList.setOnItemClickListener(new ExperienceCommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position2) {
                // 回复评论
                if (commentsDatas == null || mItemClick == null) return ;
                String replyId = commentsDatas.get(position2).getId();
                mItemClick.doComment(position, experienceId , replyId);
            }

            @Override
            public void onMemberItemClick(String memberId) {
                // 显示队员信息
                mItemClick.doShowMember(memberId);
            }
        });

        commentList.setOnItemDeleteClickListener(position1 -> {
            if (commentsDatas == null || mItemClick == null) return;
            String replyId = commentsDatas.get(position1).getId();
            mItemClick.doDeleteComment(position, position1, experienceId, replyId);
        });

        nameTv.setText(name);

        String uContent = StringUtils.utf8ToString(content);
        contentTv.setText(UrlUtils.formatUrlString(uContent));
        contentTv.setVisibility(isEmptyContent ? View.GONE : View.VISIBLE);

        digLine.setVisibility(isEmptyPraise || isEmptyComment ? View.GONE : View.VISIBLE);
        digCommentBody.setVisibility(!isEmptyPraise || !isEmptyComment ? View.VISIBLE : View.GONE);

        timeTv.setText(friendDay);

        urlTipTv.setVisibility(View.GONE);

        //地址
        if (info.getAddress() == null || "".equals(info.getAddress())) {
            tv_address.setVisibility(View.GONE);
        } else {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(info.getAddress());
        }

        ArrayList<String> photoData = new ArrayList<>();
        if (photos != null) {
            for (PhotoInfo photoInfo : photos) {
                photoData.add(photoInfo.getUrl());
            }
        }

        ninePhotoLayout.setData(photoData);
        if (photos != null && photos.size() == 1 && !TextUtils.isEmpty(photos.get(0).getVideo_url())) {
            ninePhotoLayout.imPlay.setVisibility(View.VISIBLE);
        } else {
            ninePhotoLayout.imPlay.setVisibility(View.GONE);
        }
        ninePhotoLayout.setDelegate((ninePhotoLayout, view, bmpPos, model, photoData1) -> {
            PhotoInfo photoInfo = photos.get(bmpPos);
            if (photoInfo.getVideo_url() != null && !TextUtils.isEmpty(photoInfo.getVideo_url())) {
                mItemClick.onClickVideo(photoInfo.getVideo_url(), photoInfo.getUrl());
            } else {
                mCurrentClickNpl = ninePhotoLayout;
                photoPreviewWrapper();
            }
        });

        // 删除经验贴
        deleteBtn.setTag(position);
        deleteBtn.setOnClickListener(mClick);

        snsBtn.setTag(position);
        snsBtn.setOnClickListener(mClick);


        float textUnit = (float)SPUtils.get(mContext,"字体大小调整",1f);
        dayTv.setTextSize(20 * textUnit);
        nameTv.setTextSize(17 * textUnit);
        urlTipTv.setTextSize(14 * textUnit);
        timeTv.setTextSize(14 * textUnit);
        monthTv.setTextSize(12 * textUnit);
        deleteBtn.setTextSize(12 * textUnit);
    }

    public void resetContentTv() {
        contentTv.getContentText().setEnabled(false);
        contentTv.getContentText().setEnabled(true);
    }

    private final View.OnClickListener mClick = view -> {
        if (mItemClick == null) return;
        int position = (int)view.getTag();
        int id = view.getId();
        if (id == R.id.deleteBtn) {
            mItemClick.doDelete(position);
        } else if (id == R.id.snsBtn) {
            mItemClick.doLikeOrComment(view, position);
        }
    } ;

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        File baseDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            mContext.startActivity(CCRPhotoPreviewActivity.newIntent(mContext, baseDir, mCurrentClickNpl.getCurrentClickItem(),true,false,false));
            ((Activity)mContext).overridePendingTransition(R.anim.a5,0);
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            mContext.startActivity(CCRPhotoPreviewActivity.newIntent(mContext, baseDir, mCurrentClickNpl.getData(),mCurrentClickNpl.getCurrentClickItemPosition(),true,false,false));
            ((Activity)mContext).overridePendingTransition(R.anim.a5,0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(mContext,"您拒绝了「图片预览」所需要的相关权限!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    public interface OnItemClick {
        void doDelete(int position);
        void doLikeOrComment(View view, int position);
        void doComment(int position , String replyId , String replyUserId);

        void doShowMember(String memberId);
        void doDeleteComment(int position, int commentPos, String replyId, String replyUserId);
        void onClickVideo(String videoUrl, String picUrl);
    }
}
