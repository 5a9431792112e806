/*
 * Decides where the app goes after the splash screen and refreshes the account state from the
 * server on the way. Without a network it shows a retry panel, and a tap on that panel re-runs the
 * same check. Without a stored token it waits five seconds and hands off to the login or intro
 * screen, depending on whether the intro was seen. With a token it posts device statistics to the
 * sync endpoint and then works through the reply. From the reply it checks the minimum app
 * version, stores rental and credit values, and sets push topics by credit tier. It then opens
 * registration, a rating screen or the map.
 */
package com.qualerex.paas.Activity.Loading;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import co.ronash.pushe.Pushe;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.Rate.RatingActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.context.ContextKey;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.request.JobSubmitter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    private final int splashDelayMs = 5000;
    private TextView loadingText, retryText;
    private LinearLayout loadingLayout;
    private FirebaseAnalytics analytics;
    /**
     * introShown is read once in onCreate. hasPendingRentRating is reset in onCreate and only ever
     * set to true, by a sync reply that carries a last unnotified rent result.
     */
    private boolean introShown, hasPendingRentRating;
    private RelativeLayout retryLayout;
    private SweetAlertDialog progressDialog;
    private String requestTag = "isLendPowerBank";
    private String channelId = "272";
    /**
     * Passed to showPowerBankChecker together with channelId, and cancelled through
     * NotificationManager when a reply grants lend permission or opens the rating screen.
     */
    private int notificationId = 25;


    /**
     * Must run before checkConnectionAndLoad, which toggles retryLayout and loadingText. The
     * progress dialog built here is later turned into the update prompt by showUpdateRequired.
     */
    private void initViews() {
        retryLayout = (RelativeLayout) findViewById(R.id.retry_layout);
        retryText = (TextView) findViewById(R.id.retry_txt);
        loadingText = (TextView) findViewById(R.id.txt_Loading);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_lay);
        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        // The retry panel starts hidden and is shown only when the network check, the sync request
        // or the reply parsing fails.
        retryLayout.setVisibility(View.GONE);
        retryText.setTypeface(G.fanumFontCopy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            loadingLayout.setBackgroundResource(R.drawable.splash_bg1);
    }

    /**
     * Chooses among three paths: the retry panel when offline, a timed hand-off when no token is
     * stored, or the sync request, whose callbacks either finish the activity or show the retry
     * panel. Runs from onCreate and again from each retry tap made with a network.
     */
    private void checkConnectionAndLoad() {

        if (!AppHelper.isNetworkAvailable(this)) {
            retryLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId();
            // An empty token skips the sync entirely, and the destination then depends only on
            // introShown.
            if (G.jwtToken.equals("")) {
                // finish runs inside the runnable, so the splash stays on screen for the 5000 ms
                // delay until the hand-off event is posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (introShown) {
                            EventBus.getDefault().post(new ContextKey(LoadingActivity.this, getPackageName() + ".Activity.Login.LoginActivity"));
                        } else {
                            EventBus.getDefault().post(new ContextKey(LoadingActivity.this, getPackageName() + ".Activity.Introduction.IntroActivity"));
                        }
                        finish();
                    }
                }, 5000);

            } else {
                JSONObject buildDataJson = new JSONObject();
                try {
                    // If building the statistics throws JSONException, the request still goes out
                    // with whatever the object already holds.
                    buildDataJson.put("statistics", DeviceInfo.buildInfoJson(
                            G.getCellInfo(this),
                            G.getConnectionType(this),
                            G.getChargingStatus(),
                            G.getScreenBrightness(this),
                            G.getAppVersionName(this)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new JobSubmitter(this, G.jwtToken, Request.Method.POST,
                        ApiEndpoints.baseUrl + ApiEndpoints.sync, buildDataJson, requestTag, new JobCallback() {

                    @Override
                    public void onError(@NonNull VolleyError error) {
                        // A request failure shows the retry panel and leaves the activity open,
                        // waiting for a retry tap.
                        retryLayout.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.INVISIBLE);
                    }


                    @Override
                    public void onSuccess(JSONObject response) {
                        boolean lendPermission;
                        try {
                            JSONObject result = response.getJSONObject("result");
                            lendPermission = result.getBoolean("lendPermission");
                            // The minimum version is committed before the comparison, so it is
                            // saved even when the update prompt follows.
                            G.preferences.edit().putString("minAppVersion", result.getString("minAppVersion")).commit();
                            // Used only if the package lookup throws; the comparison then treats
                            // the installed app as version 1.
                            String versionName = "1";

                            try {
                                versionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Versions are compared part by part as numbers, a missing part
                            // counting as 0. For example, a minimum of "1.2.3" against a current
                            // "1.2.2" requires an update, and "1.2.10" against "1.3.1" does not.
                            String[] minAppVersion = result.getString("minAppVersion").split("\\.");
                            String[] curAppVersion = versionName.split("\\.");
                            int comparison = 0;
                            // The loop stops at the first part that differs; a positive result
                            // means the minimum is newer than the installed version.
                            for (int i = 0; comparison == 0 && i < Math.max(minAppVersion.length, curAppVersion.length); i++)
                                comparison = Integer.compare(versionPart(minAppVersion, i), versionPart(curAppVersion, i));
                            if (comparison > 0) {
                                showUpdateRequired();
                                // Returns without finish, so the splash stays under the update
                                // dialog and none of the later reply values are stored.
                                return;
                            }


                            // The lend address and time are read with getString, so a reply that
                            // lacks them throws JSONException after showPowerBankChecker has
                            // already run.
                            if (!lendPermission) {
                                AppHelper.showPowerBankChecker(LoadingActivity.this, channelId, notificationId);
                                G.preferences.edit()
                                        .putBoolean("ReturnedPowerBank", false)
                                        .putString("LendLocation", result.getString("lendAddress"))
                                        .putString("LendDateTime", result.getString("lendDateTime"))
                                        .commit();
                            } else {
                                // getString returns a JSON null as the text null, so this test is
                                // true only when a rent result is present.
                                if (!result.getString("lastNotNotifiedRentResult").equals("null")) {
                                    hasPendingRentRating = true;
                                }
                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(notificationId);
                                }
                                G.preferences.edit().putBoolean("ReturnedPowerBank", true).commit();
                            }

                            // If any of these five keys is missing, JSONException is thrown, the
                            // earlier commits stay in place, and the retry panel is shown.
                            G.preferences.edit()
                                    .putLong("Credit", result.getLong("credit"))
                                    .putLong("baseCredit", result.getLong("baseCredit"))
                                    .putLong("giftCredit", result.getLong("giftCredit"))
                                    .putInt("giftCreditExpireIn", result.getInt("giftCreditExpireIn"))
                                    .putLong("deposit", result.getLong("deposit"))
                                    .commit();
                            // The name and email are stored only when the reply's name is neither
                            // empty nor null, so a blank reply keeps a name saved by an earlier
                            // run.
                            if (!result.getString("name").equals("null") && !result.getString("name").equals("")) {
                                G.preferences.edit()
                                        .putString("name", result.getString("name"))
                                        .putString("email", result.getString("userEmail"))
                                        .commit();
                            }
                            String creditTag = "";
                            // Credit picks one tier: 0 gives NoCredit, below 1000000 gives
                            // LowCredit (for example 250000, or any negative value), and 1000000
                            // or more gives HighCredit. Each branch subscribes Pushe to its own
                            // tier and unsubscribes both services from the other two tiers.
                            if (result.getLong("credit") == 0) {
                                creditTag = "NoCredit";
                                Pushe.subscribe(LoadingActivity.this, "NoCredit");
                                Pushe.unsubscribe(LoadingActivity.this, "LowCredit");
                                Pushe.unsubscribe(LoadingActivity.this, "HighCredit");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("LowCredit");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("HighCredit");
                            } else if (result.getLong("credit") < 1000000) {
                                creditTag = "LowCredit";
                                Pushe.subscribe(LoadingActivity.this, "LowCredit");
                                Pushe.unsubscribe(LoadingActivity.this, "NoCredit");
                                Pushe.unsubscribe(LoadingActivity.this, "HighCredit");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("NoCredit");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("HighCredit");
                            } else {
                                creditTag = "HighCredit";

                                Pushe.subscribe(LoadingActivity.this, "HighCredit");
                                Pushe.unsubscribe(LoadingActivity.this, "NoCredit");
                                Pushe.unsubscribe(LoadingActivity.this, "LowCredit");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("NoCredit");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("LowCredit");
                            }
                            // The Firebase subscription for the tier chosen above is made once,
                            // here, after the branch.
                            FirebaseMessaging.getInstance().subscribeToTopic(creditTag).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    boolean isSuccessful = task.isSuccessful();
                                }
                            });
                            // Gift credit is read as a double, so any nonzero amount, even a
                            // fraction, adds the withGift topic on both services; zero removes it.
                            if (result.getDouble("giftCredit") != 0) {
                                creditTag = "withGift";
                                Pushe.subscribe(LoadingActivity.this, creditTag);
                                FirebaseMessaging.getInstance().subscribeToTopic(creditTag).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        boolean isSuccessful = task.isSuccessful();
                                    }
                                });
                            } else {
                                Pushe.unsubscribe(LoadingActivity.this, "withGift");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("withGift");
                            }

                            // Reads the stored name, which may come from an earlier run, rather
                            // than the reply. An empty name sends the user to registration ahead
                            // of any rating or map screen.
                            if (G.preferences.getString("name", "").equals("")) {
                                EventBus.getDefault().post(new ContextKey(LoadingActivity.this, getPackageName() + ".Activity.Register.RegisterActivity"));
                            } else {
                                if (hasPendingRentRating) {
                                    // The flag was set from this same key, so a value that is not
                                    // an object throws JSONException here and shows the retry
                                    // panel.
                                    JSONObject rentResult = result.getJSONObject("lastNotNotifiedRentResult");
                                    Intent intent = new Intent(LoadingActivity.this, RatingActivity.class);
                                    // Unlike the other destinations, which go through EventBus,
                                    // RatingActivity is started directly. Its extras copy six rent
                                    // fields, with duration stored under lendDuration.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("returnAddress", rentResult.getString("returnAddress"));
                                    intent.putExtra("lendAddress", rentResult.getString("lendAddress"));
                                    intent.putExtra("lendDateTime", rentResult.getString("lendDateTime"));
                                    intent.putExtra("returnDateTime", rentResult.getString("returnDateTime"));
                                    intent.putExtra("chargedPrice", rentResult.getString("chargedPrice"));
                                    intent.putExtra("lendDuration", rentResult.getString("duration"));
                                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (notificationManager != null) {
                                        notificationManager.cancel(notificationId);
                                    }
                                    startActivity(intent);

                                } else {
                                    EventBus.getDefault().post(new ContextKey(LoadingActivity.this, getPackageName() + ".Activity.Map.MapActivity"));
                                }
                            }
                            // Reached after every navigation branch; the update-version return and
                            // a JSONException both skip it.
                            finish();

                        } catch (JSONException e) {
                            // Preference commits and topic changes made before the failing key
                            // stay in effect.
                            retryLayout.setVisibility(View.VISIBLE);
                            loadingText.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }


                    }
                }).submit();

            }

        }
    }

    /**
     * The number that part i of a version starts with, or 0 when the part is missing or starts
     * with no digit: "10" gives 10 and "1-beta" gives 1.
     */
    private static int versionPart(String[] parts, int i) {
        // The pattern removes everything from the first non-digit onward, so "beta" leaves an
        // empty string and gives 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Reuses the progress dialog as a single-button error prompt. Confirming opens an ACTION_VIEW
     * intent for the update page, dismisses the dialog and finishes the activity.
     */
    private void showUpdateRequired() {
        progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        progressDialog.setContentText("نسخه ساویتا شما پشتیبانی نمی شود.لطفا بروز رسانی نمایید.");
        progressDialog.showCancelButton(false);
        progressDialog.setConfirmText("بروز رسانی");
        progressDialog.show();
        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://update-site.example"));
                startActivity(intent);
                progressDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initViews();
        // Reset before any sync, so only a reply handled by this instance can set it.
        hasPendingRentRating = false;
        analytics = FirebaseAnalytics.getInstance(this);
        // Initialised before checkConnectionAndLoad, because the sync reply subscribes and
        // unsubscribes Pushe topics.
        Pushe.initialize(this, false);
        introShown = G.preferences.getBoolean("isShowedIntroApp", false);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while still offline keeps the panel and adds a no-internet flashbar. With
                // a network, the panel is swapped for the loading text and the whole load runs
                // again, including a fresh five-second wait when no token is held.
                if (!AppHelper.isNetworkAvailable(LoadingActivity.this)) {
                    retryLayout.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.INVISIBLE);
                    AppHelper.showNoInternetFlashbar(LoadingActivity.this);
                } else {
                    retryLayout.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    checkConnectionAndLoad();
                }

            }
        });
        checkConnectionAndLoad();
    }
}
