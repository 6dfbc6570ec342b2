/*
 * Full-screen zoomable photo with a comment bar below it, used to view and caption one image.
 * setValue stores an id and URL, loads the image with Glide and shows the comment. Tapping the
 * comment bar reports the id and current text to onEdit. A long press on the photo shows a save
 * button, and tapping that button calls saveImage with the stored URL. A plain tap on the photo
 * hides the save button again.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.utils.GlideApp;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewWithCommentView extends RelativeLayout {

    /**
     * Opaque id from setValue, handed back unchanged to onEdit.
     */
    private String id;
    private String imageUrl;
    private PhotoView photoView;
    private ImageView ivEdit;
    private TextView tvComment, btnSave;
    private LinearLayout llComment;
    /**
     * Must be set before the save button is tapped; the save handler calls it without a null
     * check, unlike the edit handler.
     */
    private PhotoViewWithCommentListener listener;
    private Context mContext;

    public void setListener(PhotoViewWithCommentListener listener) {
        this.listener = listener;
    }

    public PhotoViewWithCommentView(Context context) {
        super(context);
        init(context, false);
    }

    /**
     * hiddenComment hides the comment bar; every other constructor shows it.
     */
    public PhotoViewWithCommentView(Context context, boolean hiddenComment) {
        super(context);
        init(context, hiddenComment);
    }

    public PhotoViewWithCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public PhotoViewWithCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, false);
    }

    public PhotoViewWithCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, false);
    }

    public void init(Context context, boolean hiddenComment) {
        mContext = context;
        // Inflates the layout with this view as the attached parent, so the child lookups below
        // search this view's own tree.
        LayoutInflater.from(context).inflate(R.layout.view_photo_with_comment, this, true);
        photoView = findViewById(R.id.v_photo);
        ivEdit = findViewById(R.id.iv_edit);
        tvComment = findViewById(R.id.tv_comment);
        llComment = findViewById(R.id.ll_comment);
        btnSave = findViewById(R.id.save);
        if (hiddenComment) {
            llComment.setVisibility(GONE);
        }
        // onEditClick is already set here, because field initializers run before the constructor
        // body that calls init.
        llComment.setOnClickListener(onEditClick);
        photoView.setOnClickListener(v -> {
            btnSave.setVisibility(GONE);
        });

        photoView.setOnLongClickListener(v -> {
            btnSave.setVisibility(VISIBLE);
            // Returning true consumes the long press so the photo does not also get a click for
            // it.
            return true;
        });
        btnSave.setOnClickListener(v -> {
            listener.saveImage(imageUrl);
            btnSave.setVisibility(GONE);
        });
    }

    private OnClickListener onEditClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onEdit(id, tvComment.getText() != null ? tvComment.getText().toString() : "");
            }
        }
    };

    public void setValue(String id, String imageUrl, String comment) {
        this.id = id;
        this.imageUrl = imageUrl;
        // The unknown drawable serves both while loading and on failure; dontAnimate drops the
        // crossfade when the image appears.
        GlideApp.with(mContext).load(imageUrl).error(R.drawable.unknown).placeholder(R.drawable.unknown).fitCenter().dontAnimate().into(photoView);
        tvComment.setText(comment);
    }

    public interface PhotoViewWithCommentListener {
        void onEdit(String id, String comment);

        void saveImage(String url);
    }
}
