/*
 * Runs as a WorkManager job that, when the network is up, asks the server whether the current
 * power bank rental is still open. JobPoller posts an empty JSON body, and the callback reads
 * result.isReturn. For an open rental the callback saves the lend details in G.preferences and
 * posts notification 25 with the pickup place and the time elapsed. doWork returns success whether
 * or not a request was made.
 */
package com.qualerex.paas.Services;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.NotificationHelper;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobPoller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether the current rental is still open; if not returned, stores the lend details and
 * shows notification 25 with where the power bank was taken and for how long it has been out.
 */
public class LendPowerBankWorker extends Worker {

    /**
     * Set at the start of each doWork and read later by the callback.
     */
    private Context context;
    /**
     * Turned into the text "272" for NotificationHelper, the same channel text that LendReceiver
     * passes on.
     */
    private int channelId = 272;

    public LendPowerBankWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        context = getApplicationContext();

        // Without a network no request is made, and the job still reports success, so WorkManager
        // does not retry it.
        if (AppHelper.isNetworkAvailable(context))
            checkLendState();
        return Result.success();
    }

    private void checkLendState() {
        JobPoller jobPoller = new JobPoller(
                context,
                G.jwtToken,
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.checkPbReturnState,
                new JSONObject(),
                "TagServiceLendNotify",
                new JobCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject result = response.getJSONObject("result");
                            boolean isReturned = result.getBoolean("isReturn");
                            if (!isReturned) {
                                String lendDateTime = result.getString("lendDateTime");
                                // The details are saved before the date is parsed, so a bad date
                                // still leaves them stored but skips the notification.
                                G.preferences.edit()
                                        .putBoolean("ReturnedPowerBank", false)
                                        .putString("LendLocation", result.getString("lendAddress"))
                                        .putString("LendDateTime", lendDateTime)
                                        .putString("Price", result.getString("chargedPrice")).apply();

                                String loc = "محل دریافت : " + result.getString("lendAddress");
                                // Setting the UTC zone lets the literal Z timestamp parse as a UTC
                                // instant instead of shifting by the device offset.
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                                Date currentTime = Calendar.getInstance().getTime();
                                TimeZone tm = TimeZone.getTimeZone("UTC");
                                sdf1.setTimeZone(tm);
                                // Elapsed time runs from the parsed lend instant to now. A lend
                                // made 90 minutes ago reaches formatDuration as a 90-minute span.
                                String duration = "مدت استفاده : " + AppHelper.formatDuration(sdf1.parse(lendDateTime), currentTime);
                                NotificationHelper ntf = new NotificationHelper(context, channelId + "");
                                // Id 25 is the id that FCMService cancels when a rental result
                                // arrives.
                                ntf.showNotification(
                                        "Lend Power Bank Checker",
                                        loc + "\n" + duration,
                                        25,
                                        R.drawable.ic_battery,
                                        false,
                                        true,
                                        true
                                );

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull VolleyError volleyError) {
                    }
                }
        );
        // poll starts the request, and all handling happens in the callback above.
        jobPoller.poll();
    }
}
