/*
 * Binds a system-message row that shows only the unread count from a ChatItem.
 */
package com.android.openstar.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChatItem;

/**
 * 消息列表里的系统消息一行，只显示未读数
 */
class SystemChatViewHolder extends RecyclerView.ViewHolder {
    private TextView tvUnRead;

    public SystemChatViewHolder(View view) {
        super(view);
        tvUnRead = (TextView) view.findViewById(R.id.tv_unread);
    }

    public void bind(ChatItem chat) {
        // The count arrives as a string: "3" shows the badge with 3, while empty or "0" hides it;
        // non-numeric text makes parseInt throw.
        if (!TextUtils.isEmpty(chat.getUnRead()) && Integer.parseInt(chat.getUnRead()) > 0) {
            tvUnRead.setVisibility(View.VISIBLE);
            tvUnRead.setText(chat.getUnRead());
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the rest of the row stays in
            // place.
            tvUnRead.setVisibility(View.INVISIBLE);
        }
    }
}
