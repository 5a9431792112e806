/*
 * Shows the power bank reminder when its alarm fires and lets other code cancel that alarm.
 * getLendPendingIntent uses the same request code 666 and target class as BootLendReceiver's
 * lookup, so cancelAlarm matches the alarm that lookup finds.
 */
package com.qualerex.paas.Broadcasts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualerex.paas.Utils.AppHelper;

public class LendReceiver extends BroadcastReceiver {
    private String channelId = "272";
    private int notificationId = 25;

    /**
     * Taken from the context that cancelAlarm is given; null where the device has none.
     */
    private static AlarmManager alarmManager;

    public static void cancelAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(getLendPendingIntent(context));
    }

    /**
     * FLAG_UPDATE_CURRENT reuses a matching pending intent rather than making a second one, so
     * AlarmManager.cancel finds the one the alarm holds.
     */
    private static PendingIntent getLendPendingIntent(Context context) {
        return PendingIntent.getBroadcast(
                context, 666, new Intent(context, LendReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null)
            return;

        if (intent == null)
            return;

        // The alarm intent carries no action, so only actionless broadcasts show the checker under
        // notification id 25.
        if (intent.getAction() == null) {
            AppHelper.showPowerBankChecker(context, channelId, notificationId);
        }
    }
}
