/*
 * Shows one row per album from the bean's data list, with a cover image and a "title(count)"
 * label. Tapping the cover opens the album's photo screen. When an item is flagged as showing, an
 * edit button opens a rename dialog. Confirming a non-empty name sends an update request and, on
 * success, posts an AlbumUpdateEvent. The adapter leaves its own data unchanged, so the refreshed
 * list has to come back through that event's subscribers.
 */
package com.android.openstar.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.event.AlbumUpdateEvent;
import com.android.openstar.model.AlbumInfo;
import com.android.openstar.model.ChamberAlbumBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.experience.ChamberAlbumPhotoAcitivity;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.imageloader.RoundImageView;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ChamberAlbumAdapter extends RecyclerView.Adapter<ChamberAlbumAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Every bind and the item count read getData() from this bean each time. The adapter keeps no
     * copy, so changes to the bean's list appear once RecyclerView is notified.
     */
    private ChamberAlbumBean mChamberAlbumBean;
    private boolean mIsOwner;
    /**
     * Stays null until setMemberId is called. It is sent both to the photo screen and with the
     * rename request.
     */
    private String memberId;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public ChamberAlbumAdapter(Context context, ChamberAlbumBean chamberAlbumBean) {
        mContext = context;
        mChamberAlbumBean = chamberAlbumBean;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Glide is asked to load a cover only when the item has a URL.
        if (mChamberAlbumBean.getData().get(position).getUrl() != null) {
            Glide.with(mContext)
                    .load(mChamberAlbumBean.getData().get(position).getUrl())
                    .into(holder.ri_chamber_album);
        }
        // Label joins the title and the count, e.g. title "Trip" with count 12 becomes "Trip(12)".
        holder.albumName.setText(mChamberAlbumBean.getData().get(position).getTitle() + "(" + mChamberAlbumBean.getData().get(position).getCount() + ")");
        // The item's isShowing flag picks the mode: off hides the edit button, on shows it and
        // wires it to the rename dialog.
        if (!mChamberAlbumBean.getData().get(position).isShowing()) {

            holder.bt_chamber_album_edit.setVisibility(View.GONE);
            holder.ri_chamber_album.setClickable(true);

        } else {
            holder.bt_chamber_album_edit.setVisibility(View.VISIBLE);
            holder.ri_chamber_album.setClickable(false);

            holder.bt_chamber_album_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the button is tapped, using the position captured when
                    // this row was bound.
                    String id = mChamberAlbumBean.getData().get(position).getId();
                    showDialog(id);
                }
            });
        }
        holder.ri_chamber_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mChamberAlbumBean.getData().get(position).getTitle();
                String id = mChamberAlbumBean.getData().get(position).getId();
                // Passes the album title and id, the owner flag and the member id as they stand at
                // tap time.
                ChamberAlbumPhotoAcitivity.show(mContext, name, id, mIsOwner, memberId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChamberAlbumBean.getData().size();
    }

    /**
     * Set each time showDialog runs and read later by initRereshAlbum, so the request always takes
     * its title from the most recently opened dialog.
     */
    private EditText etAlbumName;

    /**
     * Builds the dialog from dialog_album_edit and shows it. Only the confirm view closes it, and
     * only after starting a request for the given album id.
     */
    private void showDialog(String id) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View inflate = View.inflate(mContext, R.layout.dialog_album_edit, null);
        TextView tv_edit_confirm = (TextView) inflate.findViewById(R.id.tv_edit_confirm);
        etAlbumName = (EditText) inflate.findViewById(R.id.et_album_name);

        // Zero padding on all four sides, so the custom layout fills the dialog without the
        // default spacing.
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.show();
        tv_edit_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name leaves the dialog open and sends nothing.
                if (!TextUtils.isEmpty(etAlbumName.getText().toString())) {
                    initRereshAlbum(id);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the access token and the dialog's current text, then sends them with the album id and
     * member id. The request runs on the io scheduler and its callbacks run on the main thread, so
     * both toasts and the event post happen on the UI thread.
     */
    private void initRereshAlbum(final String id) {
        String accessToken = PrefUtils.getAccessToken();
        String title = etAlbumName.getText().toString();
        ServiceClient.getService().updateAlbum(accessToken, id, title, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {

                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        ToastMaster.toast("修改成功！");
                        // The "updateAlbum" tag lets subscribers tell this update from other album
                        // events.
                        EventBus.getDefault().post(new AlbumUpdateEvent("updateAlbum"));
                    }

                    @Override
                    public void onError(String msg) {
                        // The parent observer's error handling runs first, then the message is
                        // shown as a toast.
                        super.onError(msg);
                        ToastMaster.toast(msg);
                    }

                });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView albumName;
        Button bt_chamber_album_edit;
        RoundImageView ri_chamber_album;

        public MyViewHolder(View itemView) {
            super(itemView);
            albumName = itemView.findViewById(R.id.tv_chamber_album_name);
            bt_chamber_album_edit = itemView.findViewById(R.id.bt_chamber_album_edit);
            ri_chamber_album = itemView.findViewById(R.id.ri_chamber_album);
        }
    }

    /**
     * Read only inside the cover click handler, so it must be set before the user taps a cover to
     * affect the screen that opens.
     */
    public void setIsOwner(boolean owner) {
        mIsOwner = owner;
    }

}
