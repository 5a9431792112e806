/*
 * Robolectric tests for the app's background side: the battery receiver, the lend alarm and boot
 * receivers, the FCM and Pushe message services, the LendPowerBankWorker run through WorkManager,
 * EventBus-driven screen events, and what the application's onCreate does at start. Each test
 * drives one component directly, by broadcast, service setup, WorkManager enqueue or EventBus
 * post. It then checks the posted notifications, the started activities and the flags in
 * G.preferences. Across the tests, notification id 26 is the battery warning and id 25 is the
 * rental checker. The backend, sign-in and idling helpers are inherited from AppTest.
 */
package com.qualerex.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.qualerex.paas.Activity.Rate.RatingActivity;
import com.qualerex.paas.Activity.Splash.SplashActivity;
import com.qualerex.paas.Activity.Support.SupportActivity;
import com.qualerex.paas.Broadcasts.BootLendReceiver;
import com.qualerex.paas.Broadcasts.LendReceiver;
import com.qualerex.paas.Services.FCMService;
import com.qualerex.paas.Services.LendPowerBankWorker;
import com.qualerex.paas.Services.PushService;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.context.ContextKey;
import com.qualerex.paas.Utils.context.ContextSettings;
import com.qualerex.paas.Utils.context.ContextTag;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import co.ronash.pushe.Pushe;

public class BackgroundTest extends AppTest {

    /**
     * One phone number serves both signIn and the backend rental calls, so any lend the backend
     * records belongs to the signed-in account.
     */
    private static final String PHONE = "09121234567";

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends a battery change carrying only the level extra, then idles briefly so the registered
     * receiver has handled it before the caller asserts.
     */
    private static void batteryAt(int level) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        idle(10);
    }

    @Test
    public void batteryBelowTheThresholdNotifiesOnceAndAboveItClears() {
        // Guards the rest of the test: if no receiver were registered at start, the broadcasts
        // below would reach nothing and each null check would pass without proving anything.
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        // A level of 24 is under the warning level and posts notification 26. After the test
        // cancels it, a further drop to 20 must not post it again while low_battery_notified stays
        // set.
        batteryAt(24);
        assertNotNull(shadowOf(notifications()).getNotification(26));
        notifications().cancel(26);
        batteryAt(20);
        assertNull(shadowOf(notifications()).getNotification(26));   // once per drop
        // At 25 the notified flag is still set and at 26 it is cleared, so the warning only
        // re-arms once the level climbs past 25.
        batteryAt(25);
        assertTrue(G.preferences.getBoolean("low_battery_notified", false));
        batteryAt(26);
        assertFalse(G.preferences.getBoolean("low_battery_notified", true));

        // With the flag cleared, a drop to 24 warns again, and a jump to 60 also removes the
        // notification that is showing.
        batteryAt(24);
        assertNotNull(shadowOf(notifications()).getNotification(26));
        batteryAt(60);
        assertNull(shadowOf(notifications()).getNotification(26));

        // Once batteryCheck_info_notify is switched off, even a level of 10 posts nothing.
        G.preferences.edit().putBoolean("batteryCheck_info_notify", false).commit();
        batteryAt(10);
        assertNull(shadowOf(notifications()).getNotification(26));
    }

    @Test
    public void lendReceiverPostsTheCheckerOnlyForItsOwnAlarm() {
        // An intent with a foreign action is ignored; only an intent aimed at the LendReceiver
        // component posts checker notification 25.
        new LendReceiver().onReceive(app(), new Intent("some.other.ACTION"));
        assertNull(shadowOf(notifications()).getNotification(25));
        new LendReceiver().onReceive(app(), new Intent(app(), LendReceiver.class));
        assertNotNull(shadowOf(notifications()).getNotification(25));
    }

    @Test
    public void bootCancelsTheLendAlarmOnceThePowerBankIsBack() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Request code 666 and the LendReceiver component make up this PendingIntent's identity,
        // so a cancel with an equal PendingIntent removes the alarm. While ReturnedPowerBank is
        // false, boot must keep the alarm.
        PendingIntent lend = PendingIntent.getBroadcast(app(), 666, new Intent(app(), LendReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000, lend);
        G.preferences.edit().putBoolean("ReturnedPowerBank", false).commit();
        new BootLendReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Once ReturnedPowerBank is true, boot cancels the alarm and none is left scheduled.
        G.preferences.edit().putBoolean("ReturnedPowerBank", true).commit();
        new BootLendReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aReturnMessageClearsTheCheckerAndOpensRating() {
        // Notification 25 is posted beforehand so the test can see the return message remove it.
        notifications().notify(25, new Notification());
        G.preferences.edit().putBoolean("ReturnedPowerBank", false).commit();
        FCMService fcm = Robolectric.setupService(FCMService.class);
        Map<String, String> data = new HashMap<>();
        data.put("isReturn", "true");
        data.put("lendAddress", "ایستگاه مرکزی");
        data.put("returnAddress", "ایستگاه پارک");
        data.put("lendDateTime", "2026/12/16 10:00");
        data.put("returnDateTime", "2026/12/16 11:30");
        data.put("chargedPrice", "40000");

        // FCMService leaves alone a copy of the same data that carries a pushe key: notification
        // 25 stays and no activity starts.
        Map<String, String> pushe = new HashMap<>(data);
        pushe.put("pushe", "{}");
        fcm.onMessageReceived(new RemoteMessage(pushe));
        assertNotNull(shadowOf(notifications()).getNotification(25));
        assertNull(nextStarted());

        // Without that key the message is handled as a return. It cancels 25, sets
        // ReturnedPowerBank to true and opens RatingActivity with the message fields passed on as
        // extras.
        fcm.onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(notifications()).getNotification(25));
        assertTrue(G.preferences.getBoolean("ReturnedPowerBank", false));
        Intent rating = nextStarted();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("40000", rating.getStringExtra("chargedPrice"));
        assertEquals("ایستگاه پارک", rating.getStringExtra("returnAddress"));
    }

    @Test
    public void aNewTokenGoesToPusheAndOnceToTheServer() throws Exception {
        FCMService fcm = Robolectric.setupService(FCMService.class);
        String token = UUID.randomUUID().toString();
        // onNewToken gives the token to Pushe's handler and stores it as FCMToken; the upload to
        // the backend happens asynchronously, hence the wait.
        fcm.onNewToken(token);
        assertEquals(token, Pushe.getFcmHandler(fcm).token);
        assertEquals(token, G.preferences.getString("FCMToken", ""));
        idleUntil(() -> backend.anonymousFcmTokens.contains(token));

        // The same token is not sent a second time: after idling, the backend still holds one
        // token.
        fcm.onNewToken(token);
        idle(500);
        assertEquals(1, backend.anonymousFcmTokens.size());

        // PushService only has to accept a message without throwing. getServiceInfo throws
        // NameNotFoundException unless the service is declared in the manifest.
        PushService push = Robolectric.setupService(PushService.class);
        push.onMessageReceived(new JSONObject().put("title", "hi"), new JSONObject());
        assertNotNull(app().getPackageManager().getServiceInfo(new ComponentName(app(), PushService.class), 0));
    }

    /**
     * Enqueues one LendPowerBankWorker run and polls its WorkInfo until the state is finished,
     * then returns the final info so callers can tell SUCCEEDED from failure. Inside the polling
     * lambda, the checked exceptions of Future.get are rethrown unchecked.
     */
    private WorkInfo runLendChecker() throws Exception {
        OneTimeWorkRequest check = OneTimeWorkRequest.from(LendPowerBankWorker.class);
        WorkManager.getInstance(app()).enqueue(check);
        idleUntil(() -> {
            try {
                return WorkManager.getInstance(app()).getWorkInfoById(check.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return WorkManager.getInstance(app()).getWorkInfoById(check.getId()).get();
    }

    @Test
    public void theLendCheckerStoresAnOpenRentalAndNotifies() throws Exception {
        signIn(PHONE, "Sara");
        // Signed in with no open rental, the worker succeeds but posts nothing.
        assertEquals(WorkInfo.State.SUCCEEDED, runLendChecker().getState());
        assertNull(shadowOf(notifications()).getNotification(25));

        // After a lend and a clock advance of 30, the worker posts 25. Its text joins the station
        // with the elapsed time, here the under-a-minute wording, and the rental fields are
        // stored.
        backend.lend(PHONE, "12345678");
        backend.advanceClock(30);
        assertEquals(WorkInfo.State.SUCCEEDED, runLendChecker().getState());
        // The notification uses a custom contentView; applying it inflates the view so its text
        // can be read.
        View shown = shadowOf(notifications()).getNotification(25).contentView.apply(app(), null);
        assertEquals("محل دریافت : ایستگاه مرکزی، خیابان 12\nمدت استفاده : کمتر از یک دقیقه", text(shown, R.id.not_content));
        assertFalse(G.preferences.getBoolean("ReturnedPowerBank", true));
        assertTrue(G.preferences.getString("LendLocation", "").startsWith("ایستگاه مرکزی"));
        // The worker stores the lend time with a trailing Z, not the slash-separated form the QR
        // screen writes.
        assertTrue(G.preferences.getString("LendDateTime", "").endsWith("Z"));
        assertEquals("40000", G.preferences.getString("Price", ""));
    }

    @Test
    public void theLendCheckerAsksNothingWithoutANetwork() throws Exception {
        signIn(PHONE, "Sara");
        backend.lend(PHONE, "12345678");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the worker still reports success, but it posts no notification 25
        // and stores no LendLocation.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(WorkInfo.State.SUCCEEDED, runLendChecker().getState());
        assertNull(shadowOf(notifications()).getNotification(25));
        assertFalse(G.preferences.contains("LendLocation"));
    }

    @Test
    public void eventsStartActivitiesShowToastsAndPostNotifications() {
        // A ContextKey carrying an activity and a class name makes its subscriber start that
        // class.
        EventBus.getDefault().post(new ContextKey(start(SupportActivity.class), SplashActivity.class.getName()));
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A ContextTag shows its text as a toast.
        EventBus.getDefault().post(new ContextTag(app(), "hello", 1));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // A ContextSettings posts notification 26 with label as its title on the BatteryChecker
        // channel, and that channel exists afterwards.
        ContextSettings settings = new ContextSettings();
        settings.context = app();
        settings.code = R.drawable.ic_battery;
        settings.label = "battery";
        settings.value = "low";
        settings.enabled = true;
        EventBus.getDefault().post(settings);
        Notification posted = shadowOf(notifications()).getNotification(26);
        assertEquals("battery", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("BatteryChecker", posted.getChannelId());
        assertNotNull(notifications().getNotificationChannel("BatteryChecker"));
    }

    @Test
    public void startClearsAFirstLaunchAndStoresTheFirebaseToken() {
        // Once startup settles, FCMToken holds the Firebase instance token fetched during the
        // app's first onCreate.
        idle(10);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), G.preferences.getString("FCMToken", ""));
        // Seeds an old JWT and a first-launch flag that the second onCreate must clear.
        G.preferences.edit().putString("JWT", "old").putBoolean("FirstLaunch", true).commit();
        // Unregistering first means any receiver found after onCreate was registered by that call,
        // not left over from the first start.
        app().unregisterReceiver(G.batteryReceiver);
        G.preferences.edit().putBoolean("batteryCheck_info_notify", false).commit();
        // Fine-location permission plus a CdmaCellLocation let the startup path run with a CDMA
        // cell location available.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
        app().onCreate();                                 // on a CDMA phone too
        // The first-launch branch empties jwtToken and resets FirstLaunch to false.
        assertEquals("", G.jwtToken);
        assertFalse(G.preferences.getBoolean("FirstLaunch", true));
        // the clear also dropped the switched-off flag, so the receiver is registered again
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }
}
