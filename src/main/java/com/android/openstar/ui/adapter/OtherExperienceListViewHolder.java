/*
 * Binds one post record to a RecyclerView row: a day/month header, a like list, an address, a
 * comment list, the text, and a photo grid whose play icon marks a single video. Taps on likes,
 * comments, the delete and action buttons, and grid items that carry a video URL are passed to the
 * OnItemClick callback set through setItemClick. Other grid taps open the photo preview activity
 * through photoPreviewWrapper. setData stores the Context and must run before any preview, and a
 * grid tap stores mCurrentClickNpl just before photoPreviewWrapper reads it.
 */
package com.android.openstar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ExperienceCommentInfo;
import com.android.openstar.model.ExperienceInfo;
import com.android.openstar.model.ExperienceThumbInfo;
import com.android.openstar.model.PhotoInfo;
import com.android.openstar.utils.DateTimeUtils;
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

/**
 * Implements the EasyPermissions callbacks so permission results passed to
 * onRequestPermissionsResult come back here; only the denied branch does anything.
 */
public class OtherExperienceListViewHolder extends RecyclerView.ViewHolder
        implements EasyPermissions.PermissionCallbacks {

    /**
     * Set on every setData call; photoPreviewWrapper casts it to Activity for the transition, so
     * it must be an Activity context when a photo is tapped.
     */
    private Context mContext;

    private ExperienceMultiImageView multiImageView;
    private TextView tv_address;
    private TextView nameTv;
    private View digLine;
    private ExpandTextView contentTv;
    private TextView urlTipTv;
    private TextView timeTv;
    private TextView deleteBtn;
    private TextView dayTv;
    private TextView monthTv;
    private CCRNinePhotoLayout ninePhotoLayout;
    private LinearLayout digCommentBody;
    private ImageView snsBtn;
    private ExperiencePraiseListView praiseListView;

    private ExperienceCommentListView commentList;

    /**
     * May stay null until setItemClick is called; the comment listeners and mClick check for null
     * before using it.
     */
    private OnItemClick mItemClick;

    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;
    /**
     * The grid tapped last, written in the grid delegate just before photoPreviewWrapper reads it.
     */
    private CCRNinePhotoLayout mCurrentClickNpl;

    /**
     * mCanEdit only decides whether the delete button is shown for the lifetime of this holder;
     * rebinding through setData does not change it.
     */
    OtherExperienceListViewHolder(View itemView, boolean mCanEdit) {
        super(itemView);
        // A ViewStub can be inflated only once, so the image body is inflated here, since the
        // constructor runs once per holder, rather than in setData, which runs on every rebind.
        ViewStub viewStub = itemView.findViewById(R.id.viewStub);
        viewStub.setLayoutResource(R.layout.ex_viewstub_imgbody);
        View imgView = viewStub.inflate();
        ExperienceMultiImageView multiImagView = imgView.findViewById(R.id.multiImagView);
        if (multiImagView != null) {
            this.multiImageView = multiImagView;
        }

        tv_address = itemView.findViewById(R.id.tv_address);
        nameTv = itemView.findViewById(R.id.nameTv);
        digLine = itemView.findViewById(R.id.lin_dig);
        contentTv = itemView.findViewById(R.id.contentTv);
        urlTipTv = itemView.findViewById(R.id.urlTipTv);
        timeTv = itemView.findViewById(R.id.timeTv);
        deleteBtn = itemView.findViewById(R.id.deleteBtn);
        if (!mCanEdit) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
        snsBtn = itemView.findViewById(R.id.snsBtn);
        praiseListView = itemView.findViewById(R.id.praiseListView_experience);
        dayTv = itemView.findViewById(R.id.day_tv);
        monthTv = itemView.findViewById(R.id.month_tv);
        digCommentBody = itemView.findViewById(R.id.digCommentBody);
        commentList = itemView.findViewById(R.id.comment_list);

        ninePhotoLayout = itemView.findViewById(R.id.moment_photos);
    }

    void setItemClick(OnItemClick mItemClick) {
        this.mItemClick = mItemClick;
    }

    /**
     * Rebuilds every listener on each bind so the closures capture this item's position, id,
     * comment list and photo list; views are shown or hidden explicitly because a recycled holder
     * keeps the state of its previous item.
     */
    public void setData(Context context, final int position, final ExperienceInfo data) {

        this.mContext = context;
        final String experienceId = data.getId();
        data.getMember().getDisplayName();
        String content = StringUtils.utf8ToString(data.getContent());

        boolean hasContent = false;
        if (!TextUtils.isEmpty(content)) {
            hasContent = true;
        }

        // The creation time is read by fixed offsets, so a string shaped like yyyy-MM-dd... gives
        // the month from characters 5–6, kept with its leading zero, e.g. "03" + "月", and the day
        // from characters 8–9; a string shorter than 10 characters throws
        // StringIndexOutOfBoundsException.
        String curTimeStr = data.getCreate_time();
        String curMonthTimeStr = curTimeStr.substring(5, 7) + "月";
        String curDayTimeStr = DateTimeUtils.getFriendlyDay(curTimeStr);

        boolean hasToolbar = false;

        final List<ExperienceThumbInfo> favortDatas = data.getThumbs();
        int favortCount = 0;
        if (favortDatas != null && favortDatas.size() > 0) {
            favortCount = favortDatas.size();
            hasToolbar = true;
        }
        final List<ExperienceCommentInfo> commentsDatas = data.getComments();

        int commentCount = 0;

        if (commentsDatas != null) {
            commentCount = commentsDatas.size();
        }
        if (commentCount > 0) {
            hasToolbar = true;
        }
        final List<PhotoInfo> photos = data.getPhotos();
        boolean hasPhoto =false;
        if(photos!= null){
            if(photos.size()>0){
                hasPhoto=true;
            }
        }
        // 头
        dayTv.setText(curTimeStr.substring(8, 10));
        monthTv.setText(curMonthTimeStr);
        // 点赞
        praiseListView.setDatas(favortDatas);
        praiseListView.setVisibility(favortCount > 0 ? View.VISIBLE : View.GONE);
        // The listener's position parameter is the index inside the like list, not the row
        // position, and selects the liker whose member id is passed on.
        praiseListView.setOnItemClickListener(new ExperiencePraiseListView.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                mItemClick.doShowMember(favortDatas.get(position).getMember().getId());
            }
        });
        // 地址
        if (data.getAddress() == null || "".equals(data.getAddress())) {
            tv_address.setVisibility(View.GONE);
        } else {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(data.getAddress());
        }

        // 评论
        commentList.setDatas(commentsDatas);
        commentList.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);
        // A tap on a comment starts a reply: the tapped comment's id becomes toId, sent with the
        // row position and post id.
        commentList.setOnItemClickListener(new ExperienceCommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(int commentIndex) {
                if (commentsDatas != null && mItemClick != null) {
                    String toId =commentsDatas.get(commentIndex).getId();
                    mItemClick.doComment(position,experienceId,toId);
                }
            }

            @Override
            public void onMemberItemClick(String memberId) {
                mItemClick.doShowMember(memberId);
            }
        });

        // Passes both the row position and the index within the comment list so the receiver can
        // locate the comment in its own data as well as by id.
        commentList.setOnItemDeleteClickListener(
                index -> {
                    if (commentsDatas != null && mItemClick != null) {
                        String commentId = commentsDatas.get(index).getId();
                        mItemClick.doDeleteComment(position,index,experienceId,commentId);
                    }
                });

        // 文字部分
        nameTv.setText("");
        contentTv.setText(UrlUtils.formatUrlString(content));
        contentTv.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        
        // The divider appears only when likes and comments are both present, while the body
        // appears when either is; e.g. 2 likes and 0 comments shows the body without the divider.
        digLine.setVisibility(
                favortCount != 0 && commentCount != 0 ? View.VISIBLE : View.GONE);
        digCommentBody.setVisibility((favortCount != 0 || commentCount != 0) ? View.VISIBLE : View.GONE);

        timeTv.setText(curDayTimeStr);

        urlTipTv.setVisibility(View.GONE);

        //九宫格部分
        final List<String> croppedImageList = new ArrayList<String>();

        if(photos != null){
            for ( PhotoInfo photo:photos) {
                croppedImageList.add(photo.getUrl());
            }
        }

        ninePhotoLayout.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        // The play icon shows only when there is exactly one photo and it has a non-empty video
        // URL; a video among several photos gets no icon.
        if(photos != null && photos.size()==1){
            if(!TextUtils.isEmpty(photos.get(0).getVideo_url())){
                ninePhotoLayout.imPlay.setVisibility(View.VISIBLE);
            }else{
                ninePhotoLayout.imPlay.setVisibility(View.GONE);
            }
        }else{
            ninePhotoLayout.imPlay.setVisibility(View.GONE);
        }
        // The grid data and delegate are only set when there is at least one URL; otherwise the
        // grid was hidden above.
        if (croppedImageList.size() > 0) {
            ninePhotoLayout.setData(croppedImageList);
            ninePhotoLayout.setDelegate(new CCRNinePhotoLayout.Delegate() {
                @Override
                public void onClickNinePhotoItem(CCRNinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
                    // position here is the index of the tapped grid cell; a cell with a video URL
                    // goes to onClickVideo with the video URL and the image URL, any other opens
                    // the image preview.
                    PhotoInfo info =photos.get(position);
                    if(info.getVideo_url()!=null&&!TextUtils.isEmpty(info.getVideo_url())){
                        mItemClick.onClickVideo(info.getVideo_url(),info.getUrl());
                    }else {
                        mCurrentClickNpl = ninePhotoLayout;
                        OtherExperienceListViewHolder.this.photoPreviewWrapper();
                    }
                }
            });
        }

        // The tags carry the row position for mClick, which unboxes them as Integer.
        deleteBtn.setTag(position);
        deleteBtn.setOnClickListener(mClick);
        snsBtn.setTag(position);
        snsBtn.setOnClickListener(mClick);
    }

    /**
     * Returns without action before any grid has been tapped; one item opens a single-image
     * preview, more than one opens a pager at the tapped position, and an empty grid opens
     * nothing. Preview downloads go to a folder under external storage.
     */
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            mContext.startActivity(CCRPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem(), true,false,false));
            ((Activity) mContext).overridePendingTransition(R.anim.a5, 0);
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            mContext.startActivity(CCRPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition(), true,false,false));
            ((Activity) mContext).overridePendingTransition(R.anim.a5, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Shows the toast only for the photo preview request code; any other denial is ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(mContext, "您拒绝了「图片预览」所需要的相关权限!", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Shared by the delete and action buttons, dispatching on the view id; any other view id does
     * nothing, and nothing happens while no callback is set.
     */
    private final View.OnClickListener mClick = v -> {
        if (mItemClick != null) {
            int position = (Integer) v.getTag();
            int id = v.getId();
            switch (id) {
                case R.id.deleteBtn:
                    mItemClick.doDelete(position);
                    break;
                case R.id.snsBtn:
                    mItemClick.doLikeOrComment(v, position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives every user action from the row; position is always the row position passed to
     * setData.
     */
    public interface OnItemClick {
        void doLikeOrComment(View view, int position);

        void doComment(final int position,final String ExperienceId, final String toId);

        void doDelete(int position);

        void doDeleteComment(int position,int commentIndex,String experienceId,String commentId);

        void doShowMember(String id);

        void  onClickVideo(String url,String shareurl);

    }

    /**
     * Hands the raw result to EasyPermissions with this holder as the callback target, which then
     * calls onPermissionsGranted or onPermissionsDenied above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, OtherExperienceListViewHolder.this);
    }
}
