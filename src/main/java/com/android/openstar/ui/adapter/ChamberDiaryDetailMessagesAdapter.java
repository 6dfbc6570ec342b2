/*
 * Shows each message in a ChamberMessagesBean as one RecyclerView row, with avatar, display name,
 * content and creation time. onCreateViewHolder inflates the row and MyViewHolder looks up its
 * four views once; onBindViewHolder then reads the list entry at the given position and fills
 * them. Row count and binding both read the same held list, so its data and list must be non-null.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberMessagesBean;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChamberDiaryDetailMessagesAdapter extends RecyclerView.Adapter<ChamberDiaryDetailMessagesAdapter.MyViewHolder> {

    private Context context;
    private ChamberMessagesBean diaryMessagesBean;

    public ChamberDiaryDetailMessagesAdapter(Context context, ChamberMessagesBean diaryMessagesBean){
        this.context = context;
        this.diaryMessagesBean = diaryMessagesBean;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent applies the row's XML layout params, and false leaves attaching the
        // row to RecyclerView.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chamber_diary_detail_words, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Rows are recycled, so a null avatar clears any pending or previous Glide image instead
        // of keeping the last message's picture.
        if (diaryMessagesBean.getData().getList().get(position).getMember().getAvatar() != null){
            Glide.with(context).load(diaryMessagesBean.getData().getList().get(position).getMember().getAvatar()).into(holder.civIcon);
        }else {
            Glide.with(context).clear(holder.civIcon);
        }
        if (diaryMessagesBean.getData().getList().get(position).getMember().getDisplayName() != null){
            holder.tvName.setText(diaryMessagesBean.getData().getList().get(position).getMember().getDisplayName());
        }else {
            // Blanked for the same recycling reason as the avatar.
            holder.tvName.setText("");
        }
        holder.tvContent.setText(diaryMessagesBean.getData().getList().get(position).getContent());
        holder.tvTime.setText(diaryMessagesBean.getData().getList().get(position).getCreate_time());
    }

    @Override
    public int getItemCount() {
        // Read live from the held list, so changes to it show only after a notify call.
        return diaryMessagesBean.getData().getList().size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civIcon;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvContent;
        public MyViewHolder(View itemView) {
            super(itemView);

            civIcon = (CircleImageView) itemView.findViewById(R.id.civ_diary_detai_words);
            tvName = itemView.findViewById(R.id.tv_diary_detail_words_name);
            tvTime = itemView.findViewById(R.id.tv_diary_detail_words_time);
            tvContent = itemView.findViewById(R.id.tv_diary_detail_words_content);
        }
    }
}
