/*
 * Holds the views of one chat row and fills them from a ChatItem in bind: the display name, the
 * time and text of the last message, and an unread-count badge.
 */
package com.android.openstar.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChatItem;
import com.android.openstar.utils.StringUtils;

class MessageChatViewHolder extends RecyclerView.ViewHolder {
    private TextView tvName;
    private TextView tvTime;
    private TextView tvMessage;
    private TextView tvUnRead;

    public MessageChatViewHolder(View view) {
        super(view);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvUnRead = (TextView) view.findViewById(R.id.tv_unread);
    }

    public void bind(ChatItem chat) {
        tvName.setText(chat.getDisplayName());
        // With no last message, the time and text are made INVISIBLE rather than GONE, so they
        // keep their space in the layout.
        if (chat.getLastMessage() != null) {
            tvTime.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.VISIBLE);
            tvTime.setText(chat.getLastMessage().getCreateTime());
            // The message is decoded through StringUtils.utf8ToString, and an empty result is
            // shown as the image label "[图片]" instead of blank text.
            String message = StringUtils.utf8ToString(chat.getLastMessage().getMessage());
            if (TextUtils.isEmpty(message)) {
                tvMessage.setText("[图片]");
            } else {
                tvMessage.setText(message);
            }
        } else {
            tvTime.setVisibility(View.INVISIBLE);
            tvMessage.setVisibility(View.INVISIBLE);
        }

        // An empty unread value hides the badge without parsing it.
        if (TextUtils.isEmpty(chat.getUnRead())) {
            tvUnRead.setVisibility(View.INVISIBLE);
        } else {
            // The value is parsed as an int: "3" shows the badge reading 3, while "0" or a
            // negative count hides it; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (Integer.parseInt(chat.getUnRead()) > 0) {
                tvUnRead.setVisibility(View.VISIBLE);
                tvUnRead.setText(chat.getUnRead());
            } else {
                tvUnRead.setVisibility(View.INVISIBLE);
            }
        }
    }
}
