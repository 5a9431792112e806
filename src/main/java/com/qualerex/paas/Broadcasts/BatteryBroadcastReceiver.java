/*
 * Handles battery broadcasts by posting notification 26 once when the level drops under a user
 * threshold and removing it when the level rises above that threshold. The low_battery_notified
 * flag in G.preferences carries state between broadcasts so the alert is not repeated. The
 * threshold and the on/off switch live in the same preferences.
 */
package com.qualerex.paas.Broadcasts;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;

public class BatteryBroadcastReceiver extends BroadcastReceiver {

    private String channelId = "272";

    @Override
    public void onReceive(final Context ctx, Intent intent) {

        // A missing level extra defaults to 0, so it counts as below any positive threshold.
        int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // With the default threshold of 25, level 24 notifies once and sets the flag, and a later
        // 24 does nothing. Then 26 clears the flag. Exactly 25 matches neither branch, so the flag
        // stays as it was.
        if (rawLevel < G.preferences.getInt("batteryCheck_percent", 25) &&
                !G.preferences.getBoolean("low_battery_notified", false)) {
            // When notifications are switched off the flag is not set, so this check runs again on
            // each broadcast.
            if (G.preferences.getBoolean("batteryCheck_info_notify", true)) {
                G.preferences.edit().putBoolean("low_battery_notified", true).commit();

                showLowBatteryNotification();
            }
        } else if (rawLevel > G.preferences.getInt("batteryCheck_percent", 25)) {
            G.preferences.edit().putBoolean("low_battery_notified", false).commit();
            // Cancelling id 26 removes the alert that showLowBatteryNotification posts.
            NotificationManager notificationManager =
                    (NotificationManager) G.instance.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(26);
        }
    }

    /**
     * Builds a custom-layout notification from RemoteViews and posts it under id 26, the same id
     * onReceive cancels once the level recovers.
     */
    private void showLowBatteryNotification() {

        RemoteViews mContentView = new RemoteViews(G.instance.getPackageName(), R.layout.custom_notification);
        mContentView.setTextViewText(R.id.not_title, "کاربر گرامی");
        mContentView.setTextViewText(R.id.not_content, "شارژ گوشیت کم شده !!");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(G.instance, "273");

        mBuilder.setSmallIcon(R.drawable.ic_battery)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContent(mContentView)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) G.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(26, mBuilder.build());
    }
}
