/*
 * Shows a conversation in a RecyclerView: a message whose member id equals the current user's id
 * is laid out as sent, and any other is laid out as received. Each bind also looks at the
 * following message, which setTimeItem uses to decide whether a time label appears, and takes the
 * avatar from userInfo or targetUserInfo. A long press on a message text opens one of two popups
 * shared by all rows, and the sender popup's delete action is reported to the item listener.
 * setUserInfo must be called before the list is laid out, and setTargetUserInfo as well when
 * received messages exist, because the view-type and bind steps read them.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChatMessage;
import com.android.openstar.model.UserInfo;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.widget.customizeview.MessagePopupWindow;
import com.android.openstar.widget.imageloader.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ChatMessage> messageList = new ArrayList<>();
    private Context mContext;
    private MessagePopupWindow mPopupWindowReceiver;
    private MessagePopupWindow mPopupWindowSender;
    private UserInfo userInfo;
    private UserInfo targetUserInfo;
    private IOnListClickListener onItemClickListener;
    /**
     * Today's date as yyyy-MM-dd, taken once in the constructor; every later bind compares message
     * dates with this value, not with the clock at bind time.
     */
    private String currentDate;

    private static final int SEND_TYPE = 0;
    private static final int RECEIVE_TYPE = 1;

    public ChatMessageAdapter(Context context) {
        mContext = context;
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // 接收者
        mPopupWindowReceiver = new MessagePopupWindow(mContext, true);

        // 发送者
        mPopupWindowSender = new MessagePopupWindow(mContext, false);
        // Only the sender popup gets a delete handler here; it passes the tag of the view it
        // receives to onItemClick, and does nothing when no listener is set.
        mPopupWindowSender.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(tag);
                }
            }
        });
    }

    public void setOnItemClickListener(IOnListClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Adds to the end without clearing; as with setData, the caller must notify the adapter
     * afterwards.
     */
    public void appendData(List<ChatMessage> data) {
        messageList.addAll(data);
    }

    public void setData(List<ChatMessage> data) {
        messageList.clear();
        messageList.addAll(data);
    }

    public void setUserInfo(UserInfo user) {
        this.userInfo = user;
    }

    public void setTargetUserInfo(UserInfo targetUser) {
        this.targetUserInfo = targetUser;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SEND_TYPE){
            return new MessageSendViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_chat_message_send, parent, false));
        }else {
            return new MessageReceiveViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_chat_message_receive, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage chatMessage = messageList.get(position);
        ChatMessage nextChatMessage;
        // The last message has no successor, so null is passed and setTimeItem then always shows
        // its time.
        if (position < messageList.size() - 1) {
            nextChatMessage = messageList.get(position + 1);
        } else {
            nextChatMessage = null;
        }
        if(holder instanceof MessageSendViewHolder) {
            ((MessageSendViewHolder) holder).bind(chatMessage, nextChatMessage,
                    currentDate, userInfo.getAvatar());
        } else {
            ((MessageReceiveViewHolder) holder).bind(chatMessage, nextChatMessage,
                    currentDate, targetUserInfo.getAvatar());
        }

    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = messageList.get(position);
        // The side is decided by equals on the current user's id, so a message with a null member
        // id falls to the received layout.
        String id = userInfo.getId();
        if (id.equals(chatMessage.getMemberId())) {
            return SEND_TYPE;
        } else {
            return RECEIVE_TYPE;
        }
    }

    class MessageSendViewHolder extends RecyclerView.ViewHolder{
        private RoundImageView ivAvatar;
        private TextView tvMessage, tvTime, tvIsRead;

        public MessageSendViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (RoundImageView)itemView.findViewById(R.id.v_avatar);
            tvMessage = (TextView)itemView.findViewById(R.id.tv_message);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
            tvIsRead = (TextView)itemView.findViewById(R.id.tv_is_read);
        }

        public void bind(ChatMessage item, ChatMessage nextChatMessage,
                         String currentDate, String avatar) {
            setTimeItem(tvTime, item, nextChatMessage, currentDate);
            GlideApp.with(mContext)
                    .load(avatar)
                    .error(R.drawable.tagcloudiv)
                    .into(ivAvatar);

            String messageStr = StringUtils.utf8ToString(item.getMessage());
            tvMessage.setText(messageStr);
            String status = item.getStatus();
            // Any status other than exactly "read", including null, counts as unread, and unread
            // messages always stay deletable.
            boolean isRead = "read".equals(status);
            boolean canDelete = true;
            if (isRead) {
                tvIsRead.setText("已读");
                // A read message can be deleted only while its age at bind time is under 24*60*60
                // = 86400 seconds; one bound 90000 seconds after its create time loses the delete
                // option.
                Date createDate = DateTimeUtils.StringToDate(item.getCreateTime());
                long diff = new Date().getTime() - createDate.getTime(); //时间差
                long seconds = diff / 1000;
                // 判断时间是否可以删除
                if (seconds >= 24 * 60 * 60) { // 超过一天
                    // 禁止删除
                    canDelete = false;
                }
            } else {
                tvIsRead.setText("未读");
            }
            // 弹窗为所有消息共用，长按时再按这条消息设置删除按钮
            final boolean deletable = canDelete;
            // The deletable flag is fixed when the row binds, so a row bound just before the
            // 24-hour mark still offers delete until it is bound again.
            tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The message id is placed on the long-pressed view, and that view is handed
                    // to the shared popup as its parent, so the single popup is tied to this
                    // message each time it opens.
                    v.setTag(item.getId());
                    mPopupWindowSender.updateDeleteButtonVisibility(deletable);
                    mPopupWindowSender.setParentView(v);
                    PopupWindowCompat.showAsDropDown(mPopupWindowSender, v, 0, 0, Gravity.START);
                    return true;
                }
            });
        }
    }

    class MessageReceiveViewHolder extends RecyclerView.ViewHolder{
        private RoundImageView ivAvatar;
        private TextView tvMessage, tvTime;

        public MessageReceiveViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (RoundImageView)itemView.findViewById(R.id.v_avatar);
            tvMessage = (TextView)itemView.findViewById(R.id.tv_message);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
        }

        public void bind(ChatMessage item, ChatMessage nextChatMessage,
                         String currentDate, String avatar) {
            setTimeItem(tvTime, item, nextChatMessage, currentDate);
            GlideApp.with(mContext)
                    .load(avatar)
                    .error(R.drawable.tagcloudiv)
                    .into(ivAvatar);

            String messageStr = StringUtils.utf8ToString(item.getMessage());
            tvMessage.setText(messageStr);
            tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same pattern as the sent side: tag the view with the message id, then anchor
                    // the shared receiver popup to it.
                    v.setTag(item.getId());
                    mPopupWindowReceiver.setParentView(v);
                    PopupWindowCompat.showAsDropDown(mPopupWindowReceiver, v, 0, 0, Gravity.START);
                    return true;
                }
            });
        }
    }

    /**
     * Create times are read at fixed offsets, so they must be laid out as yyyy-MM-dd HH:mm with at
     * least 16 characters. The label stays hidden only when this message and the next fall on the
     * same day and this one is no more than 10 minutes after the next. In every other case, a
     * message from today shows HH:mm and any other shows the full string.
     */
    void setTimeItem(TextView tvTime, ChatMessage item, ChatMessage nextChatMessage, String currentDate) {
        // The label is hidden first because the holder is recycled and may still show a label from
        // an earlier row.
        tvTime.setVisibility(View.GONE);
        String itemCreateTime = item.getCreateTime();
        if (nextChatMessage == null) {
            // 设置时间
            if (itemCreateTime.substring(0, 10).equals(currentDate)) { // 表示当前
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(item.getCreateTime().substring(11,16));
            } else {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(item.getCreateTime());
            }
        } else {
            String nextCreateTime = nextChatMessage.getCreateTime();
            String currentItemDate = itemCreateTime.substring(0, 10);
            String nextItemDate = nextCreateTime.substring(0, 10);
            if (currentItemDate.equals(nextItemDate)) {
                // 取出时间判断时间差
                int currentTime = convertToMinute(item.getCreateTime());
                int nextTime = convertToMinute(nextChatMessage.getCreateTime());
                // The values are minutes since midnight: 14:30 gives 870 and 14:15 gives 855, so
                // the difference is 15 and the label shows. When this message is earlier than the
                // next, the difference is negative and the label stays hidden.
                int diff = currentTime - nextTime;
                if (diff > 10) {
                    if (currentItemDate.equals(currentDate)) { // 表示当前
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(item.getCreateTime().substring(11,16));
                    } else {
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(item.getCreateTime());
                    }
                }
            } else {
                // A day change between neighbours always shows the full create time, even when
                // this message is from today.
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(item.getCreateTime()); // 显示日期 + 时间
            }
        }
    }

    /**
     * Parses characters 11-12 as hours and 14-15 as minutes and returns hour*60+minute, so 09:05
     * gives 545; non-digits at those places throw NumberFormatException.
     */
    int convertToMinute(String createTime) {
        String hour = createTime.substring(11, 13);
        String minute = createTime.substring(14, 16);
        int hour1 = Integer.parseInt(hour);
        int minute1 = Integer.parseInt(minute);

        return hour1 * 60 + minute1;
    }

}
