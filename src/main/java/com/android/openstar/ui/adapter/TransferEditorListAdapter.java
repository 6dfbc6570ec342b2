/*
 * Shows TransferEditorResultBean entries with avatar, real name and code, each row carrying a
 * transfer button that reports its position. onBindViewHolder hands the position to
 * TransferEditorViewHolder.bindData. That method tags the transfer view with the position, wires
 * it to the shared mClick listener and fills the row from mDatas. mClick reads the tag back and
 * forwards it to the IOnListClickListener given through setOnListClickListener, so that setter has
 * to be called before a transfer button is tapped.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.TransferEditorBean;
import com.android.openstar.utils.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TransferEditorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TransferEditorBean.TransferEditorResultBean> mDatas;
    private IOnListClickListener mListener;

    public void setOnListClickListener(IOnListClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * One listener serves every row, and only tvTransfer is wired to it, so taps elsewhere in a
     * row are not reported.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            mListener.onItemClick(position);
        }
    };

    /**
     * The caller's list is kept by reference, and getItemCount reads its size on every call, so
     * the list must change together with the matching notify call.
     */
    public TransferEditorListAdapter(Context context, List<TransferEditorBean.TransferEditorResultBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TransferEditorViewHolder viewHolder;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_transfer_editor_list, parent, false);
        viewHolder = new TransferEditorViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransferEditorViewHolder viewHolder = (TransferEditorViewHolder) holder;
        viewHolder.bindData(position);
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class TransferEditorViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivMemberAvater;
        TextView tvMemberName;
        TextView tvMemberNumber;
        TextView tvTransfer;

        private View mView;

        public TransferEditorViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            ivMemberAvater = mView.findViewById(R.id.member_avatar);
            tvMemberName = mView.findViewById(R.id.member_name);
            tvMemberNumber = mView.findViewById(R.id.member_number);
            tvTransfer = mView.findViewById(R.id.tv_transfer);
        }

        /**
         * Runs on every bind, including for recycled holders, so the tag, texts and image are
         * overwritten each time and never keep a previous row's values. The avatar shows the same
         * drawable while loading and when loading fails.
         */
        public void bindData(int pos) {
            tvTransfer.setTag(pos);
            tvTransfer.setOnClickListener(mClick);
            TransferEditorBean.TransferEditorResultBean bean =
                    mDatas.get(pos);
            String avatar = bean.getAvatar();
            String realname = bean.getRealname();
            String code = bean.getCode();
            tvMemberName.setText(realname);
            tvMemberNumber.setText(code);
            GlideApp.with(mContext).load(avatar).placeholder(R.drawable.tagcloudiv)
                    .error(R.drawable.tagcloudiv).dontAnimate().into(ivMemberAvater);
        }
    }
}
