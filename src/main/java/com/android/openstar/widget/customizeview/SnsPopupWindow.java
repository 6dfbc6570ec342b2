/*
 * Shows a horizontal popup of three text actions (like, comment, chat) built from mActionItems,
 * with one TextView per item at the same index. Callers change the items returned by
 * getmActionItems and the chat flag, and update or showPopupWindow copies that state into the
 * views. In the first item, mDrawable is either a drawable resource id or the value 1, which makes
 * it show the cancel label. showPopupWindow works as a toggle: while the popup is showing it only
 * dismisses it; otherwise it measures the content and places it to the anchor's left, centred
 * vertically.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈的“赞 / 评论 / 聊天”弹窗，显示在按钮左边。
 * 第一项的 mDrawable 为 1 时表示已赞，显示“取消”
 */
public class SnsPopupWindow extends PopupWindow {

    /**
     * The order is fixed: 0 like, 1 comment, 2 chat. update reaches the chat view by index 2
     * directly.
     */
    private final List<ActionItem> mActionItems = new ArrayList<>();
    private final List<TextView> mItemViews = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private boolean mShowChat = false;
    /**
     * Reused buffer for the anchor's on-screen x and y.
     */
    private final int[] mLocation = new int[2];

    public SnsPopupWindow(Context context) {
        super(context);
        mActionItems.add(new ActionItem(R.drawable.digz, "赞"));
        mActionItems.add(new ActionItem(0, "评论"));
        mActionItems.add(new ActionItem(0, "聊天"));

        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setBackgroundColor(Color.parseColor("#4C5154"));
        for (int i = 0; i < mActionItems.size(); i++) {
            // The item is looked up at click time, so changes made through getmActionItems after
            // construction are what the listener receives.
            final int position = i;
            TextView itemView = new TextView(context);
            itemView.setTextColor(Color.WHITE);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setCompoundDrawablePadding(padding / 2);
            itemView.setOnClickListener(v -> {
                // The popup closes before the callback runs, so the listener may show it again.
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mActionItems.get(position), position);
                }
            });
            contentView.addView(itemView);
            mItemViews.add(itemView);
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent background drawable, so the popup is drawn only by its content view.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.social_pop_anim);
        // The first update fills in texts and icons and applies the default hidden chat item.
        update();
    }

    public List<ActionItem> getmActionItems() {
        return mActionItems;
    }

    public void setmItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setShowChat(boolean showChat) {
        mShowChat = showChat;
    }

    /**
     * 按 mActionItems 刷新各项的图标和文字
     */
    @Override
    public void update() {
        for (int i = 0; i < mItemViews.size(); i++) {
            ActionItem item = mActionItems.get(i);
            TextView itemView = mItemViews.get(i);
            // The value 1 is a flag, not a resource id, and it counts only for the like item at
            // index 0.
            boolean praised = i == 0 && item.mDrawable == 1;
            itemView.setText(praised ? "取消" : item.mTitle);
            // Values of 0 and 1 both give no icon; only larger values are used as resource ids.
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable > 1 ? item.mDrawable : 0, 0, 0, 0);
        }
        mItemViews.get(2).setVisibility(mShowChat ? View.VISIBLE : View.GONE);
        super.update();
    }

    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
            return;
        }
        // Refresh first so the latest like state and chat flag are applied before measuring.
        update();
        // UNSPECIFIED lets the row take its natural size, which is needed to place it before it is
        // shown.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = getContentView().getMeasuredWidth();
        int height = getContentView().getMeasuredHeight();
        anchor.getLocationOnScreen(mLocation);
        // x puts the popup's right edge on the anchor's left edge; for example, a popup 120 px
        // high next to a 40 px anchor gets y = anchor top - 40, which centres them on each other.
        showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0] - width, mLocation[1] - (height - anchor.getHeight()) / 2);
    }

    public interface OnItemClickListener {
        void onItemClick(ActionItem actionItem, int position);
    }
}
