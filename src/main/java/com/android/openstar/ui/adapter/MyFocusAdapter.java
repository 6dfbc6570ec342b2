/*
 * Shows the subscription list as rows with an avatar, display name, signature and pin icon. The
 * adapter reads the caller's list directly, so the row count follows that list and the caller must
 * notify the adapter after changing it. Each bound row wires two clicks. The more icon posts the
 * row's position on the default EventBus for a subscriber to act on. The avatar opens
 * OthersExperienceActivity for the subscription's be_id.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.SubscribeInfo;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.utils.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyFocusAdapter extends RecyclerView.Adapter<MyFocusAdapter.MyFocusHolder> {


    /**
     * Kept by reference from the constructor; getItemCount and onBindViewHolder both read this
     * same list.
     */
    private List<SubscribeInfo> mDatas;
    private Context mContext;

    public MyFocusAdapter(Context mContext, List<SubscribeInfo> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @NonNull
    @Override
    public MyFocusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_focus_rv, parent, false);
        return new MyFocusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyFocusHolder holder, int position) {
        //position通过EventBus传递出去
        SubscribeInfo subscribeInfo = mDatas.get(position);
        // be_id, not a field of the member, is what the avatar click passes on to the other
        // person's space.
        String subscribe = subscribeInfo.getBe_id();


        String is_top = subscribeInfo.getIs_top();
        // Member may be null. The three values then stay empty strings rather than null, so
        // setText and load still get non-null arguments.
        FamilyInfo familyInfo = subscribeInfo.getMember();
        String name = "";
        String sign = "";
        String showUrl = "";
        if (familyInfo != null) {
            name = familyInfo.getGenerateDisplayName();
            sign = familyInfo.getSignature();
            showUrl = familyInfo.getAvatar();
        }
        GlideApp.with(mContext).load(showUrl).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).into(holder.iconIv);
        holder.nameTv.setText(name);
        holder.signatureTv.setText(sign);
        // Only the exact string "1" shows the pin icon. Null or any other value hides it with
        // GONE, so it takes no space in the row.
        holder.topIv.setVisibility("1".equals(is_top) ? View.VISIBLE : View.GONE);
        holder.moreIv.setClickable(true);
        holder.moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the position as an Integer event. It is the index captured when this row
                // was bound, so it matches mDatas only while the list is unchanged since the last
                // bind.
                EventBus.getDefault().post(position);
            }
        });
        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到他人空间 需要的是beid
                OthersExperienceActivity.show(mContext, subscribe);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyFocusHolder extends RecyclerView.ViewHolder {
        private CircleImageView iconIv;
        private TextView nameTv;
        private TextView signatureTv;
        private ImageView topIv;
        private ImageView moreIv;

        MyFocusHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.name_tv);
            signatureTv = view.findViewById(R.id.signature_tv);
            topIv = view.findViewById(R.id.top_iv);
            moreIv = view.findViewById(R.id.more_iv);
            iconIv = view.findViewById(R.id.icon);
        }
    }
}
