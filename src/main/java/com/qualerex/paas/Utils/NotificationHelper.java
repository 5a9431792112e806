/*
 * Builds and posts notifications that use a custom layout, creating the notification channel first
 * on Android O and later. The constructor fixes the Context and channel id. Each showNotification
 * call makes a fresh builder, pending intent and channel, so the manager and builder fields only
 * hold the objects from the last call.
 */
package com.qualerex.paas.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qualerex.paas.Activity.Splash.SplashActivity;
import com.qualerex.paas.R;

/**
 * Posts a notification built from the custom_notification layout on the given channel, with the
 * content text given or, when null, the layout's own; tapping it opens SplashActivity.
 */
public class NotificationHelper {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder ;
    private Context context ;
    private String channelId;

    public NotificationHelper(Context context,String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void showNotification(String channelName,String content,int notificationId, int smallIcon,boolean AutoCancel, boolean ongoing,boolean onlyAlertOnce){

        Intent intent = new Intent(context,SplashActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The notification id doubles as the request code, so each id keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT updates an existing one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,notificationId,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        if (content != null)
            remoteViews.setTextViewText(R.id.not_content, content);

        builder = new NotificationCompat.Builder(context,channelId);

        // DecoratedCustomViewStyle wraps the custom layout in the system header. ongoing keeps the
        // notification from being swiped away, and onlyAlertOnce silences repeats posted under the
        // same id.
        builder.setSmallIcon(smallIcon)
                .setContent(remoteViews)
                .setStyle(new android.support.v4.app.NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(AutoCancel)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setOngoing(ongoing)
                .setContentIntent(pendingIntent);

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        int importance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }else{
            importance = NotificationManager.IMPORTANCE_NONE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Vibration is off on the channel. A channel keeps the importance and vibration it was
            // created with, so later calls with other values leave them unchanged.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableVibration(false);

            if (notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (notificationManager != null){
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
