/*
 * Binds a feed of posts held in a CircleBean (the list at datas.getData().getData()) into a
 * RecyclerView, one row per post, showing author, text, address, time, likes, comments and a photo
 * grid. Row actions go two ways: like, unlike, new comment, reply and post deletion go to the
 * AttentionPresenter given through setCirclePresenter, while comment deletion and video taps go to
 * the OnItemClick callback. The static attentionREPLY_TYPE records whether the last editor request
 * was a new comment (0) or a reply (1). Photo taps open a preview activity only when storage-write
 * permission is already held through EasyPermissions; otherwise permission is requested, and a
 * denial shows a toast. setDatas must supply data before rows are bound, and getItemCount reports
 * 0 while any level of that data is null.
 */
package com.android.openstar.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ActionItem;
import com.android.openstar.model.CircleBean;
import com.android.openstar.model.CommentConfig;
import com.android.openstar.mvp.presenter.AttentionPresenter;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.activity.viewholder.CircleViewHolder;
import com.android.openstar.ui.activity.viewholder.ImageViewHolder;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.customizeview.CommentListView;
import com.android.openstar.widget.customizeview.PraiseListView;
import com.android.openstar.widget.customizeview.SnsPopupWindow;
import com.android.openstar.widget.imageloader.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;
import com.ccr.achenglibrary.photopicker.widget.CCRNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that results forwarded to onRequestPermissionsResult come back
 * to this adapter's grant and deny handlers.
 */
public class AttentionListAdapter extends BaseRecycleViewAdapter<CircleBean, RecyclerView.ViewHolder> implements EasyPermissions.PermissionCallbacks {
    private Context context;
    private OnItemClick itemClick;
    /**
     * Identifies the photo-preview permission request, so onPermissionsDenied toasts only for it.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 0x0001;
    /**
     * The photo grid tapped last; the grid delegate sets it just before photoPreviewWrapper reads
     * its items and clicked position.
     */
    public CCRNinePhotoLayout mCurrentClickNpl;
    /**
     * Static, so one value is shared by every adapter instance; it is set to 1 in the comment-row
     * reply handler and to 0 in the popup comment handler, each time just before showEditTextBody.
     */
    public static int attentionREPLY_TYPE = 0;//0：发表评论；1：回复评论；

    /**
     * While null, every presenter-bound action (like, comment, reply, delete post) is silently
     * skipped.
     */
    private AttentionPresenter presenter;

    public void setCirclePresenter(AttentionPresenter presenter) {
        this.presenter = presenter;
    }

    public AttentionListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_circle_item, parent, false);

        // onBindViewHolder casts this holder to CircleViewHolder, so the cast depends on
        // ImageViewHolder being of that type.
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);

        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String name = "";

        final CircleViewHolder circleHolder = (CircleViewHolder) holder;

        // The row position indexes the same inner list whose size getItemCount reports.
        final CircleBean.DataBeanX.DataBean dataBean = datas.getData().getData().get(position);
        final String circleId = dataBean.getId();

        String headImg = "";
        CircleBean.DataBeanX.DataBean.MemberBean member = dataBean.getMember();
        if (member != null) {
            name = member.getDisplayName();
            headImg = member.getAvatar();
        }
        String content = dataBean.getContent();

        content = StringUtils.utf8ToString(content);

        String create_time = dataBean.getCreate_time();

        final List<CircleBean.DataBeanX.DataBean.Thumbs> favortDatas = dataBean.getThumbs();

        final List<CircleBean.DataBeanX.DataBean.CommentsBean> commentsDatas = dataBean.getComments();

        // Becomes true when any thumb's member id equals the current member id from PrefUtils; it
        // later picks the like or unlike state of the popup.
        boolean hasFavort = false;

        if (favortDatas != null && favortDatas.size() > 0) {
            circleHolder.praiseListView.setDatas(favortDatas);
            circleHolder.praiseListView.setVisibility(View.VISIBLE);
            circleHolder.praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                @Override
                public void onClick(int position) {

                    // Here position is the index of the tapped liker in favortDatas, not the row
                    // position.
                    OthersExperienceActivity.show(context, favortDatas.get(position).getMember().getId());
                }
            });

            for (CircleBean.DataBeanX.DataBean.Thumbs favortItem : favortDatas) {
                if (favortItem.getMember_id().equals(PrefUtils.getMemberId())) {
                    hasFavort = true;
                }
            }

        } else {
            circleHolder.praiseListView.setVisibility(View.GONE);
        }

        if (commentsDatas != null && commentsDatas.size() > 0) {
            circleHolder.commentList.setDatas(commentsDatas);
            circleHolder.commentList.setVisibility(View.VISIBLE);
            circleHolder.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                @Override
                public void onItemClick(int commentPosition) {
                    CircleBean.DataBeanX.DataBean.CommentsBean commentItem = commentsDatas.get(commentPosition);
                    // Tapping your own comment does nothing; tapping someone else's opens the
                    // editor in reply mode.
                    if (!PrefUtils.getMemberId().equals(commentItem.getMember_id())) {
                        //reply user
                        if (presenter != null) {
                            CommentConfig commentConfig = new CommentConfig();
                            attentionREPLY_TYPE = 1;
                            commentConfig.circlePosition = position;
                            commentConfig.commentPosition = commentPosition;
                            commentConfig.commentType = CommentConfig.Type.REPLY;
                            // replyUser receives the whole post bean, while the target comment is
                            // identified by commentPosition.
                            commentConfig.replyUser = dataBean;
                            presenter.showEditTextBody(commentConfig);
                        }

                    }
                }

                @Override
                public void onMemberItemClick(String memberId) {

                    OthersExperienceActivity.show(context, memberId);
                }
            });
            circleHolder.commentList.setDeleteClickListener(new CommentListView.OnItemDeleteClickListener() {

                @Override
                public void doDeleteClick(int commentPosition) {
                    CircleBean.DataBeanX.DataBean.CommentsBean commentItem = commentsDatas.get(commentPosition);
                    // Requires setOnItemClick to have been called before a delete tap; the row
                    // index, comment index and comment id go to the callback.
                    itemClick.doDeleteComment(position, commentPosition, commentItem.getId());
                }
            });
        } else {
            circleHolder.commentList.setVisibility(View.GONE);
        }
        // Avatars are cached on disk, cropped to a circle, and use the same default drawable while
        // loading and on error.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.tagcloudiv)
                .placeholder(R.drawable.tagcloudiv)
                .transform(new GlideCircleTransform());
        // A null or empty avatar URL sets the default drawable directly, which also replaces any
        // image left in a recycled holder.
        if (headImg != null && !headImg.equals("")) {
            Glide.with(context).load(headImg).apply(options).into(circleHolder.headIv);
        } else {
            circleHolder.headIv.setImageResource(R.drawable.tagcloudiv);
        }

        circleHolder.nameTv.setText(name);

        // A null or empty address hides the address view; otherwise it is shown with the text.
        if (dataBean.getAddress() == null || "".equals(dataBean.getAddress())) {
            circleHolder.tv_address.setVisibility(View.GONE);
        } else {
            circleHolder.tv_address.setVisibility(View.VISIBLE);
            circleHolder.tv_address.setText(dataBean.getAddress());
        }

        if (!TextUtils.isEmpty(content)) {
            circleHolder.contentTv.setText(UrlUtils.formatUrlString(content));
        }

        // Hiding empty content matters because recycled rows keep the previous post's text when
        // the set above is skipped.
        circleHolder.contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        // The delete button is shown only on the current member's own posts, though the click
        // listener is attached on every row.
        if (PrefUtils.getMemberId().equals(dataBean.getMember_id())) {
            circleHolder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            circleHolder.deleteBtn.setVisibility(View.GONE);
        }
        circleHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.deleteCircle(circleId);
                }
            }
        });
        // The divider appears only when a post has both likes and comments; the body holds either,
        // so it shows when at least one exists.
        circleHolder.digLine.setVisibility(favortDatas != null && favortDatas.size() > 0 && commentsDatas != null && commentsDatas.size() > 0 ? View.VISIBLE : View.GONE);
        circleHolder.digCommentBody.setVisibility((favortDatas != null && favortDatas.size() > 0) || (commentsDatas != null && commentsDatas.size() > 0) ? View.VISIBLE : View.GONE);
        final SnsPopupWindow snsPopupWindow = circleHolder.snsPopupWindow;
        String member_id = dataBean.getMember_id();
        // Action item 0's mDrawable doubles as like state: 1 means already liked, so the popup
        // handler unlikes, while R.drawable.digz means not liked, so it likes.
        if (hasFavort) { //have favort
            snsPopupWindow.getmActionItems().get(0).mDrawable = 1;
        } else {
            snsPopupWindow.getmActionItems().get(0).mDrawable = R.drawable.digz;
        }
        final String time = DateTimeUtils.getFriendlyDay(create_time);
        circleHolder.timeTv.setText(time);
        // update runs after the item-0 state is set.
        snsPopupWindow.update();
        // A fresh listener per bind captures this row's position and the post list, so popup
        // actions target the row shown.
        snsPopupWindow.setmItemClickListener(new PopupItemClickListener(position, datas, member_id));
        circleHolder.snsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snsPopupWindow.showPopupWindow(v);
            }
        });

        // The URL tip view is hidden on every row.
        circleHolder.urlTipTv.setVisibility(View.GONE);

        circleHolder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no member, a tap on the avatar is ignored.
                if (member != null) {
                    OthersExperienceActivity.show(context, member.getId());
                }
            }
        });
        //9图片展示
        List<CircleBean.DataBeanX.DataBean.PhotosBean> photo = dataBean.getPhotos();
        ArrayList<String> urls = new ArrayList<>();
        // URLs are collected in getPhotos order, so a grid index also indexes dataBean.getPhotos()
        // in the delegate.
        for (CircleBean.DataBeanX.DataBean.PhotosBean photoitem : photo
        ) {
            urls.add(photoitem.getUrl());
        }


        if (urls.size() > 0) {

                circleHolder.ninePhotoLayout.setVisibility(View.VISIBLE);
                // The play overlay shows only when there is exactly one item and that first photo
                // carries a video URL.
                if (urls.size() == 1 && !TextUtils.isEmpty(photo.get(0).getVideo_url())) {
                    circleHolder.ninePhotoLayout.imPlay.setVisibility(View.VISIBLE);
                } else {
                    circleHolder.ninePhotoLayout.imPlay.setVisibility(View.GONE);
                }

            circleHolder.ninePhotoLayout.setVisibility(View.VISIBLE);
            circleHolder.ninePhotoLayout.setData(urls);
            // position1 is the tapped grid index; a photo with a video URL goes to the callback
            // with the video and cover URL, any other opens the preview.
            circleHolder.ninePhotoLayout.setDelegate((ninePhotoLayout, view, position1, model, models) -> {
                CircleBean.DataBeanX.DataBean.PhotosBean photosBean= dataBean.getPhotos().get(position1);
                if (photosBean.getVideo_url() != null && !TextUtils.isEmpty(photosBean.getVideo_url())) {
                    //点击播放
                    itemClick.onClickVideo(photosBean.getVideo_url(), photosBean.getUrl());
                } else {
                    //点击放大
                    mCurrentClickNpl = ninePhotoLayout;
                    photoPreviewWrapper();
                }
            });

        } else {
            circleHolder.ninePhotoLayout.setVisibility(View.GONE);
        }


        // Font scale from SPUtils, defaulting to 1.0; e.g. 1.2 gives name 17 × 1.2 = 20.4 and time
        // 12 × 1.2 = 14.4.
        float zoom = (float) SPUtils.get(context, "字体大小调整", 1.0f);

        circleHolder.nameTv.setTextSize((float) (zoom * 17.000));
        circleHolder.deleteBtn.setTextSize((float) (zoom * 12.000));
        circleHolder.timeTv.setTextSize((float) (zoom * 12.000));
        circleHolder.urlTipTv.setTextSize((float) (zoom * 14.000));

    }

    @Override
    public int getItemCount() {
        // A null datas or null nested level throws NullPointerException here and is reported as an
        // empty list.
        try {
            return datas.getData().getData().size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Handles popup actions for one row: item 0 toggles the like, item 1 opens a new-comment
     * editor.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        //位置
        private int mCirclePosition;
        private CircleBean mCircleItem;
        private String mFavorId;
        /**
         * Per listener instance, and a new listener is made on every bind, so rebinding resets the
         * throttle.
         */
        private long mLasttime = 0;

        PopupItemClickListener(int circlePosition, CircleBean circleItem, String favortId) {
            this.mFavorId = favortId;
            this.mCirclePosition = circlePosition;
            this.mCircleItem = circleItem;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0: //点赞
                    // 屏蔽重复点赞
                    if ((System.currentTimeMillis() - mLasttime) < 700) {
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    if (presenter != null) {
                        // Adding a like sends the row position and post id; removing one sends
                        // only the post id.
                        if (actionitem.mDrawable == R.drawable.digz) {
                            presenter.addFavort(mCirclePosition, mCircleItem.getData().getData().get(mCirclePosition).getId());
                        } else
                            if (actionitem.mDrawable == 1) {
                            presenter.deleteFavort(mCircleItem.getData().getData().get(mCirclePosition).getId());
                        }
                    }

                    break;
                case 1://发表评论
                    if (presenter != null) {
                        // A new top-level comment is PUBLIC type and sets no commentPosition,
                        // unlike the reply path.
                        CommentConfig commentConfig = new CommentConfig();
                        commentConfig.circlePosition = mCirclePosition;
                        commentConfig.commentType = CommentConfig.Type.PUBLIC;
                        commentConfig.replyUser = mCircleItem.getData().getData().get(mCirclePosition);
                        attentionREPLY_TYPE = 0;
                        presenter.showEditTextBody(commentConfig);
                    }
                    break;
            }
        }
    }

    /**
     * Host callbacks for taps that this adapter does not route to the presenter.
     */
    public interface OnItemClick {
        void onClickVideo(String videoUrl, String vidioImg);

        void doDeleteComment(int circlePosition, int commentPosition, String resId);
    }

    /**
     * Opens the preview for mCurrentClickNpl, and does nothing if no grid has been tapped.
     */
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // Directory under external storage handed to the preview activity as its download
        // location.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(context, perms)) {
            // One item previews only the clicked item; more than one passes the full list with the
            // clicked index; zero opens nothing. context must be an Activity for the transition
            // cast.
            if (mCurrentClickNpl.getItemCount() == 1) {
                // 预览单张图片
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem(), true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            } else if (mCurrentClickNpl.getItemCount() > 1) {
                // 预览多张图片
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition(), true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            }
        } else {
            // The host must forward its permission result to onRequestPermissionsResult here;
            // onPermissionsGranted has an empty body, so the preview opens on a later tap.
            EasyPermissions.requestPermissions((Activity) context, "图片预览需要以下权限:\n\n1.访问设备上的照片", REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(context, "您拒绝了「图片预览」所需要的相关权限!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this adapter.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
