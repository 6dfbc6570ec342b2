/*
 * Binds a list of moments (posts) into RecyclerView rows. Each row shows the author's avatar, name
 * and address, text with formatted links, a friendly time, a praise list, a comment list, a photo
 * grid and an action popup. Like, unlike, comment, reply and post deletion go to the
 * MomentsPresenter given through setCirclePresenter, and those actions are skipped while it is
 * null. Video taps and comment deletions go to the OnItemClick host, which must be set before
 * those taps. Profile and chat taps start activities directly.
 */
package com.android.openstar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import com.android.openstar.model.UserInfo;
import com.android.openstar.mvp.presenter.MomentsPresenter;
import com.android.openstar.ui.activity.openstar.ChatMessageActivity;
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
 * Rows come from the inherited datas field, whose getData().getData() list holds one DataBean per
 * row; the adapter position is the index into that list.
 */
public class MomentsListAdapter extends BaseRecycleViewAdapter<CircleBean,
        RecyclerView.ViewHolder> implements EasyPermissions.PermissionCallbacks {

    private Context context;
    private OnItemClick itemClick;

    private UserInfo currentUser;
    private MomentsPresenter presenter;
    /**
     * Set to 1 just before a reply to a comment opens the input, and to 0 before a public comment,
     * so other code can tell which kind opened it; being static, it is shared by every adapter
     * instance.
     */
    public static int attentionREPLY_TYPE = 0;  //0-1
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;
    /**
     * The photo grid whose image was last tapped; photoPreviewWrapper reads its data and clicked
     * item, and does nothing while this is null.
     */
    public CCRNinePhotoLayout mCurrentClickNpl;

    public void setCirclePresenter(MomentsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Actions the adapter hands to its host instead of to the presenter.
     */
    public interface OnItemClick {
        void onClickVideo(String url, String coverUrl);

        void doDeleteComment(int circlePosition, int commentPosition, String commentId);
    }

    public MomentsListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder, whatever the viewType.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_circle_item,
                parent, false);
        return new ImageViewHolder(item);
    }

    @Override //CircleViewHolder
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int circlePosition) {
        // This cast holds because onCreateViewHolder only ever returns ImageViewHolder.
        final CircleViewHolder circleHolder = (CircleViewHolder) holder;

        //指定位置item
        final CircleBean.DataBeanX.DataBean dataBean = datas.getData().getData().get(circlePosition);
        final String id = dataBean.getId();             //朋友圈id

        // With no member, name and avatar stay empty, so the default avatar drawable is used
        // below.
        final CircleBean.DataBeanX.DataBean.MemberBean member = dataBean.getMember();
        String name = "";
        String avatar = "";
        if (member != null) {
            name = member.getDisplayName();
            avatar = member.getAvatar();
        }

        String content = StringUtils.utf8ToString(dataBean.getContent());  //内容
        String create_time = dataBean.getCreate_time();                  //朋友圈发表时间

        final List<CircleBean.DataBeanX.DataBean.Thumbs> favortDatas = dataBean.getThumbs();      //点赞人信息
        final List<CircleBean.DataBeanX.DataBean.CommentsBean> commentsDatas = dataBean.getComments();   //评论内容

        int favrotSize = 0;
        boolean isPraised = false;
        // Besides filling the praise list, this decides isPraised: it becomes true when any
        // thumb's member id equals the stored member id.
        if (favortDatas != null && favortDatas.size() > 0) {
            //点赞人显示
            circleHolder.praiseListView.setDatas(favortDatas);
            circleHolder.praiseListView.setVisibility(View.VISIBLE);
            //点赞人监听
            circleHolder.praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                @Override
                public void onClick(int position) {  //跳到他人体验
                    // position indexes the favortDatas list captured for this bind.
                    OthersExperienceActivity.show(context, favortDatas.get(position).getMember().getId());
                }
            });
            favrotSize = favortDatas.size();
            for (CircleBean.DataBeanX.DataBean.Thumbs item : favortDatas)
                if (item.getMember_id().equals(PrefUtils.getMemberId())) //用户id
                    isPraised = true;
        } else {
            circleHolder.praiseListView.setVisibility(View.GONE);
        }

        int commentsSize = 0;
        if (commentsDatas != null && commentsDatas.size() > 0) {
            commentsSize = commentsDatas.size();
            //评论
            circleHolder.commentList.setDatas(commentsDatas);
            circleHolder.commentList.setVisibility(View.VISIBLE);
            //评论监听
            circleHolder.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                @Override
                public void onItemClick(int commentPosition) {
                    //评论
                    CircleBean.DataBeanX.DataBean.CommentsBean item = commentsDatas.get(commentPosition);
                    // Tapping one's own comment does nothing; another member's comment opens the
                    // input as a reply, carrying both the post and comment positions so the
                    // presenter knows the target.
                    if (!PrefUtils.getMemberId().equals(item.getMember_id())) {  //用户id
                        if (presenter != null) {
                            CommentConfig config = new CommentConfig();
                            attentionREPLY_TYPE = 1;
                            config.circlePosition = circlePosition;
                            config.commentPosition = commentPosition;
                            config.commentType = CommentConfig.Type.REPLY;
                            config.replyUser = dataBean;
                            presenter.showEditTextBody(config);
                        }
                    }
                }

                @Override
                public void onMemberItemClick(String memberId) {  //开星账号
                    //跳到他人体验
                    OthersExperienceActivity.show(context, memberId);
                }
            });

            // Deletion is forwarded to the host with the comment's id, so itemClick must be set by
            // then.
            circleHolder.commentList.setDeleteClickListener(new CommentListView.OnItemDeleteClickListener() {
                @Override
                public void doDeleteClick(int commentPosition) {
                    CircleBean.DataBeanX.DataBean.CommentsBean item = commentsDatas.get(commentPosition);
                    itemClick.doDeleteComment(circlePosition, commentPosition, item.getId());
                }
            });
        } else {
            circleHolder.commentList.setVisibility(View.GONE);
        }
        //显示圈的 头像
        RequestOptions avatarOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.tagcloudiv)
                .placeholder(R.drawable.tagcloudiv)
                .transform(new GlideCircleTransform());

        // An empty or null avatar shows the placeholder directly instead of loading through Glide.
        if (avatar != null && !avatar.equals("")) {
            Glide.with(context).load(avatar).apply(avatarOptions).into(circleHolder.headIv);
        } else {
            circleHolder.headIv.setImageResource(R.drawable.tagcloudiv);
        }

        circleHolder.nameTv.setText(name);

        if (dataBean.getAddress() != null && !"".equals(dataBean.getAddress())) {
            circleHolder.tv_address.setVisibility(View.VISIBLE);
            circleHolder.tv_address.setText(dataBean.getAddress());
        } else {
            circleHolder.tv_address.setVisibility(View.GONE);
        }
        //格式化文本中的链接
        if (!TextUtils.isEmpty(content)) {
            // Text is set only when non-empty; otherwise the view is hidden on the next line, so
            // stale text from a recycled row is never seen.
            circleHolder.contentTv.setText(UrlUtils.formatUrlString(content));
        }
        circleHolder.contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        //点击删除 删除动态
        if (PrefUtils.getMemberId().equals(dataBean.getMember_id())) { //用户id
            circleHolder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            circleHolder.deleteBtn.setVisibility(View.GONE);
        }
        circleHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.deleteCircle(id);
                }
            }
        });

        //点赞或评论的分割线 线
        circleHolder.digLine.setVisibility(favrotSize > 0 && commentsSize > 0 ? View.VISIBLE : View.GONE);
        //评论数量等于0和点赞数量都等于0时候点赞和评论的背景不显示，否则显示
        circleHolder.digCommentBody.setVisibility((favrotSize <= 0 && commentsSize <= 0) ? View.GONE : View.VISIBLE);

        final SnsPopupWindow snsPopupWindow = circleHolder.snsPopupWindow;

        final String member_id = dataBean.getMember_id();
        //判断是点赞还是取消赞
        if (isPraised) {
            snsPopupWindow.getmActionItems().get(0).mDrawable = 1;
        } else {
            snsPopupWindow.getmActionItems().get(0).mDrawable = R.drawable.digz;
        }

        // Reset to true on every bind because holders and their popups are recycled, then hidden
        // when the current user wrote the post.
        snsPopupWindow.setShowChat(true);
        if (currentUser != null && dataBean != null) {
            if (currentUser != null && currentUser.getId().equals(dataBean.getMember_id())) {
                snsPopupWindow.setShowChat(false);
            }
        }

        String s = DateTimeUtils.getFriendlyDay(create_time);
        circleHolder.timeTv.setText(s);
        snsPopupWindow.update();
        // A fresh listener each bind captures this row's position and the current datas, so popup
        // actions hit the right post.
        snsPopupWindow.setmItemClickListener(new PopupItemClickListener(circlePosition, datas, member_id));
        circleHolder.snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsPopupWindow.showPopupWindow(v);
            }
        });
        //隐藏
        circleHolder.urlTipTv.setVisibility(View.GONE);

        //点击头像时
        circleHolder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到他人体验
                if (member != null) {
                    OthersExperienceActivity.show(context, member.getId());
                }
            }
        });

        //收集照片集中的照片地址
        List<CircleBean.DataBeanX.DataBean.PhotosBean> photos = dataBean.getPhotos();
        ArrayList<String> photos_new = new ArrayList<>();
        for (CircleBean.DataBeanX.DataBean.PhotosBean bean : photos) {
            photos_new.add(bean.getUrl());
        }

        if (photos_new.size() > 0) {
            circleHolder.ninePhotoLayout.setVisibility(View.VISIBLE);

            // The play icon appears only for exactly one photo that carries a video URL.
            if (photos_new.size() == 1 && !TextUtils.isEmpty(photos.get(0).getVideo_url())) {
                circleHolder.ninePhotoLayout.imPlay.setVisibility(View.VISIBLE);
            } else {
                circleHolder.ninePhotoLayout.imPlay.setVisibility(View.GONE);
            }

            circleHolder.ninePhotoLayout.setVisibility(View.VISIBLE);
            circleHolder.ninePhotoLayout.setData(photos_new);

            //点击查看大图
            circleHolder.ninePhotoLayout.setDelegate((ninePhotoLayout, view, position, model, models) -> {

                CircleBean.DataBeanX.DataBean.PhotosBean photosBean = dataBean.getPhotos().get(position);

                //跳转到播放界面
                if (photosBean.getVideo_url() != null && !TextUtils.isEmpty(photosBean.getVideo_url())) {
                    itemClick.onClickVideo(photosBean.getVideo_url(), photosBean.getUrl());
                } else {
                    mCurrentClickNpl = ninePhotoLayout;
                    photoPreviewWrapper();
                }
            });
        } else {
            circleHolder.ninePhotoLayout.setVisibility(View.GONE);
        }

        /**
         * 根据设置进行调整
         */
        float scaled = (Float) SPUtils.get(context, "字体大小调整", 1.0f);
        circleHolder.nameTv.setTextSize(17.0f * scaled);
        circleHolder.deleteBtn.setTextSize(12.0f * scaled);
        circleHolder.timeTv.setTextSize(12.0f * scaled);
        circleHolder.urlTipTv.setTextSize(14.0f * scaled);
    }

    /**
     * One instance per bound row; it reads the post through datas and mCirclePosition at click
     * time.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        private int mCirclePosition;
        private long mLasttime = 0;
        private CircleBean mCircleItem;
        private String mFavorId;

        PopupItemClickListener(int circlePosition, CircleBean circleItem, String favorId) {
            this.mFavorId = favorId;
            this.mCirclePosition = circlePosition;
            this.mCircleItem = circleItem;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            // Popup positions are 0 for like or unlike, 1 for comment and 2 for chat.
            switch (position) {
                case 0: //点赞
                    // Taps within 700 ms of the previous one are ignored. For example, taps at
                    // 1000 and 1500 ms differ by 500, so the second is dropped. The timer belongs
                    // to this listener, so it restarts when the row is rebound.
                    if (System.currentTimeMillis() - mLasttime < 700) { //如果连续点两次，不做操作
                        return;
                    }

                    mLasttime = System.currentTimeMillis();

                    if (presenter != null) {
                        // The like state set in onBindViewHolder decides between adding and
                        // deleting the like for this post's id.
                        if (actionitem.mDrawable == R.drawable.digz) {
                            presenter.addFavort(mCirclePosition,
                                    mCircleItem.getData().getData().get(mCirclePosition).getId());
                        } else if (actionitem.mDrawable == 1) {
                            presenter.deleteFavort(mCircleItem.getData().getData().get(mCirclePosition).getId());
                        }
                    }
                    break;

                case 1: //评论
                    if (presenter != null) {
                        CommentConfig config = new CommentConfig();
                        config.circlePosition = mCirclePosition;
                        config.commentType = CommentConfig.Type.PUBLIC;
                        // A public comment targets the post itself rather than another comment, so
                        // no comment position is set.
                        config.replyUser = mCircleItem.getData().getData().get(mCirclePosition);
                        attentionREPLY_TYPE = 0;
                        presenter.showEditTextBody(config);
                    }
                    break;

                case 2: //聊天
                    ChatMessageActivity.show(context,
                            mCircleItem.getData().getData().get(mCirclePosition).getMember_id());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null anywhere along the data chain counts as an empty list and yields zero rows.
        try {
            return datas.getData().getData().size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * 预览图片
     */
    private void photoPreviewWrapper() {

        if (mCurrentClickNpl == null) {
            return;
        }

        // Directory under external storage that is handed to the preview activity.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // One image opens with just the clicked item; several pass the whole list and the
            // clicked index. Either way context must be an Activity for the transition cast.
            if (mCurrentClickNpl.getItemCount() == 1) {
                //预览单张图片
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem(), true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            } else if (mCurrentClickNpl.getItemCount() > 1) {
                //预览多张图片
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition(), true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            }
        } else {
            if (mCurrentClickNpl.getItemCount() == 1) {
                //预览单张图片
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem(), true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            } else if (mCurrentClickNpl.getItemCount() > 1) {
                //预览多张图片
                context.startActivity(CCRPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition(), true, false, false));
                ((Activity) context).overridePendingTransition(R.anim.a5, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands results to EasyPermissions, which calls back this adapter's granted or denied
        // methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A toast appears only when the denied request used the photo preview request code.
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(context, "您拒绝了「图片预览」所需要的相关权限!", Toast.LENGTH_SHORT).show();
        }
    }
}
