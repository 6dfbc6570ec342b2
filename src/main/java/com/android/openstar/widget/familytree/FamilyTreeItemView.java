/*
 * Shows one person in a family tree as a tappable card with an avatar, a name and an optional
 * relationship label. Callers build it with create(), fill it through setData() and register a
 * click listener. Touches pass through a GestureDetector whose touch-down callback fires that
 * listener.
 */
package com.android.openstar.widget.familytree;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.utils.GlideApp;

public class FamilyTreeItemView extends LinearLayout {

    private View rootView;

    ImageView ivAvatar;
    TextView tvName;
    TextView tvCall;
    private View.OnClickListener onItemClickListener;
    //头像
    private static final int AVATAR_MALE = R.drawable.em_default_avatar;
    private static final int AVATAR_FEMALE = R.drawable.em_default_avatar;
    private GestureDetector mGestureDetector;


    public FamilyTreeItemView(Context context) {
        this(context, null);
    }

    public FamilyTreeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors reach init() only through this constructor.
     */
    public FamilyTreeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FamilyTreeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context ctx) {
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById lookups below search this card's own children.
        rootView = inflate(getContext(), R.layout.item_family, this);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCall = (TextView) findViewById(R.id.tv_call);
        mGestureDetector = new GestureDetector(ctx, onGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result for a touch-down comes from onDown, which returns false here, so
        // the event still falls through to the default view handling.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The parent is not used; the card is built from the context alone.
     */
    public static FamilyTreeItemView create(Context context, ViewGroup parent) {
        return new FamilyTreeItemView(context);
    }

    /**
     * ivHeight is applied as a pixel height with the avatar at full width. The text sizes go
     * through setTextSize(float), which reads them as sp.
     */
    public void setData(FamilyBean data, int ivHeight, float nameSize, float callNameSize) {
        ivAvatar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ivHeight));
        tvName.setTextSize(nameSize);
        tvName.setText(data.getName());
        tvCall.setTextSize(callNameSize);
        String call = data.getCall();
        // A non-empty label is wrapped in parentheses, so "Uncle" is shown as "(Uncle)".
        if (!TextUtils.isEmpty(call)) {
            tvCall.setText("(");
            tvCall.append(call);
            tvCall.append(")");
        }
        String avatar = data.getAvatar();
        String sex = data.getSex();
        GlideApp.with(getContext())
                .load(avatar)
                .placeholder(FamilyBean.SEX_FEMALE.equals(sex) ? R.drawable.em_default_avatar : R.drawable.em_default_avatar)
                .error(FamilyBean.SEX_FEMALE.equals(sex) ? R.drawable.em_default_avatar : R.drawable.em_default_avatar)
                .centerCrop()
                .dontAnimate()
                .into(ivAvatar);
        // The selection flag picks between the highlighted and the plain background.
        if (data.isSelect()) {
            setBackgroundResource(R.drawable.shape_bg_select);
            rootView.setBackgroundResource(R.drawable.shape_bg_select);
        } else {
            setBackgroundResource(R.drawable.shape_bg_normal);
            rootView.setBackgroundResource(R.drawable.shape_bg_normal);
        }

    }

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // The listener fires on touch-down, before the finger lifts, and receives this card as
            // the clicked view.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(FamilyTreeItemView.this);
            }
            return super.onDown(e);
        }


    };

    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
