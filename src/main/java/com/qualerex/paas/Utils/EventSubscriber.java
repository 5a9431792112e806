/*
 * Handles three EventBus event types on the main thread, each of which carries a Context.
 * ContextKey starts the activity whose class name is in key, ContextSettings posts a notification
 * on the BatteryChecker channel, and ContextTag shows a short toast. G.onCreate registers an
 * instance on the default bus, so posting one of these events from anywhere in the app runs the
 * matching method.
 */
package com.qualerex.paas.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.qualerex.paas.R;
import com.qualerex.paas.Utils.context.ContextKey;
import com.qualerex.paas.Utils.context.ContextSettings;
import com.qualerex.paas.Utils.context.ContextTag;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventSubscriber {

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityChangeEvent(ContextKey event) {
		Intent intent = new Intent();
		// key must be a full activity class name in the app; a name with no matching activity
		// makes startActivity throw ActivityNotFoundException.
		intent.setClassName(event.context, event.key);
		event.context.startActivity(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotificationEvent(ContextSettings event) {

		// The icon comes from code, the title from label, the text from value, and enabled decides
		// whether a tap dismisses the notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(event.context,"BatteryChecker");
		builder.setSmallIcon(event.code);
		builder.setContentTitle(event.label);
		builder.setContentText(event.value);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setAutoCancel(event.enabled);

		int importance;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			importance = NotificationManager.IMPORTANCE_HIGH;
		}else{
			importance = NotificationManager.IMPORTANCE_NONE;
		}

		NotificationManager notificationManager = (NotificationManager) event.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O; re-creating an existing channel on later events
		// keeps the importance it was first given.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("BatteryChecker", event.context.getString(R.string.app_name), importance);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// Posted as the battery notification, id 26, which the settings screen cancels.
		notificationManager.notify(26, builder.build());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onToastEvent(ContextTag event) {
		Toast.makeText(event.context,event.tag,Toast.LENGTH_SHORT).show();
	}
}
