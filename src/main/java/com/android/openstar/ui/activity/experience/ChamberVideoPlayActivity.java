/*
 * Plays one video whose URL, cover image and ID arrive as intent extras, and shows a toolbar
 * message button labelled with the number of messages on that video. show() writes the extras that
 * initData reads back into fields, and initView depends on those fields to set up the JzvdStd
 * player, load the cover with Glide and fetch the message count. Tapping the message button opens
 * ChamberMessagesActivity for a result; a RESULT_OK return fetches the count again. The player
 * gets the first chance to handle back presses, and all playback is released in onPause.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.MessageList;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 视频播播放界面
 */
public class ChamberVideoPlayActivity extends BaseActivity {

    /**
     * Request code that links the message-screen launch in mClick to the count refresh in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_MESSAGE = 100;

    /**
     * Extra keys shared by show() and initData(); the writer and the reader must use the same
     * constants.
     */
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final String KEY_VIDEO_ID = "key_video_id";
    private static final String KEY_VIDEO_URL = "key_video_url";
    private static final String KEY_VIDEO_COVER = "key_vidoe_cover";

    /**
     * The member ID is not used here and is only passed on to the message screen.
     */
    public static void show(Activity activity, String videoId, String videoUrl, String videoCover
            , String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberVideoPlayActivity.class);
        intent.putExtra(KEY_VIDEO_ID, videoId);
        intent.putExtra(KEY_VIDEO_URL, videoUrl);
        intent.putExtra(KEY_VIDEO_COVER, videoCover);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivity(intent);
    }

    private ImageView ivBack;
    private TextView tvMessages;
    private JzvdStd mVideoView;

    private String mVideoId;
    private String mVideoUrl;
    private String mVideoCover;
    private String memberId;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_video_play;
    }

    @Override
    protected void initData() {
        super.initData();
        // An extra that was not supplied reads back as null.
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mVideoId = getIntent().getStringExtra(KEY_VIDEO_ID);
        mVideoUrl = getIntent().getStringExtra(KEY_VIDEO_URL);
        mVideoCover = getIntent().getStringExtra(KEY_VIDEO_COVER);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        tvMessages = (TextView) findViewById(R.id.tv_toolbar_action2);
        mVideoView = findViewById(R.id.videoView);
        ivBack.setOnClickListener(mClick);
        tvMessages.setText("留言");
        tvMessages.setVisibility(View.VISIBLE);
        tvMessages.setOnClickListener(mClick);
        // The message screen is opened with mVideoId, so the button stays hidden when no video ID
        // was passed.
        if (mVideoId == null) {
            tvMessages.setVisibility(View.GONE);
        }

        // An empty title is passed, so the URL alone drives playback.
        mVideoView.setUp(mVideoUrl, "", 0);
        mVideoView.totalTimeTextView.setPadding(0, 0, 50, 0);
        mVideoView.fullscreenButton.setVisibility(View.GONE);
        // FIT_CENTER keeps the whole cover visible inside the player area instead of cropping it.
        mVideoView.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // dontAnimate makes the cover appear at once, without Glide's fade-in.
        GlideApp.with(this)
                .load(mVideoCover)
                .dontAnimate()
                .into(mVideoView.thumbImageView);
        // Fills the message count as soon as the screen is built.
        getVideoMessage();

    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the press, for example by leaving
        // fullscreen, and the activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases playback so the video does not keep running after the screen leaves
        // the foreground.
        Jzvd.releaseAllVideos();
    }

    /**
     * One listener serves both toolbar views and dispatches on the view ID.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_toolbar_action2:
                    // Started for a result so a RESULT_OK return triggers a refresh; "VIDEO" is
                    // the same type tag that getVideoMessage sends.
                    ChamberMessagesActivity.show(ChamberVideoPlayActivity.this, REQUEST_CODE_MESSAGE
                            , mVideoId, "VIDEO", memberId);
                    break;
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the message list on the io scheduler and handles the reply on the main thread so
     * the TextView can be updated; a list of 3 items sets the label to "留言(3)", and errors are
     * shown as a toast.
     */
    private void getVideoMessage() {
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getMessageList(token, mVideoId, "VIDEO").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<ListInfo<MessageList>>>() {

                    @Override
                    public void onSuccess(ServiceResult<ListInfo<MessageList>> listInfoServiceResult) {
                        int count = listInfoServiceResult.getData().getList().size();
                        String title = "留言(" + count + ")";
                        tvMessages.setText(title);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the message screen refetches the count.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_MESSAGE == requestCode) {
                getVideoMessage();
            }
        }
    }
}
