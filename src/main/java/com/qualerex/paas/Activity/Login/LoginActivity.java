/*
 * Runs a two-step phone sign-in screen: the user enters a mobile number and accepts the terms, the
 * number is posted to the sign-up endpoint, and on success the screen swaps to a four-digit code
 * step with a 60-second timer. The code is posted to the confirmation endpoint along with the
 * stored FCM token and device statistics. A returned access token is saved in G and in preferences
 * before LoadingActivity starts. One SweetAlertDialog is reused for every request: showLoading
 * turns it into a spinner, and each error callback turns it into an error box.
 */
package com.qualerex.paas.Activity.Login;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.chaos.view.PinView;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.Loading.LoadingActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.network.request.JobSubmitter;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone step and the code step share one layout; only one of the two containers is visible at
 * a time, and the visibility calls in initViews, the sign-up success handler and resetPhoneInput
 * switch between them.
 */
public class LoginActivity extends BaseActivity {

    private LinearLayout phoneNumberLayout, verifyCodeLayout;
    private FormEditText phoneNumberInput;
    private TextView termsLink, helpVerifyCodeText, editPhoneNumberText, phoneText;
    private Button signInButton, submitCodeButton;
    private CheckBox acceptLawsCheckBox;
    private SweetAlertDialog progressDialog;
    private PinView codeView;

    /**
     * Stays null until the first sign-up succeeds and is set to null again by resetPhoneInput, so
     * the cancel calls on it rely on that order of calls.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Holds the code last taken from the pin view; confirmCode reads it from here rather than from
     * the view.
     */
    private String verifyCode;
    /**
     * Set by the timer when the 60 seconds run out and reset by startCountDown; both the
     * auto-submit path and the submit button refuse to send a code while it is true.
     */
    private boolean codeExpired = false;
    private FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        // Closes this activity and the activities below it in the task instead of only this one,
        // so back leaves the app rather than returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        analytics = FirebaseAnalytics.getInstance(this);

        initViews();

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the text forms a full valid number, the keyboard is hidden and focus moves
                // to the sign-in button so the next tap can go straight to it.
                if (isPhoneNumberValid()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    signInButton.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the terms page in whatever app handles a VIEW intent for that address.
                intent.setData(Uri.parse("http://app.example/terms"));
                startActivity(intent);
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions must hold; otherwise the terms warning is shown first, and the
                // invalid-number warning appears only when the box is already checked.
                if (isPhoneNumberValid() && acceptLawsCheckBox.isChecked()) {
                    // Disabling the field freezes the number that is sent; every sign-up failure
                    // path turns it back on.
                    phoneNumberInput.setEnabled(false);
                    requestSignUp();
                } else {
                    if (!acceptLawsCheckBox.isChecked()) {
                        AppHelper.showWarningFlashbar("جهت ثبت نام شما باید قوانین و مقررات را مطالعه و قبول کنید.", R.drawable.name, LoginActivity.this);
                    } else {
                        AppHelper.showWarningFlashbar("شماره وارد شده معتبر نمی‌باشد.", R.drawable.name, LoginActivity.this);
                    }
                }
            }
        });

        // Selected digit slots get the primary colour and unselected ones light gray; this list is
        // applied to the pin lines whenever fewer than four digits are present.
        int[][] colorStateList = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_selected}  // not selected
        };

        int[] colorList = new int[]{
                getResources().getColor(R.color.colorPrimary1),
                getResources().getColor(R.color.gray_light)
        };

        ColorStateList dynamicColor = new ColorStateList(colorStateList, colorList);

        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching four characters sends the code at once, without a tap on the button.
                // Clearing the view, as the error handler and resetPhoneInput do, fires this
                // method again with length 0 and restores the two-colour lines.
                if (codeView.getText().toString().length() == 4) {

                    submitCodeButton.requestFocus();
                    codeView.setLineColor(getResources().getColor(R.color.colorPrimary1));

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (!codeExpired) {
                        verifyCode = s.toString();
                        confirmCode();
                    }
                } else {
                    codeView.setLineColor(dynamicColor);
                }
            }
        });

        editPhoneNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPhoneInput();
            }
        });

        submitCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button path repeats the length and expiry checks so that a partial or late
                // code is reported instead of sent; expiry is checked first, so an expired
                // four-digit code gets the timeout warning.
                verifyCode = codeView.getText().toString();

                if (verifyCode.length() == 4 && !codeExpired) {
                    confirmCode();
                } else {
                    if (codeExpired) {
                        AppHelper.showWarningFlashbar("زمان ورود کد به پایان رسیده است ", R.drawable.close_clock, LoginActivity.this);
                    } else {
                        AppHelper.showWarningFlashbar("کد وارد شده معتبر نمی‌باشد.", R.drawable.name, LoginActivity.this);
                    }
                }
            }
        });
    }

    private boolean isPhoneNumberValid() {

        // Accepts an optional leading 0, then 9 and nine more digits, with up to two spaces,
        // dashes or parentheses after each part. For example, "09123456789" matches as 0, 9, 1 and
        // eight digits, and "9123456789" also matches. matches() must cover the whole trimmed
        // text, so extra characters fail. The pattern is compiled on every call, which happens on
        // each keystroke.
        Pattern pattern = Pattern.compile("(0)?([ ]|-|[()]){0,2}9[0-9]([ ]|-|[()]){0,2}(?:[0-9]([ ]|-|[()]){0,2}){8}");
        Matcher matcher = pattern.matcher(phoneNumberInput.getText().toString().trim());

        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private void initViews() {

        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
        // The dialog cannot be dismissed with back, so the user waits for each request to end and
        // dismisses errors only through the confirm button.
        progressDialog.setCancelable(false);

        phoneNumberLayout = findViewById(R.id.ln_login_send_phone_number);
        acceptLawsCheckBox = findViewById(R.id.acceptLaws);
        termsLink = findViewById(R.id.online_seen);
        phoneNumberInput = findViewById(R.id.edt_login_phone_number);
        signInButton = findViewById(R.id.btn_login_signIn);

        verifyCodeLayout = findViewById(R.id.ln_login_send_verify_code);
        phoneText = findViewById(R.id.phone_txtView);
        helpVerifyCodeText = findViewById(R.id.txt_login_help_verify_code);
        editPhoneNumberText = findViewById(R.id.txt_login_edit_phone_number);
        submitCodeButton = findViewById(R.id.btn_login_submit_code_sms);
        codeView = findViewById(R.id.code_word);

        phoneNumberInput.setTypeface(G.mediumFont);
        acceptLawsCheckBox.setTypeface(G.normalFont);
        codeView.setTypeface(G.fanumFontCopy);
        helpVerifyCodeText.setTypeface(G.fanumFontCopy);
        phoneNumberInput.requestFocus();

        // Only the phone step is visible at start; the code step appears after a successful
        // sign-up.
        verifyCodeLayout.setVisibility(View.GONE);
    }

    private void requestSignUp() {

        if (!AppHelper.isNetworkAvailable(this)) {
            AppHelper.showNoInternetFlashbar(this);
            // Re-enables the field that the sign-in click disabled, because no request will be
            // made.
            phoneNumberInput.setEnabled(true);
        } else {
            showLoading();

            JSONObject params = new JSONObject();
            try {
                // The raw text is sent untrimmed and may include the separators the pattern
                // allows.
                params.put("phoneNumber", phoneNumberInput.getText().toString());
                params.put("statistics", DeviceInfo.buildInfoJson(
                        G.getCellInfo(this),
                        G.getConnectionType(this),
                        G.getChargingStatus(),
                        G.getScreenBrightness(this),
                        G.getAppVersionName(this)));
            } catch (Exception e) {
                // A failure while building the parameters is only printed; the request still goes
                // out with whatever was put before the failure.
                e.printStackTrace();
            }

            new JobSubmitter(this, Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.signUp, params, "singUp",
                    new JobCallback() {
                        @Override
                        public void onError(@NonNull VolleyError error) {
                            String message = AppHelper.getErrorMessage(LoginActivity.this, error);

                            // Switches the shared spinner dialog into an error box with the
                            // server's message and a single confirm button.
                            progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            progressDialog.showContentText(true);
                            progressDialog.setTitleText("");
                            progressDialog.setContentText(message);
                            progressDialog.showCancelButton(false);
                            progressDialog.setConfirmText("تایید");
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    progressDialog.dismiss();
                                }
                            });
                            // Gives the number back for editing so the user can correct it and try
                            // again.
                            phoneNumberInput.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            phoneNumberLayout.setVisibility(View.GONE);
                            verifyCodeLayout.setVisibility(View.VISIBLE);

                            String phonenumber = phoneNumberInput.getText().toString();

                            // Drops the first character of an 11-character number for display, so
                            // "09123456789" is shown as "9123456789". Other lengths, including
                            // those with separators, are shown as typed.
                            if (phonenumber.length() == 11)
                                phonenumber = phonenumber.substring(1);

                            phoneText.setText(phonenumber);

                            codeView.requestFocus();

                            progressDialog.setConfirmText("تایید");
                            progressDialog.dismiss();

                            // The code step is only usable once the timer is running; each
                            // successful sign-up starts a fresh 60-second window.
                            startCountDown();
                        }
                    }).submit();
        }
    }

    private void confirmCode() {

        if (!AppHelper.isNetworkAvailable(this)) {
            AppHelper.showNoInternetFlashbar(LoginActivity.this);
        } else {
            showLoading();

            JSONObject params = new JSONObject();
            try {
                // The FCM token is read from preferences and sent as an empty string when none is
                // stored.
                params.put("fcmToken", G.preferences.getString("FCMToken", ""));
                params.put("token", verifyCode);
                params.put("statistics", DeviceInfo.buildInfoJson(
                        G.getCellInfo(this),
                        G.getConnectionType(this),
                        G.getChargingStatus(),
                        G.getScreenBrightness(this),
                        G.getAppVersionName(this)
                ));
            } catch (Exception ignored) {
            }

            new JobSubmitter(this, Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.confirmation, params, "confirm",
                    new JobCallback() {
                        @Override
                        public void onError(@NonNull VolleyError error) {
                            String message = AppHelper.getErrorMessage(LoginActivity.this, error);

                            progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            progressDialog.setTitleText("");
                            progressDialog.showContentText(true);
                            progressDialog.setContentText(message);
                            progressDialog.showCancelButton(false);
                            progressDialog.setConfirmText("تایید");
                            // A failed confirmation clears the code typed, so another can be
                            // typed; the number stays for the next try.
                            codeView.setText("");
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    progressDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // The token is read from result.access_token. A missing field
                                // lands in the catch below, which shows it as an error, and the
                                // user stays on this screen.
                                String jwtToken = response.getJSONObject("result").getString("access_token");

                                // The token is kept both in memory for current requests and in
                                // preferences under "JWT"; commit() writes it synchronously before
                                // the next screen starts.
                                G.jwtToken = jwtToken;
                                G.preferences.edit().putString("JWT", jwtToken).commit();
                                // The trimmed number is saved, unlike the untrimmed value sent to
                                // the server.
                                G.preferences.edit().putString("phone_number", phoneNumberInput.getText().toString().trim()).commit();
                                progressDialog.dismiss();

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "phone");
                                // Logs a sign-up event with "phone" as the method after the token
                                // is stored and before navigation.
                                analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

                                Intent intent = new Intent(LoginActivity.this, LoadingActivity.class);
                                startActivity(intent);
                                // Stops the timer so it no longer updates this screen's text after
                                // the activity finishes.
                                countDownTimer.cancel();
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Routes a malformed response through the same error dialog as a
                                // network failure.
                                onError(new VolleyError(e));
                            }
                        }
                    }).submit();
        }
    }

    private void startCountDown() {

        codeExpired = false;
        // Runs for 60 seconds and ticks once a second, so a tick with 59999 ms left shows 59 in
        // the help text.
        countDownTimer = new CountDownTimer(60000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                helpVerifyCodeText.setText("عددهای کد ارسالی را با دقت وارد کنید\nمدت اعتبار کد: " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // After expiry the code is rejected locally; the user must go back through the
                // edit link and request a new code.
                codeExpired = true;
                editPhoneNumberText.setClickable(true);
            }
        }.start();
    }

    private void resetPhoneInput() {

        // Returns to the phone step. Clearing the pin view fires its watcher, which restores the
        // unselected line colours.
        verifyCodeLayout.setVisibility(View.GONE);
        codeView.setText("");
        // This requires a running timer, which a successful sign-up always creates before the edit
        // link is visible.
        countDownTimer.cancel();
        countDownTimer = null;
        phoneNumberLayout.setVisibility(View.VISIBLE);

        phoneNumberInput.setEnabled(true);
        phoneNumberInput.requestFocus();
    }

    private void showLoading() {
        // Resets the type because the error paths leave the shared dialog as ERROR_TYPE, and hides
        // the content text they showed.
        progressDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        progressDialog.setTitleText(R.string.dialog_txt_loading);
        progressDialog.showContentText(false);
        progressDialog.show();
    }
}
