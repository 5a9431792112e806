/*
 * On boot completion, cancels the LendReceiver alarm when the stored state says the power bank was
 * returned and a matching alarm intent still exists.
 */
package com.qualerex.paas.Broadcasts;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualerex.paas.Utils.G;

public class BootLendReceiver extends BroadcastReceiver {

    private String Boot_Action = Intent.ACTION_BOOT_COMPLETED;

    @Override
    public void onReceive(Context context, Intent intent) {
        // FLAG_NO_CREATE only looks up an existing alarm intent
        boolean alarmUp = (PendingIntent.getBroadcast(context, 666,
                new Intent(context, LendReceiver.class),
                PendingIntent.FLAG_NO_CREATE) != null);

        // The preference defaults to true, so with no stored state a found alarm is cancelled.
        if (intent.getAction().equalsIgnoreCase(Boot_Action)) {
            if (G.preferences.getBoolean("ReturnedPowerBank", true)
                    && alarmUp)
                LendReceiver.cancelAlarm(context);
        }
    }
}
