/*
 * Receives Firebase messages and token updates and passes each to the Pushe SDK first. Data
 * messages that Pushe does not claim become JSON and are handled as a rental result: the lend
 * reminder is cleared, the returned state is synced into G.preferences, and RatingActivity opens
 * with the rental details. A new token is sent to the server with device statistics and then
 * stored, so the same token is not sent twice.
 */
package com.qualerex.paas.Services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import co.ronash.pushe.Pushe;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.Rate.RatingActivity;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobSubmitter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    /**
     * Same id as the lend reminder that LendPowerBankWorker posts, so a received result removes
     * that reminder.
     */
    private int notificationId = 25;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Pushe.getFcmHandler(FCMService.this).onMessageReceived(remoteMessage)) {
            // If the notification was from pushe, handle it in the sdk
            return;
        }

        if (remoteMessage.getData().size() > 0) {
            JSONObject res = new JSONObject(remoteMessage.getData());
            handleRatingNotification(res);
        }
    }

    private void handleRatingNotification(JSONObject response) {
        Context con = getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(notificationId);
        try {
            Intent intent = new Intent(con, RatingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Writes only when the value differs. This write happens before the string extras are
            // read, so it stays even if a later key is missing.
            if (response.getBoolean("isReturn") !=
                    G.preferences.getBoolean("ReturnedPowerBank", true)) {
                G.preferences.edit().putBoolean("ReturnedPowerBank", response.getBoolean("isReturn")).commit();
            }
            // Each getString throws JSONException when its key is absent, which skips
            // startActivity for the whole message.
            intent.putExtra("returnAddress", response.getString("returnAddress"));
            intent.putExtra("lendAddress", response.getString("lendAddress"));
            intent.putExtra("lendDateTime", response.getString("lendDateTime"));
            intent.putExtra("returnDateTime", response.getString("returnDateTime"));
            intent.putExtra("chargedPrice", response.getString("chargedPrice"));
            con.startActivity(intent);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(final String token) {
        Pushe.getFcmHandler(FCMService.this).onNewToken(token);
        // An unchanged token returns early, after Pushe has still been given it.
        if (G.preferences.getString("FCMToken", "").equals(token))
            return;
        JSONObject body = new JSONObject();
        try {
            body.put("FCMToken", token);
            Context con = getApplicationContext();
            body.put("statistics",
                    DeviceInfo.buildInfoJson(G.getCellInfo(con),
                            G.getConnectionType(con),
                            G.getChargingStatus(),
                            G.getScreenBrightness(con),
                            G.getAppVersionName(con)));

        } catch (Exception ex) {
            // If building the statistics fails, the body is still sent, holding just the token.
            ex.printStackTrace();
        }

        // Success needs no action. Errors go to AppHelper.getErrorMessage with this service as the
        // context.
        JobCallback callback = new JobCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(@NonNull VolleyError error) {
                AppHelper.getErrorMessage(FCMService.this, error);
            }
        };

        new JobSubmitter(
                FCMService.this,
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.updateFcmToken,
                body,
                "updateFcmToken",
                callback).submit();
        // The token is stored right after submit without waiting for the callback, so this method
        // will not send that same token again even if the upload failed.
        G.preferences.edit().putString("FCMToken", token).commit();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
