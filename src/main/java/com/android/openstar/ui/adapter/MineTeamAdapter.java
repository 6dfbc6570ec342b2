/*
 * Lists the members of a user's team from one TeamBean, one row per entry of getData(), showing
 * each member's name, avatar and team size. onBindViewHolder reads the entry at the position and
 * sets two click targets on the row. Tapping the avatar opens OthersExperienceActivity with the
 * member id. Tapping elsewhere on the row opens NewMineSecondTeamActivity with the id and display
 * name.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.TeamBean;
import com.android.openstar.ui.activity.mine.NewMineSecondTeamActivity;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.utils.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的团队
 */
public class MineTeamAdapter extends RecyclerView.Adapter<MineTeamAdapter.ViewHolder> {

    private Context mContext;
    private TeamBean mTeamBean;

    public MineTeamAdapter(Context context, TeamBean teamBean) {
        this.mContext = context;
        this.mTeamBean = teamBean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_first_team, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mTeamBean.getData().size() > 0) {
            // Declared final so the click listeners below can capture it; each bind installs new
            // listeners, so a recycled holder always opens the entry it currently shows.
            final TeamBean.DataBean dataBean = mTeamBean.getData().get(position);

            /**
             * 显示用户名称
             */
            if (dataBean.getDisplayName() != null) {
                holder.tvFirstTeamLeaderName.setText(dataBean.getDisplayName());
            } else {
                // Clearing the text stops a recycled holder from keeping the previous member's
                // name when this one has none.
                holder.tvFirstTeamLeaderName.setText("");
            }

            /**
             * 显示用户图像头像
             */
            if (dataBean.getAvatar() != null) {

                // The same drawable serves as placeholder and error image, so a slow or failed
                // load looks like a missing avatar.
                GlideApp.with(mContext).load(dataBean.getAvatar())
                        .placeholder(R.drawable.tagcloudiv)
                        .error(R.drawable.tagcloudiv)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.clFirstTeamAvatar);

            } else {
                // Setting the default directly also replaces any avatar a recycled holder still
                // shows.
                holder.clFirstTeamAvatar.setImageResource(R.drawable.tagcloudiv);
            }

            /**
             * 显示数量
             */
            if (dataBean.getTeamCount() > 0) {
                holder.tvFirstTeamNumber.setVisibility(View.VISIBLE);
                // Concatenating with "" makes a String, since setText with a bare int would be
                // taken as a string resource id.
                holder.tvFirstTeamNumber.setText("" + dataBean.getTeamCount());
            } else {
                holder.tvFirstTeamNumber.setVisibility(View.GONE);
            }

            /**
             * 显示他人体验页面
             */
            holder.clFirstTeamAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = dataBean.getId();
                    OthersExperienceActivity.show(mContext, id);
                }
            });

            /**
             * 到二级团队显示
             */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = dataBean.getId();
                    // The name is read when the row is tapped and passed on with the id, so it may
                    // be null when no display name was set.
                    String name = dataBean.getDisplayName();
                    NewMineSecondTeamActivity.show(mContext, id, name);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mTeamBean.getData().size();
    }

    /**
     * Caches the avatar, name and count views of one item_first_team row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView clFirstTeamAvatar;
        TextView tvFirstTeamLeaderName;
        TextView tvFirstTeamNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            clFirstTeamAvatar = itemView.findViewById(R.id.cl_first_team_avatar);
            tvFirstTeamLeaderName = itemView.findViewById(R.id.tv_first_team_leader_name);
            tvFirstTeamNumber = itemView.findViewById(R.id.tv_first_team_number);
        }
    }
}
