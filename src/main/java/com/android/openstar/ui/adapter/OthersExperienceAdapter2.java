/*
 * Displays another member's profile as a header row at position 0, followed by that member's
 * experience posts, in a RecyclerView. The header is built from the user info, chamber info,
 * consanguinity, intimacy and family id supplied through setters. The posts come from the
 * inherited `datas` field, reached through `getData().getData()`, and each adapter position above
 * the header maps to a post index by subtracting `HEADVIEW_SIZE`. Like, unlike, comment and reply
 * actions are passed to the optional `OthersExpPresenter`. When no presenter has been set, those
 * taps do nothing.
 */
package com.android.openstar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ActionItem;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ExperienceBean;
import com.android.openstar.model.ExperienceCommentConfig;
import com.android.openstar.model.UserInfo;
import com.android.openstar.mvp.presenter.OthersExpPresenter;
import com.android.openstar.ui.activity.experience.ChamberActivity;
import com.android.openstar.ui.activity.openstar.ImagePagerActivity;
import com.android.openstar.ui.activity.openstar.OthersBloodRelationshipActivity;
import com.android.openstar.ui.activity.openstar.OthersDataActivity;
import com.android.openstar.ui.activity.openstar.OtherstIntimacyAcitivy;
import com.android.openstar.ui.activity.viewholder.ExperienceImageViewHolder;
import com.android.openstar.ui.activity.viewholder.ExperienceViewHolder;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.customizeview.ExperienceCommentListView;
import com.android.openstar.widget.customizeview.ExperienceMultiImageView;
import com.android.openstar.widget.customizeview.SnsPopupWindow;
import com.android.openstar.widget.imageloader.RoundImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

public class OthersExperienceAdapter2 extends BaseExperienceAdapter<ExperienceBean,RecyclerView.ViewHolder> {

  /**
   * View type returned by getItemViewType for position 0; onCreateViewHolder inflates the header
   * layout for it.
   */
  private static final int TYPE_HEAD = 0;
  /**
   * View type for every position after the header; these rows are bound as posts.
   */
  private static final int TYPE_OTHER = 1;
  private Context context;
  private OthersExpPresenter presenter;
  /**
   * Number of rows placed before the posts. getItemCount adds it to the post count, and
   * onBindViewHolder subtracts it to turn an adapter position into a post index.
   */
  public static final int HEADVIEW_SIZE = 1;
  /**
   * Static, so all adapter instances share it. It is set to 1 just before a reply to someone
   * else's comment is opened, and nothing in this adapter resets it.
   */
  public static int OTHERS_REPLY_TYPE;
  private UserInfo mUserInfo;
  private ChamberInfo mChamberInfo;
  private String mConsanguinityValue;
  private String mIntimacyValue;
  private String mFamilyId;


  /**
   * Optional. While it is null, like, comment and reply taps are ignored because every handler
   * checks for null first.
   */
  public void setCirclePresenter(OthersExpPresenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Later code casts this context to Activity when the avatar is tapped, so an Activity should be
   * passed here.
   */
  public OthersExperienceAdapter2(Context context) {
    this.context = context;
  }


  /**
   * Rebinds every row, so the header picks up the new user data at once.
   */
  public void setUserInfo(UserInfo userInfo) {
    this.mUserInfo = userInfo;
    notifyDataSetChanged();
  }

  public void setChamberInfo(ChamberInfo chamberInfo) {
    this.mChamberInfo = chamberInfo;
    notifyDataSetChanged();
  }

  public void setConsanguinityInfo(String consangunity) {
    this.mConsanguinityValue = consangunity;
    notifyDataSetChanged();
  }

  /**
   * Unlike the setters above, this does not call notifyDataSetChanged; the new value appears only
   * on the next bind of the header.
   */
  public void setIntimacyValue(String intimacyValue) {
    this.mIntimacyValue = intimacyValue;
  }

  /**
   * The click listeners read this field when the click happens, so a new id takes effect on the
   * next tap without a rebind.
   */
  public void setFamilyId(String mFamilyId) {
    this.mFamilyId = mFamilyId;
  }


  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Posts get an ExperienceImageViewHolder, which onBindViewHolder later casts to
    // ExperienceViewHolder and, for photos, to ExperienceImageViewHolder.
    if (viewType == TYPE_HEAD) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_others_experience, parent, false);
      holder = new HeaderViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ohter_experience, parent, false);
      holder = new ExperienceImageViewHolder(view);
    }
    return holder;
  }

  //数据
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    int viewType = getItemViewType(position);
    // Stays false when no chamber info has been set; in that case the chamber views are left as
    // they are.
    boolean visible = false;
    if (viewType == TYPE_HEAD) {
      HeaderViewHolder mHeaderViewHolder = (HeaderViewHolder) holder;
      mHeaderViewHolder.tvMoreData.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          OthersDataActivity.show(context,mFamilyId);
        }
      });
      // Empty defaults keep `owner` defined for the chamber click handler below even when no user
      // info has been set.
      String avatar = "";
      String id = "";
      String name = "";
      String sex = "";
      String age = "";
      String location = "";
      String owner ="";
      String format = "";
      if(mUserInfo != null){
         avatar = mUserInfo.getAvatar();
         id = "ID:"+mUserInfo.getCode();
         // A missing real name becomes an empty string, so an unknown name with relationship "R"
         // shows just "(R)".
         name = TextUtils.isEmpty(mUserInfo.getRealname())?"":mUserInfo.getRealname();
        String relationship =  mUserInfo.getRelationship();
         relationship = TextUtils.isEmpty(relationship)?"":"("+relationship+")";
        name = name+relationship;
         sex = mUserInfo.getSex();
         // Only the string "1" selects the boy icon; any other value, including null, selects the
         // other icon.
         boolean isMan = "1".equals(sex);
        // A birthday that cannot be parsed gives null and shows the secret label; otherwise the
        // age is the number of whole years between now and the birthday.
        Date date = DateTimeUtils.StringToDateIgnoreTime(mUserInfo.getBirthday());
        if(date == null){
          age = "保密";
        }else {
          age = String.valueOf(DateTimeUtils.getNumberOfYear(new Date(),date));
        }
        String province = mUserInfo.getProvince();
        String city = mUserInfo.getCity();
        String area = mUserInfo.getArea();
        // Only the province is checked, so a province "P" with city "C" and area "A" shows
        // "P-C-A", while an empty province hides the whole location behind the secret label.
        if(!TextUtils.isEmpty(province)){
          location = province+"-"+city+"-"+area;
        }else {
          location = "保密";
        }
         owner = mUserInfo.getOwner();
        // The same drawable is used as placeholder and as error image, so an empty or broken
        // avatar URL still shows an icon.
        GlideApp.with(context)
            .load(avatar)
            .placeholder(R.drawable.tagcloudiv)
            .error(R.drawable.tagcloudiv)
            .dontAnimate()
            .into(mHeaderViewHolder.rivIcon);
        mHeaderViewHolder.tvId.setText(id);
        mHeaderViewHolder.tvName.setText(name);
        mHeaderViewHolder.ivSex.setBackgroundResource(isMan?R.drawable.sexboy:R.drawable.sexgilr);
        mHeaderViewHolder.tvAge.setText(age);
        mHeaderViewHolder.tvAddress.setText(location);


        mHeaderViewHolder.llChohesion.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            OtherstIntimacyAcitivy.show(context,mFamilyId);
          }
        });

        mHeaderViewHolder.llStrain.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            OthersBloodRelationshipActivity.show(context,mFamilyId);
          }
        });

        // The anonymous listener needs an effectively final copy of the local avatar string.
        final String finalAvatar = avatar;
        mHeaderViewHolder.rivIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Tapping the avatar opens a preview only when a URL exists; the single-item list
              // has no delete button.
              if(!TextUtils.isEmpty(finalAvatar)){
                  ArrayList<String> photos = new ArrayList<>();
                  photos.add(finalAvatar);
                  PhotoPreview.builder()
                      .setPhotos(photos)
                      .setShowDeleteButton(false)
                      .start((Activity) context);

              }

          }
        });


        }

      // A public chamber hides the open-date row and shows the enter button. A private chamber
      // shows its open date in Chinese form, or a fixed far-off date when none is set. For a
      // public chamber `format` stays empty.
      if(mChamberInfo != null){
        String open_time = mChamberInfo.getPublic_date();
        visible = mChamberInfo.isIs_public();
        if(!TextUtils.isEmpty(open_time)){
          Date date = DateTimeUtils.StringToDateIgnoreTime(open_time);
          if(!visible) {
            format = DateTimeUtils.getCnDate(date);
          }
        }else {
          if(!visible){
            format ="2100年12月30日";
          }
        }
        mHeaderViewHolder.tvOpenTime.setText(format);
        mHeaderViewHolder.llYear.setVisibility(visible?View.GONE:View.VISIBLE);
        mHeaderViewHolder.tvEnterChamber.setVisibility(visible?View.VISIBLE:View.GONE);
        mHeaderViewHolder.tvEnterChamber.setText("进入密室");
        // Captures the owner from this bind; it stays empty if the user info was null at bind
        // time.
        final String finalOwner = owner;
        mHeaderViewHolder.tvEnterChamber.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The real name is read when the tap happens, so it reflects the current user info
            // rather than the one seen at bind time.
            String realname = mUserInfo != null?mUserInfo.getRealname():"";
            ChamberActivity.show(context,mFamilyId,realname, finalOwner);
          }
        });
      }

      mHeaderViewHolder.tvBlood.setText(mConsanguinityValue);
      mHeaderViewHolder.tvCohesion.setText(mIntimacyValue);

    }
    else {
      // Converts the adapter position to a post index, e.g. adapter position 3 becomes post index
      // 2.
      final int circlePosition = position - HEADVIEW_SIZE;
      final ExperienceViewHolder viewHolder = (ExperienceViewHolder) holder;
      final ExperienceBean.DataBeanX.DataBean  dataBean = datas.getData().getData().get(circlePosition);
      dataBean.getId();
      String name = dataBean.getMember().getRealname();
      final String content = dataBean.getContent();
      String create_time = dataBean.getCreate_time();
      // Expects create_time to start with a "yyyy-MM-dd" pattern: characters 8–9 are the day,
      // shown as they are, and characters 5–6 are the month, parsed to drop the leading zero, so
      // "03" becomes "3月". The string must have at least 10 characters.
      String day =  create_time.substring(8,10);
      viewHolder.dayTv.setText(day);
      String meth = create_time.substring(5,7);
      int monthInt = Integer.parseInt(meth);
      meth = monthInt+"月";
      viewHolder.monthTv.setText(meth);

      List<ExperienceBean.DataBeanX.DataBean.Thumbs>  praiseDatas = dataBean.getThumbs();
      final List<ExperienceBean.DataBeanX.DataBean.CommentsBean> commentsDatas = dataBean.getComments();
      // Becomes true when the logged-in member's id is among the thumbs of this post; it picks the
      // like or unlike entry of the popup below.
      boolean hasfavort = false;
      if (praiseDatas != null && praiseDatas.size() > 0) {
        viewHolder.praiseListView.setDatas(praiseDatas);
        viewHolder.praiseListView.setVisibility(View.VISIBLE);
        for (ExperienceBean.DataBeanX.DataBean.Thumbs zanItem : praiseDatas) {
          String id = zanItem.getMember_id();
          if (id.equals(PrefUtils.getMemberId())) {
            hasfavort = true;
          }
        }
      } else {
        viewHolder.praiseListView.setVisibility(View.GONE);
      }

      if (commentsDatas != null && commentsDatas.size() > 0) {
        viewHolder.commentList.setDatas(commentsDatas);
        viewHolder.commentList.setVisibility(View.VISIBLE);
        // Tapping a comment opens a reply editor only when the comment was written by someone
        // other than the logged-in member. The config carries both the post index and the comment
        // index.
        viewHolder.commentList.setOnItemClickListener(new ExperienceCommentListView.OnItemClickListener() {
          @Override
          public void onItemClick(int commentPosition) {
            ExperienceBean.DataBeanX.DataBean.CommentsBean cDatas = commentsDatas.get(commentPosition);
            String id = cDatas.getMember().getId();
            if(!PrefUtils.getMemberId().equals(id)){
              if(presenter != null){
                OTHERS_REPLY_TYPE = 1;
                ExperienceCommentConfig config = new ExperienceCommentConfig();
                config.circlePosition = circlePosition;
                config.commentPosition = commentPosition;
                config.commentType = ExperienceCommentConfig.Type.REPLY;
                config.replyUser = dataBean;
                presenter.showEditTextBody(config);
              }
            }
          }
        });
      } else {
        viewHolder.commentList.setVisibility(View.GONE);
      }



      viewHolder.nameTv.setText(name);
      if(!TextUtils.isEmpty(content)){
        viewHolder.contentTv.setText(UrlUtils.formatUrlString(content));
      }
      viewHolder.contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

      // The divider appears only when the post has both thumbs and comments, while the surrounding
      // body appears when it has either one.
      viewHolder.digLine.setVisibility(praiseDatas != null && praiseDatas.size() > 0 && commentsDatas != null && commentsDatas.size() > 0 ? View.VISIBLE : View.GONE);
      viewHolder.digCommentBody.setVisibility((praiseDatas != null && praiseDatas.size() > 0) || (commentsDatas != null && commentsDatas.size() > 0) ? View.VISIBLE : View.GONE);

      final SnsPopupWindow snsPopupWindow = (SnsPopupWindow) viewHolder.snsPopupWindow;
     final String favorId = dataBean.getMember_id();
      // 动态设置赞和取消赞
      if (hasfavort) {
        // The value 1 marks the action as "already liked"; PopupItemClickListener compares
        // mDrawable with 1 and with R.drawable.digz to choose between deleteFavort and addFavort.
        snsPopupWindow.getmActionItems().get(0).mDrawable = 1;
      } else {
        snsPopupWindow.getmActionItems().get(0).mDrawable = R.drawable.digz;
      }
      String time = DateTimeUtils.getFriendlyDay(create_time);
      viewHolder.timeTv.setText(time);
      // Refreshes the popup after its first action item changes, so it shows the current like
      // state.
      snsPopupWindow.update();
      // A new listener is set on every bind, so it always holds this row's current post index and
      // data.
      snsPopupWindow.setmItemClickListener(new PopupItemClickListener(circlePosition,datas,favorId));
      viewHolder.snsBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          snsPopupWindow.showPopupWindow(v);
        }
      });
      viewHolder.urlTipTv.setVisibility(View.GONE);

      // Every post holder comes from onCreateViewHolder as an ExperienceImageViewHolder, so this
      // branch runs for each post; it hides the image grid when the post has no photos.
      if (viewHolder instanceof ExperienceImageViewHolder) {
        final List<ExperienceBean.DataBeanX.DataBean.PhotosBean> photos = dataBean.getPhotos();
        if (photos != null && photos.size() > 0) {
          final ExperienceImageViewHolder imageHolder = (ExperienceImageViewHolder) viewHolder;
          imageHolder.multiImageView.setVisibility(View.VISIBLE);
          imageHolder.multiImageView.setList(photos);
          imageHolder.multiImageView.setOnItemClickListener(new ExperienceMultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
              // 点击图片进行大图浏览
              ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
              List<String> photoUrls = new ArrayList<>();
              for (ExperienceBean.DataBeanX.DataBean.PhotosBean photosBean : photos) {
                photoUrls.add(photosBean.getUrl());
              }
              ImagePagerActivity.startImagePagerActivity(context, photoUrls, position, imageSize);
            }
          });
        } else {
          ((ExperienceImageViewHolder) viewHolder).multiImageView.setVisibility(View.GONE);
        }
      }

    }
  }

  /**
   * Header plus posts. If any link in the datas chain is null, the result is 0, so the header is
   * not shown either.
   */
  @Override public int getItemCount() {
    int size = 0;
    try {
        size = datas.getData().getData().size() + HEADVIEW_SIZE;
    }catch (NullPointerException e){
      return 0;
    }
    return size;
  }

  @Override
  public int getItemViewType(int position) {
    // Only the first position is the header; the header layout is used nowhere else.
    if (position == 0) { return TYPE_HEAD; }
    return TYPE_OTHER;
  }

  /**
   * Handles the like and comment entries of one post's popup. It holds that post's index and the
   * whole data object, so the post is looked up again at tap time.
   */
  private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
    private ExperienceBean mCircleItem;
    private int mCirclePosition;
    private String mFavorId;
    /**
     * Time of the last like tap that was accepted, used to ignore rapid repeats.
     */
    private long mLasttime = 0;

    PopupItemClickListener(int mCirclePosition, ExperienceBean mCircleItem,String favorId) {
      this.mFavorId = favorId;
      this.mCirclePosition = mCirclePosition;
      this.mCircleItem = mCircleItem;
    }

    @Override
    public void onItemClick(ActionItem actionitem, int position) {
      switch (position) {
        case 0:// 赞
          // Drops a like tap that comes less than 700 ms after the last accepted one, e.g. a
          // second tap 500 ms later returns at once. Only accepted taps update the timestamp.
          if (System.currentTimeMillis() - mLasttime < 700) {
            return;
          }
          mLasttime = System.currentTimeMillis();
          if (presenter != null) {
            // The drawable set during bind decides the action. An addFavort call also gets the
            // post index, while a deleteFavort call gets only the post id.
            if(actionitem.mDrawable == R.drawable.digz){
              presenter.addFavort(mCirclePosition, mCircleItem.getData().getData().get(mCirclePosition).getId());
            }else if(actionitem.mDrawable == 1) {
              presenter.deleteFavort(mCircleItem.getData().getData().get(mCirclePosition).getId());
            }
          }
          break;
        // Opens a new public comment on the post; unlike a reply, no comment index is set.
        case 1:// 评论
          if (presenter != null) {
            ExperienceCommentConfig config = new ExperienceCommentConfig();
            config.circlePosition = mCirclePosition;
            config.commentType = ExperienceCommentConfig.Type.PUBLIC;
            config.replyUser = mCircleItem.getData().getData().get(mCirclePosition);
            presenter.showEditTextBody(config);
          }
          break;
      }
    }
  }


  /**
   * Holds the header's views, looked up once by id when the header row is created.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder{
    private TextView tvName,tvId,tvAge,tvAddress,tvCohesion,tvBlood,tvOpenTime;
    private ImageView ivSex;
    private RoundImageView rivIcon;
    private LinearLayout llYear,llChohesion,llStrain,llChat;
    private TextView tvMoreData,tvEnterChamber;

    HeaderViewHolder(View itemView) {
      super(itemView);
      this.tvName =  itemView.findViewById(R.id.name_and_relationship);
      this.tvId =  itemView.findViewById(R.id.tv_othersid);
      this.tvAge =  itemView.findViewById(R.id.tv_othersage);
      this.tvAddress =  itemView.findViewById(R.id.tv_location);
      this.tvCohesion =  itemView.findViewById(R.id.tv_cohesion_persent);
      this.tvBlood =  itemView.findViewById(R.id.tv_strain_persent);
      this.tvOpenTime =  itemView.findViewById(R.id.chamber_opentime);
      this.ivSex =  itemView.findViewById(R.id.iv_othersex);
      this.rivIcon =  itemView.findViewById(R.id.me_icon);
      this.llYear =  itemView.findViewById(R.id.ll_chamber_opentime);
      this.llChohesion =  itemView.findViewById(R.id.ll_cohesion);
      this.llStrain =  itemView.findViewById(R.id.ll_strain);

      this.tvMoreData =  itemView.findViewById(R.id.more_data);
      this.tvEnterChamber =  itemView.findViewById(R.id.tv_others_chamber);
      this.llChat =  itemView.findViewById(R.id.ll_chat);

    }
  }

}
