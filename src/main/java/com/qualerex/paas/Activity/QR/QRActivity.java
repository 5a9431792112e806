/*
 * Lends a power bank from a station code that is either scanned as a QR code or typed in by hand.
 * Both inputs build the same JSON payload of qr and clientVersion and pass it to submitQrCode,
 * which adds device statistics and posts it through JobSubmitter. One SweetAlertDialog is reused
 * for the loading, warning, error and success states. Scanner reads are gated by the scanBusy flag
 * and by the reader's decoding switch, and each path that allows another scan resets both. Two
 * animators restart each other when they finish, so the scan line sweeps up and down until it is
 * paused.
 */
package com.qualerex.paas.Activity.QR;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.IncreaseCredit.IncreaseCreditActivity;
import com.qualerex.paas.Activity.PayDeposit.PayDepositActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobSubmitter;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in fields set up in onCreate, so every listener and callback below
 * reaches the same views, dialog and flags.
 */
public class QRActivity extends BaseActivity {

    private Button codeValidatorTab;
    private Button barcodeButton;
    private LinearLayout tabsLayout;
    private LinearLayout qrBackground;

    private ImageView frameImage;

    private EditText validCodeInput;
    private Button validateButton;
    private LinearLayout frameMovementLayout;
    private ImageView flashLightView;
    private LinearLayout qrLine;
    private TextView statusText;
    private FrameLayout scannerFrameLayout;
    private QRCodeReaderView scannerView;
    /**
     * These four values are read from preferences in onCreate and default to 0 when the keys were
     * never stored.
     */
    private Long credit;
    private Long baseCredit;
    private Long giftCredit;
    private Long deposit;
    private String qrCode;
    /**
     * This object is replaced with a new one on every submission, so a payload is never reused
     * between attempts.
     */
    private JSONObject requestParams;
    /**
     * This is handed to JobSubmitter as the action label for the request.
     */
    private String requestAction = "landPowerBankByQR";
    /**
     * The channel and notification ids are passed to AppHelper.showPowerBankChecker after a
     * successful lend.
     */
    private String channelId = "272";
    private int notificationId = 25;
    /**
     * A single dialog serves every state. Each path sets its own type, texts and confirm listener
     * before showing it, so values left over from a previous state are overwritten.
     */
    private SweetAlertDialog progressDialog;
    /**
     * The down and up animators restart each other when they end, which makes the line sweep back
     * and forth.
     */
    private ObjectAnimator lineDownAnimator;
    private ObjectAnimator lineUpAnimator;
    private boolean flashOn = false;
    /**
     * Set when a scanned code is accepted and cleared on every path that lets the user scan again.
     */
    private boolean scanBusy = false;
    private Flashbar flashBar = null;

    /**
     * Requires onCreate to have created progressDialog. The method adds a statistics entry to the
     * given object and posts it. If adding the statistics fails, the error is only logged and the
     * request is still sent without them.
     */
    private void submitQrCode(JSONObject data) {

        // The dialog may still be in a warning or error state from an earlier attempt, so it is
        // switched back to a progress dialog first.
        progressDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        progressDialog.setTitleText(R.string.dialog_txt_loading);
        progressDialog.setContentText("تا دریافت نتیجه دستگاه را ترک نکنید.");
        // The loading dialog is not cancelable, so the user cannot close it while waiting for the
        // answer.
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            data.put("statistics", DeviceInfo.buildInfoJson(G.getCellInfo(this),
                    G.getConnectionType(this), G.getChargingStatus(),
                    G.getScreenBrightness(this), G.getAppVersionName(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is a POST to the base URL plus the lend endpoint and carries the stored JWT.
        // Exactly one of the two callbacks below updates the dialog.
        new JobSubmitter(QRActivity.this, G.jwtToken, Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.lendPowerbankByWallet, data, requestAction, new JobCallback() {
            @Override
            public void onError(@NonNull VolleyError error) {

                String errorMessage = AppHelper.getErrorMessage(QRActivity.this, error);
                progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                progressDialog.setTitleText("درخواست با خطا مواجه شد!");
                progressDialog.setContentText(errorMessage);
                progressDialog.showCancelButton(false);
                // shown again in case the screen stopped, and so dismissed it, meanwhile
                progressDialog.show();
                // errors without a server response are treated like any other error
                final int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                // 420 leads to deposit payment, 454 to credit increase
                if (statusCode == 420) {
                    progressDialog.setConfirmText("پرداخت سپرده");
                } else if (statusCode == 454) {
                    progressDialog.setConfirmText("افزایش اعتبار");
                } else {
                    progressDialog.setConfirmText("تایید");
                }
                // This replaces any confirm listener set earlier. The final statusCode captured
                // above decides what the button does.
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        Intent intent = null;

                        // For example, a 454 response opens IncreaseCreditActivity and finish
                        // closes this screen, so going back does not return to the scanner.
                        if (statusCode == 420)
                            intent = new Intent(QRActivity.this, PayDepositActivity.class);
                        else if (statusCode == 454)
                            intent = new Intent(QRActivity.this, IncreaseCreditActivity.class);

                        // With any other code, including 0 when there is no response, the user
                        // stays here and both scanner gates are reopened.
                        if (intent == null) {
                            scannerView.setQRDecodingEnabled(true);
                            scanBusy = false;
                            progressDialog.dismiss();
                            return;
                        }
                        startActivity(intent);
                        finish();
                    }
                });

            }

            @Override
            public void onSuccess(JSONObject result) {

                try {

                    // The lend details sit in a nested result object, while the message is read
                    // from the top level further down.
                    JSONObject ResultJSON = result.getJSONObject("result");

                    // If either field is missing from the result, the catch below runs and none of
                    // the following steps happen: the answer is shown as an error instead.
                    String lendAddress = ResultJSON.getString("lendAddress");
                    String lendDateTime = ResultJSON.getString("lendDateTime");

                    // commit writes synchronously. Setting ReturnedPowerBank to false records that
                    // a power bank is now out, along with where and when it was lent.
                    G.preferences.edit().putBoolean("ReturnedPowerBank", false)
                            .putString("LendLocation", lendAddress).putString("LendDateTime", lendDateTime).commit();

                    // The channel and notification ids from the fields above are used here to show
                    // the power-bank checker.
                    AppHelper.showPowerBankChecker(QRActivity.this, channelId, notificationId);

                    progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    progressDialog.setTitleText("موفقیت آمیز");
                    progressDialog.setContentText(result.getString("msg"));
                    progressDialog.setConfirmText("تایید");
                    progressDialog.showCancelButton(false);
                    progressDialog.show();
                    // Confirming only closes the dialog and the activity. Scanning is not reopened
                    // because the lend succeeded.
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            progressDialog.dismiss();
                            finish();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The wrapping VolleyError has no networkResponse, so onError sees status 0
                    // and shows a plain confirm that reopens scanning.
                    onError(new VolleyError(e));
                }

            }

        }).submit();

    }

    /**
     * Uses the input field's window token, and skips the call if the system returns no input
     * manager.
     */
    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.hideSoftInputFromWindow(this.validCodeInput.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_layout);

        // Values default to 0 when the keys were never stored.
        credit = G.preferences.getLong("Credit", 0);
        baseCredit = G.preferences.getLong("baseCredit", 0);
        giftCredit = G.preferences.getLong("giftCredit", 0);
        deposit = G.preferences.getLong("deposit", 0);

        validCodeInput = findViewById(R.id.qr_valid_code);
        barcodeButton = findViewById(R.id.qr_barcode);
        qrBackground = findViewById(R.id.qrBackground);
        frameImage = findViewById(R.id.frame);
        scannerFrameLayout = findViewById(R.id.framLayout);

        codeValidatorTab = findViewById(R.id.qr_code_validator_tab);
        validateButton = findViewById(R.id.qr_valdiator);
        qrLine = findViewById(R.id.qr_line);
        frameMovementLayout = findViewById(R.id.frame_movement_qr_scanner);
        tabsLayout = findViewById(R.id.tabsBack);
        statusText = findViewById(R.id.textView7);
        scannerView = findViewById(R.id.scanner_view);

        // The scanner starts hidden and becomes visible through the 1100 ms delayed runnable at
        // the end of onCreate. onPause and onResume check this same visibility.
        scannerView.setVisibility(View.GONE);

        // The sweep runs from minus half to plus half of the movement layout's layout-param
        // height. For a height of 600 the line moves from -300 to 300 over 3000 ms. The up
        // animator uses the same range in reverse.
        this.lineDownAnimator = ObjectAnimator.ofFloat(qrLine, "translationY", -(frameMovementLayout.getLayoutParams().height) / 2, (frameMovementLayout.getLayoutParams().height) / 2);
        lineDownAnimator.setDuration(3000);
        lineDownAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        statusText.setTypeface(G.fanumFont);

        this.lineUpAnimator = ObjectAnimator.ofFloat(qrLine, "translationY", (frameMovementLayout.getLayoutParams().height) / 2, -(frameMovementLayout.getLayoutParams().height) / 2);
        lineUpAnimator.setDuration(3000);
        lineUpAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        flashBar = new Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.TOP)
                .title("منتظر بمانید")
                .titleTypeface(G.fanumFontCopy)
                .messageTypeface(G.fanumFontCopy)
                .message("در حال آماده سازی دوربین")
                .backgroundColorRes(R.color.blue).ap().build();

        flashBar.show();

        // When the down sweep ends it starts the up sweep, and the up listener below starts the
        // down sweep again, so the loop never stops on its own.
        lineDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                lineUpAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        lineUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                lineDownAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Switches to manual entry. The scanner, the line and the frame are hidden and the code
        // field and validate button are shown. Because the scanner becomes GONE, onPause and
        // onResume leave the camera alone while this tab is active.
        codeValidatorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                QRActivity.this.flashLightView.setVisibility(View.GONE);
                QRActivity.this.qrLine.setVisibility(View.GONE);
                QRActivity.this.frameImage.setVisibility(View.GONE);
                QRActivity.this.qrBackground.setBackgroundResource(R.drawable.qr_bg);
                scannerView.setVisibility(View.GONE);
                qrLine.setVisibility(View.GONE);
                codeValidatorTab.setBackgroundResource(R.drawable.blue1_bg_left);
                barcodeButton.setBackgroundResource(R.drawable.blue1_stroke_right);

                statusText.setText("لطفا شماره ۸ رقمی زیر کد مربعی روی ایستگاه نمونه را وارد کنید.");
                validCodeInput.setVisibility(View.VISIBLE);
                validateButton.setVisibility(View.VISIBLE);
                scannerFrameLayout.setVisibility(View.GONE);
                lineDownAnimator.pause();

            }
        });

        // Switches back to scanning. The flashbar is shown and the keyboard is closed, and after
        // 300 ms the scanner and line reappear and the sweep restarts from the top.
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                qrLine.setVisibility(View.GONE);
                lineDownAnimator.pause();

                QRActivity.this.flashBar.show();

                QRActivity.this.flashLightView.setVisibility(View.VISIBLE);
                QRActivity.this.frameImage.setVisibility(View.VISIBLE);
                QRActivity.this.qrBackground.setBackgroundResource(0);
                codeValidatorTab.setBackgroundResource(R.drawable.blue1_stroke_left);
                barcodeButton.setBackgroundResource(R.drawable.blue1_bg_right);

                statusText.setText("برای اسکن لطفا کادر زیر را روی کد مربعی ایستگاه بگیرید.");
                validCodeInput.setVisibility(View.GONE);
                scannerFrameLayout.setVisibility(View.VISIBLE);
                validateButton.setVisibility(View.GONE);

                hideKeyboard();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        scannerView.setVisibility(View.VISIBLE);
                        qrLine.setVisibility(View.VISIBLE);
                        QRActivity.this.flashBar.dismiss();
                        lineDownAnimator.start();

                    }
                }, 300);

            }
        });

        // Only afterTextChanged does any work; the other two callbacks are empty.
        validCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Once the text reaches 8 characters, for example when the eighth digit is typed,
                // the keyboard is hidden and focus moves to the validate button.
                if (s.toString().length() > 7) {
                    InputMethodManager imm = (InputMethodManager) QRActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(QRActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    validateButton.requestFocus();
                }

            }
        });

        // The dialog is created once here. submitQrCode and the scan-mismatch path then
        // reconfigure it for each use.
        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        progressDialog.setTitleText(R.string.dialog_txt_loading);
        progressDialog.setCancelable(false);

        flashLightView = findViewById(R.id.img_flash_light_qr);
        // Each tap flips flashOn, updates the icon to match, and sets the torch to the new value.
        flashLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flashOn) {
                    flashOn = false;
                    flashLightView.setImageResource(R.drawable.flash_off);
                } else {
                    flashOn = true;
                    flashLightView.setImageResource(R.drawable.flash_on);
                }
                scannerView.setTorchEnabled(flashOn);
            }
        });

        // Uses the back camera and refocuses every 1000 ms.
        scannerView.setBackCamera();
        scannerView.setAutofocusInterval(1000L);
        scannerView.setQRDecodingEnabled(true);
        scannerView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {

            @Override
            public void onQRCodeRead(String text, PointF[] points) {

                // when a qr code is recognized, other recognitions are blocked until the
                // current request is finished.
                if (scanBusy)
                    return;
                else
                    scanBusy = true;
                // Decoding is switched off as well as the flag being set, so the reader stops
                // delivering results. Every path that lets the user scan again restores both
                // together: no network, the mismatch confirm, and any error other than 420 or 454.
                scannerView.setQRDecodingEnabled(false);
                // Text that AppHelper.isStoreUrl rejects is not sent. Instead, a warning is shown,
                // and its confirm button reopens scanning.
                if (!AppHelper.isStoreUrl(text)) {
                    progressDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    progressDialog.setTitleText("عدم تطابق بارکد");
                    // setConfirmButton sets both the label and the listener, which replaces any
                    // listener set earlier by submitQrCode.
                    progressDialog.setConfirmButton("تایید", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            scannerView.setQRDecodingEnabled(true);
                            scanBusy = false;
                            progressDialog.dismiss();
                        }
                    });
                    progressDialog.show();
                    return;
                }
                // The scanned text is stored in qrCode before the network check, so it stays set
                // even when no request is sent.
                qrCode = text;
                if (!AppHelper.isNetworkAvailable(QRActivity.this)) {
                    AppHelper.showNoInternetFlashbar(QRActivity.this);
                    scannerView.setQRDecodingEnabled(true);
                    scanBusy = false;
                    return;
                }
                // If the package info cannot be found, the payload is still submitted, only
                // without clientVersion.
                requestParams = new JSONObject();
                try {
                    requestParams.put("qr", qrCode);
                    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                    requestParams.put("clientVersion", pInfo.versionName);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                submitQrCode(requestParams);
            }

        });

        // Tapping the preview turns decoding back on but leaves scanBusy as it is. While a request
        // is running, reads are still dropped by the check at the top of onQRCodeRead.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scannerView.setQRDecodingEnabled(true);
            }
        });

        // The manual path checks the network first, then ignores empty input. Decoding is switched
        // off so a scan cannot start a second request alongside this one.
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppHelper.isNetworkAvailable(QRActivity.this)) {
                    AppHelper.showNoInternetFlashbar(QRActivity.this);
                    return;
                }

                requestParams = new JSONObject();
                qrCode = validCodeInput.getText().toString().trim();
                // Input made only of spaces trims to an empty string and returns without sending
                // anything.
                if (qrCode.equals(""))
                    return;
                scannerView.setQRDecodingEnabled(false);

                try {
                    requestParams.put("qr", qrCode);
                    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                    requestParams.put("clientVersion", pInfo.versionName);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                submitQrCode(requestParams);

            }
        });

        // 1100 ms after creation the scanner is revealed, the sweep starts, the waiting flashbar
        // is dismissed, and the dialog is hidden with hide rather than dismiss.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                scannerView.setVisibility(View.VISIBLE);
                qrLine.setVisibility(View.VISIBLE);
                QRActivity.this.flashBar.dismiss();
                lineDownAnimator.start();
                progressDialog.hide();

            }
        }, 1100);

    }

    /**
     * Stops the camera only when the scanner is visible, so nothing is stopped while manual entry
     * is showing.
     */
    @Override
    protected void onPause() {

        super.onPause();
        // This uses the same visibility condition as onResume, so both calls are skipped together
        // while manual entry is showing.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.stopCamera();
        }
    }

    /**
     * Starts the camera again only when the scanner is visible.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // The scanner is only touched while it is VISIBLE. On the first resume this check fails,
        // because the delayed runnable in onCreate has not yet made the view visible.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.startCamera();
        }
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * Also closes any dialog that is still open when the screen stops.
     */
    @Override
    protected void onStop() {

        super.onStop();
        // Any dialog still open is dismissed when the activity stops; a request still running
        // shows its outcome in it again.
        progressDialog.dismiss();
    }

}
