/*
 * Shows a profile form where the user edits a name and email next to a read-only phone number, and
 * sends changed values to the registration endpoint. The register button checks the name length.
 * It then closes the screen when both trimmed fields equal the stored values, and otherwise calls
 * sendRegistration. That method shows a progress dialog and runs a JobPollTask that POSTs name,
 * email and device statistics. On success the values are stored, a sign-up event is logged, a
 * ContextKey naming the map activity is posted on EventBus and the screen finishes. The toolbar
 * label doubles as a logout button that clears the stored JWT and restarts the app.
 */
package com.qualerex.paas.Activity.Register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.context.ContextKey;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobPollTask;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * One dialog, created in onCreate as a progress alert, is switched in place between progress
     * and error states, so every callback below acts on the same instance.
     */
    private SweetAlertDialog dialog;
    private Toolbar toolbar;
    private FirebaseAnalytics analytics;
    /**
     * Kept as a field so onDestroy can cancel it; declared as a plain AsyncTask, so it is cast
     * back to JobPollTask to execute.
     */
    private AsyncTask registerTask;

    private Button registerButton;
    private TextInputEditText nameEditText;
    private TextInputEditText phoneEditText;
    private TextInputEditText emailEditText;

    /**
     * With no network, only a flashbar is shown and no dialog or request is created.
     */
    private void sendRegistration() {
        if (AppHelper.isNetworkAvailable(this)) {
            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
            dialog.setTitleText(R.string.dialog_txt_loading);
            dialog.showContentText(false);
            // Made non-cancelable so the progress state stays until a callback replaces or
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();

            JSONObject registerObject = new JSONObject();
            // Any exception here is swallowed and the request still goes out with whatever was put
            // before the failure; if building statistics throws, name and email are still sent
            // without it.
            try {
                registerObject.put("name", nameEditText.getText().toString().trim());
                registerObject.put("email", emailEditText.getText().toString().trim());

                JSONObject statisticsObject = DeviceInfo.buildInfoJson(
                        G.getCellInfo(this),
                        G.getConnectionType(this),
                        G.getChargingStatus(),
                        G.getScreenBrightness(this),
                        G.getAppVersionName(this)
                );
                registerObject.put("statistics", statisticsObject);
            } catch (Exception ignored) {
            }
            // The task posts registerObject with the current token to baseUrl plus
            // completeRegistration; both callbacks reuse the shared dialog rather than creating
            // new ones.
            registerTask = new JobPollTask(
                    this,
                    G.jwtToken,
                    Request.Method.POST,
                    ApiEndpoints.baseUrl + ApiEndpoints.completeRegistration,
                    registerObject,
                    "confirm",
                    new JobCallback() {

                        @Override
                        public void onError(@NonNull VolleyError error) {
                            // The progress dialog turns into an error alert with an empty title
                            // and the message as content; its only button just dismisses it.
                            String message = AppHelper.getErrorMessage(RegisterActivity.this, error);
                            dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            dialog.setTitleText("");
                            dialog.showContentText(true);
                            dialog.setContentText(message);
                            dialog.showCancelButton(false);
                            dialog.setConfirmText("تایید");
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // The dialog is closed first, so it is gone even if a later step
                                // in this block throws.
                                dialog.dismiss();
                                // Stored once the server has them, so a failed request leaves the
                                // stored name and email as they were and a retry sends them.
                                G.preferences.edit().putString("name", nameEditText.getText().toString().trim()).apply();
                                G.preferences.edit().putString("email", emailEditText.getText().toString().trim()).apply();
                                // The sign-up event is logged with an empty parameter bundle.
                                Bundle bundle = new Bundle();
                                analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                                // The target is given as a class-name string built from the
                                // package name, for example package plus
                                // ".Activity.Map.MapActivity".
                                EventBus.getDefault().post(new ContextKey(RegisterActivity.this, getPackageName() + ".Activity.Map.MapActivity"));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            ((JobPollTask) registerTask).execute();
        } else
            AppHelper.showNoInternetFlashbar(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //init our toolbar
        toolbar = findViewById(R.id.reg_toolbar);
        // Styles the toolbar name label as a small red rounded button, because it serves as the
        // logout control handled below.
        ImageView toolbarImage = toolbar.findViewById(R.id.toolbar_icon);
        toolbarImage.setImageResource(R.drawable.app_icon);
        final TextView toolbarName = toolbar.findViewById(R.id.toolbar_name);
        toolbarName.setText("خروج");
        toolbarName.setTextColor(getResources().getColor(R.color.white));
        toolbarName.setPadding(20, 5, 20, 5);
        toolbarName.setTextSize(12);
        toolbarName.setBackgroundResource(R.drawable.red_round);
        ImageView backBtn = toolbar.findViewById(R.id.toolbar_back);
        toolbarName.setTypeface(G.fanumFontCopy);

        setSupportActionBar(toolbar);

        dialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
        analytics = FirebaseAnalytics.getInstance(this);

        registerButton = findViewById(R.id.register_changes);
        registerButton.setTypeface(G.fanumFontCopy);

        nameEditText = findViewById(R.id.name_edit_text);
        phoneEditText = findViewById(R.id.phone_edit_text);
        emailEditText = findViewById(R.id.email_edit_text);

        nameEditText.setTypeface(G.fanumFontCopy);

        emailEditText.setTypeface(G.fanumFontCopy);

        phoneEditText.setTypeface(G.fanumFontCopy);
        // The phone number comes from the "phone_number" preference (empty if unset) and is
        // disabled and non-focusable, so it is shown but never edited or sent.
        phoneEditText.setText(G.preferences.getString("phone_number", ""));
        phoneEditText.setEnabled(false);
        phoneEditText.setFocusable(false);

        // The email is restored only when a name is stored. The second getString calls return the
        // value just checked as non-empty, so their default arguments are not used.
        if (G.preferences.getString("name", "").length() != 0) {
            nameEditText.setText(G.preferences.getString("name", "نام کاربر"));
            if (G.preferences.getString("email", "").length() != 0)
                emailEditText.setText(G.preferences.getString("email", "email@gmail.com"));
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is offered only when a token is held in memory; otherwise a flashbar says
                // the user has not registered yet.
                if (!G.jwtToken.equals("")) {
                    final SweetAlertDialog confirmDialog = AppHelper.createSweetAlert(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE);

                    confirmDialog.setContentText("اطمینان دارید که می خواهید از پروفایل خود خارج شوید؟");
                    confirmDialog.setContentTextSize(15);
                    confirmDialog.setConfirmButton("بله",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @SuppressLint("ApplySharedPref")
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    confirmDialog.dismiss();
                                    // commit writes synchronously, unlike apply, so the empty JWT
                                    // is on disk before System.exit ends the process; the
                                    // SuppressLint annotation above covers that lint warning.
                                    G.preferences.edit().putString("JWT", "").commit();
                                    // Restarts from the launcher component as a fresh task.
                                    // Exiting the process also drops in-memory state such as
                                    // G.jwtToken, so the next start reads the
                                    // cleared preference.
                                    Intent intent = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                                    startActivity(intent);
                                    System.exit(0);
                                }
                            });
                    confirmDialog.setCancelButton("خیر",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    confirmDialog.dismiss();
                                }
                            });
                    confirmDialog.show();
                } else {
                    AppHelper.showTopFlashbar("شما هنوز ثبت نام نکرده\u200cاید!!!", R.drawable.name, RegisterActivity.this);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must have at least 2 characters. If both trimmed fields equal the
                // stored name and email, the screen closes without a request.
                if (nameEditText.getText().length() >= 2) {
                    if (nameEditText.getText().toString().trim().equals(G.preferences.getString("name", "")) && emailEditText.getText().toString().trim().equals(G.preferences.getString("email", "")))
                        finish();
                    else {
                        sendRegistration();
                    }
                } else if (nameEditText.getText().length() < 2) {
                    AppHelper.showTopFlashbar("حداقل طول این بخش ۲ حرف می\u200cباشد.", R.drawable.name, RegisterActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the registration task only if it is still pending or running, so a finished task
        // is left alone.
        if (registerTask != null && registerTask.getStatus() != AsyncTask.Status.FINISHED)
            registerTask.cancel(true);
    }
}
