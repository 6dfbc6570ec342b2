/*
 * Shows the unread-message count as a single notification whose number launchers can use for the
 * app icon badge. Each intent runs on the IntentService worker thread. It reads the count, makes
 * sure the channel exists on Android 8 and later, then posts or replaces the notification, which
 * opens the app when tapped and clears itself.
 */
package com.android.openstar.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.openstar.R;

/**
 * 桌面图标角标：以带数量（setNumber）的通知显示未读消息数，extra "badgeCount"
 */
public class StarFamilyBadgeIntentService extends IntentService {

    private static final String CHANNEL_ID = "badge";
    /**
     * A fixed id makes each new count replace the previous notification instead of adding another
     * one.
     */
    private static final int NOTIFICATION_ID = 1;

    public StarFamilyBadgeIntentService() {
        super("StarFamilyBadgeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, which still posts a notification with the count 0.
        int badgeCount = intent.getIntExtra("badgeCount", 0);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "未读消息", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            // Creating a channel whose id already exists does not create a duplicate, so this is
            // safe to run on every intent.
            manager.createNotificationChannel(channel);
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // If the package has no launch activity, the notification is posted without a tap action.
        PendingIntent contentIntent = launchIntent == null ? null
                : PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("您有" + badgeCount + "条未读消息")
                .setNumber(badgeCount)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
