/*
 * Lists chat entries of two kinds in a RecyclerView. Entries whose type is "chat" use the message
 * layout and holder; every other type, including null, uses the system layout. setData replaces
 * the contents of an internal copy, so later changes to the caller's list do not reach the
 * adapter, though the caller must still notify it. Each cell carries its ChatItem as the view tag,
 * and one shared click listener hands that item to the registered listener.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChatItem;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    static final int messageType = 0;
    static final int systemType = 1;
    private ArrayList<ChatItem> chatList = new ArrayList<>();
    private Context mContext;
    private IOnListClickListener onItemClickListener;

    public ChatListAdapter(Context context){
        mContext = context;
    }

    public void setOnItemClickListener(IOnListClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<ChatItem> data) {
        // Clearing first makes this a full replacement rather than an append.
        chatList.clear();
        chatList.addAll(data);
    }

    public View.OnClickListener onCellClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(ChatListAdapter.this.onItemClickListener != null){
                ChatListAdapter.this.onItemClickListener.onItemClick(v.getTag());
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class built here must match the instanceof test in onBindViewHolder, which
        // picks the bind call by holder type.
        if(viewType == messageType){
            return new MessageChatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_chat, null));
        } else{
            return new SystemChatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_system_chat, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SystemChatViewHolder) {
            ((SystemChatViewHolder) holder).bind(chatList.get(position));
        } else{
            ((MessageChatViewHolder) holder).bind(chatList.get(position));
        }

        ChatItem item = chatList.get(position);
        // The tag holds the item itself rather than its position, so a click gives the listener
        // the ChatItem directly.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(onCellClick);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = chatList.get(position).getType();
        if("chat".equals(type)){
            return messageType;
        } else{
            return systemType;
        }
    }

}
