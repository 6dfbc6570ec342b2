/*
 * Shows a list of FamilyInfo entries in a RecyclerView, each row with a name, a birthday text and
 * a round avatar loaded through GlideApp. onCreateViewHolder inflates the row layout, and
 * MyViewHolder looks up its views once per holder. onBindViewHolder fills those views for a
 * position and stores that position as the row's tag. One shared click listener reads the tag back
 * and passes the position to the IOnListClickListener set through setListClick. setShowSetting
 * decides whether the settings icon appears, but it affects only rows bound after the call.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.utils.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FamilyListAdapter extends RecyclerView.Adapter<FamilyListAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<FamilyInfo> mDatas;
    private Context mContext;
    private IOnListClickListener mListClick;
    private boolean mShowSetting = true;

    /**
     * Shared by every row; the position comes from the tag written in onBindViewHolder, and clicks
     * are ignored while no listener is set.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int tag = (int) view.getTag();
                mListClick.onItemClick(tag);
            }
        }
    };

    /**
     * The list is stored by reference, so later changes the caller makes to it appear once the
     * adapter is notified.
     */
    public FamilyListAdapter(Context context, List<FamilyInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_family_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FamilyInfo familyInfo = mDatas.get(position);
        String realname = familyInfo.getRealname();
        String birthday = familyInfo.getBirthday();
        String avatar = familyInfo.getAvatar();

        holder.tvName.setText(realname);
        holder.tvDate.setText(birthday);
        // The same drawable stands in both while the avatar loads and when the load fails, and
        // dontAnimate turns off the transition into the circular view.
        GlideApp.with(mContext).load(avatar)
                .placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv)
                .dontAnimate()
                .centerCrop()
                .into(holder.ivAvatar);

        // Set on every bind so a recycled row follows the current flag; GONE also removes the
        // icon's space from the row.
        holder.ivSetting.setVisibility(mShowSetting ? View.VISIBLE : View.GONE);
        // The tag is rewritten on each bind because holders move between positions, and a stale
        // tag would report the wrong position to the listener.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener click) {
        this.mListClick = click;
    }

    public void setShowSetting(boolean isShow){
        this.mShowSetting = isShow;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvDate;
        private ImageView ivSetting;

        public MyViewHolder(View view) {
            super(view);

            ivAvatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            ivSetting = (ImageView) view.findViewById(R.id.iv_setting);
        }
    }
}
