/*
 * Shows uploaded photos in a RecyclerView using one row layout, adding a trailing add tile while
 * the list is below the size limit. bindItem decides per position whether the row is a photo or
 * the add tile, stores the position as each view's tag, and wires shared click listeners that
 * report a code plus that tag to the IOnListClickListener: 0 for the add tile or description, 1
 * for delete, 2 for tapping a photo. The nested ItemTouchHelperCallback lets the user long-press
 * and drag photos to reorder them through moveItem, while the add tile can neither be dragged nor
 * serve as a drop target.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.utils.GlideApp;

import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter {
    public static final int MAX_SIZE = 9;


    private Context mContext;
    private List<UploadInfo> mDatas;
    private LayoutInflater mInflater;
    private int mMaxSize;
    private boolean mShowDesc = false;

    private ItemTouchHelperCallback itemTouchHelperCallback = new ItemTouchHelperCallback();
    private IOnListClickListener mListClick;

    /**
     * Fires for the description text and reports code 0 with the position that bindItem stored in
     * the view's tag.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                boolean isPlus = v.getParent() instanceof ConstraintLayout;
                boolean isDescription = v instanceof AppCompatTextView;
                int position = (int) v.getTag();
                mListClick.onTagClick(0, position);
            }
        }
    };

    private View.OnClickListener addClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onTagClick(0, position);
            }
        }
    };
    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onTagClick(1, position);
            }
        }
    };

    private View.OnClickListener showBigImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onTagClick(2, position);
            }
        }
    };

    public PhotoListAdapter(Context context, List<UploadInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public ItemTouchHelperCallback getItemTouchHelperCallback() {
        return itemTouchHelperCallback;
    }

    public void setOnClick(IOnListClickListener listener) {
        mListClick = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_photo_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder impl = (BaseViewHolder) holder;
        bindItem(impl, position);
        // Remembers the photo view of whichever holder was bound most recently, which is what
        // getImageView returns; it follows bind order, not a particular position.
        this.imageView=impl.ivPhoto;
    }

    @Override
    public int getItemCount() {
        int size = mDatas.size();
        // Adds one slot for the add tile while below the limit: with 3 photos and the default
        // limit of 9 the count is 4, with 9 photos it stays 9 and no add tile appears.
        if (size < getMaxSize()) {
            ++size;
        }
        return size;
    }

    private void bindItem(BaseViewHolder holder, int position) {
        if (position < mDatas.size()) {
            holder.ivPhotoDelete.setVisibility(View.VISIBLE);
            UploadInfo item = mDatas.get(position);
            if (isShowDesc()) {
                holder.tvPhotoDescription.setVisibility(View.VISIBLE);
            } else {
                holder.tvPhotoDescription.setVisibility(View.GONE);
            }
            String desc = TextUtils.isEmpty(item.getComment()) ? "" : item.getComment();
            holder.tvPhotoDescription.setText(desc);
            String path = item.getPath();
            // A local path is preferred, falling back to the url when the path is empty.
            if (TextUtils.isEmpty(path)) {
                path = item.getUrl();
            }
            GlideApp.with(mContext)
                    .load(path)
                    .placeholder(R.drawable.unknown)
                    .error(R.drawable.unknown)
                    .dontAnimate()
                    .into(holder.ivPhoto);
            // Holders are recycled, so each branch sets its own photo click listener; otherwise a
            // reused add tile could keep the big-image listener or the reverse.
            holder.ivPhoto.setOnClickListener(showBigImageClick);
        } else {
            holder.tvPhotoDescription.setVisibility(View.GONE);
            holder.ivPhotoDelete.setVisibility(View.GONE);
            holder.ivPhoto.setImageResource(R.drawable.experience_upload_photo3x);
            holder.ivPhoto.setOnClickListener(addClick);
        }

        // Tags are refreshed on every bind because recycled holders move between positions and all
        // the listeners read the position only from the tag.
        holder.ivPhoto.setTag(position);

        holder.ivPhotoDelete.setTag(position);
        holder.ivPhotoDelete.setOnClickListener(deleteClick);
        holder.tvPhotoDescription.setTag(position);
        holder.tvPhotoDescription.setOnClickListener(mClick);

    }

    public int getMaxSize() {
        // Zero means no limit was set, so the default of 9 is applied; calling setMaxSize(0)
        // restores that default.
        if (mMaxSize == 0) {
            mMaxSize = MAX_SIZE;
        }
        return mMaxSize;
    }

    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    public boolean isShowDesc() {
        return mShowDesc;
    }

    public void setShowDesc(boolean showDesc) {
        mShowDesc = showDesc;
    }

    public void setListClick(IOnListClickListener iOnListClickListener) {
        this.mListClick = iOnListClickListener;
    }

    /**
     * Reorders the list the way the drag shows: moving 0 to 2 in [A, B, C] removes A to give [B,
     * C], then inserts it at index 2 to give [B, C, A]. Both positions are also marked changed so
     * their holders are rebound and pick up fresh position tags.
     */
    public void moveItem(int i, int j) {
        notifyItemChanged(i);
        notifyItemChanged(j);
        mDatas.add(j, mDatas.remove(i));
        notifyItemMoved(i, j);
    }

    private ImageView imageView;

    public ImageView getImageView(){
        return this.imageView;
    }
    /**
     * Any position at or past the data size is the add tile, matching the extra slot counted in
     * getItemCount.
     */
    public boolean isPlusItem(int position) {
        return position >= mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;
        private ImageView ivPhotoDelete;
        private TextView tvPhotoDescription;

        private BaseViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            ivPhotoDelete = (ImageView) view.findViewById(R.id.iv_photo_delete);
            tvPhotoDescription = (TextView) view.findViewById(R.id.tv_photo_description);
        }
    }

    public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private ItemTouchHelperCallback() {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The add tile gets no drag flags so it cannot be picked up; photos may move in all
            // four directions, as a grid needs.
            int dragFlags = isPlusItem(viewHolder.getAdapterPosition()) ? 0 :
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Refusing a drop onto the add tile keeps it last, since it is placed after the data
            // by position alone.
            if (isPlusItem(target.getAdapterPosition())) {
                return false;
            }
            moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swiping is off and swipeFlags is 0, so onSwiped has no work to do.
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }

}
