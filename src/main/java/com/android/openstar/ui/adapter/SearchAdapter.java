/*
 * Lists UserInfo entries as an avatar plus real name and opens a user's experience screen when a
 * row is tapped. onCreateViewHolder inflates a row, and SearchViewHolder caches its avatar and
 * name views. onBindViewHolder fills those views, loads the avatar through GlideApp with the same
 * drawable as placeholder and error image, and attaches a fresh click listener bound to that row's
 * UserInfo. The tap reads has_star at click time: only the string "1" opens
 * OthersExperienceActivity with the user id, and anything else, including null, shows a toast
 * naming the user.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.UserInfo;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ToastMaster;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserInfo> mDatas;
    private Context mContext;

    public SearchAdapter(Context context, List<UserInfo> mDatas) {
        mContext = context;
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchViewHolder viewHolder;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_search_member, parent, false);
        viewHolder = new SearchViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserInfo data = mDatas.get(position);
        final String id = data.getId();
        String avatar = data.getAvatar();
        String realname = data.getRealname();
        // The cast holds because onCreateViewHolder only ever returns a SearchViewHolder.
        SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
        searchViewHolder.tvUserName.setText(realname);

        GlideApp.with(mContext).load(avatar).placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv).dontAnimate().into(searchViewHolder.ivMemberAvatar);
        // A new listener per bind captures this row's data object, so a recycled view never acts
        // on the user it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String has_star = data.getHas_star();
                // Calling equals on the literal keeps a null has_star from throwing and sends it
                // to the toast branch.
                if ("1".equals(has_star)) {
                    OthersExperienceActivity.show(mContext, id);
                } else {
                    data.getCode();
                    ToastMaster.toast(mContext, data.getRealname() + "还没有自己的个人星球");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivMemberAvatar;
        TextView tvUserName;

        public SearchViewHolder(View mView) {
            super(mView);
            ivMemberAvatar = mView.findViewById(R.id.member_avatar);
            tvUserName = mView.findViewById(R.id.member_name);
        }
    }
}
