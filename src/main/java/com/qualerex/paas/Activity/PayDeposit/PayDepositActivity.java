/*
 * Shows the stored base credit and, when the pay button is tapped, POSTs that amount plus device
 * statistics to the credit-increase endpoint through a JobPollTask, then opens the returned
 * payment link with an ACTION_VIEW intent. A single SweetAlertDialog is reused throughout: it
 * starts as a progress spinner, becomes an error dialog on failure, and is dismissed on success.
 * Pressing back while it is showing cancels queued Volley requests with the shared tag, cancels
 * the task and closes the screen. finish is overridden to switch the window to fullscreen, clear
 * the background and play a slide-down animation.
 */
package com.qualerex.paas.Activity.PayDeposit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.config.VolleyQueue;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.request.JobPollTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDepositActivity extends BaseActivity {

    private TextView depositTextView, dismissButton;
    private Button payOnlineButton;
    private SweetAlertDialog loadingDialog;
    /**
     * Read once in initViews from preferences, with 0 when the key is absent. The same value is
     * displayed and sent as the amount, so the user pays what they see.
     */
    private long baseCredit;
    private RelativeLayout mainLayout;
    /**
     * Stays null until the first payment attempt; it is kept so the back-key handler can cancel
     * it.
     */
    private JobPollTask paymentRequest;
    /**
     * The same tag is given to the task and to cancelAll, so changing one without the other stops
     * the back key from cancelling the request.
     */
    private String requestTag = "getLinkPaymentReqTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit);
        initViews();
        // Registered once on the dialog object. Because startPayment and the callbacks only change
        // that object's type and text, the handler stays active in every state.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    VolleyQueue.getInstance(PayDepositActivity.this).cancelAll(requestTag);
                    // The dialog is shown before paymentRequest is assigned, so the field can
                    // still be null here.
                    if (paymentRequest != null) {
                        paymentRequest.cancel(true);
                    }
                    finish();
                    // Returning true consumes the back key so the dialog does no further handling
                    // of it.
                    return true;
                }
                return false;
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is sent as the decimal string of the stored credit; for example,
                // 50000 becomes "50000".
                startPayment(String.valueOf(baseCredit));
            }
        });
    }

    private void startPayment(String amount) {
        loadingDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        loadingDialog.setTitleText(R.string.dialog_txt_loading);
        loadingDialog.showContentText(false);
        // This blocks the dialog's default back or outside-touch cancel, but back key events still
        // reach the key listener set in onCreate.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        JSONObject params = new JSONObject();
        try {
            // The amount is put first, so if gathering statistics throws, the request is still
            // sent with the amount and without statistics.
            params.put("amount", amount);
            params.put("statistics", DeviceInfo.buildInfoJson(G.getCellInfo(this),
                    G.getConnectionType(this),
                    G.getChargingStatus(),
                    G.getScreenBrightness(this),
                    G.getAppVersionName(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        paymentRequest = new JobPollTask(this, G.jwtToken, Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.increaseCredit, params, requestTag, new JobCallback() {
            @Override
            public void onError(@NonNull VolleyError volleyError) {
                String msg = AppHelper.getErrorMessage(PayDepositActivity.this, volleyError);
                // On failure the same dialog turns into an error dialog with only a confirm button
                // that dismisses it. The activity stays open, so the user can tap pay again.
                loadingDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                loadingDialog.setTitleText("");
                loadingDialog.showContentText(true);
                loadingDialog.setContentText(msg);
                loadingDialog.showCancelButton(false);
                loadingDialog.setConfirmText("تایید");
                loadingDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                loadingDialog.dismiss();
                // A success response without "result" only dismisses the dialog and opens nothing.
                if (jsonObject.has("result")) {
                    try {
                        String paymentLink = jsonObject.getString("result");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(paymentLink));
                        startActivity(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // No request is sent until this call; the callbacks above only update the dialog or launch
        // the link.
        paymentRequest.execute();
    }

    private void initViews() {
        dismissButton = (TextView) findViewById(R.id.dismiss);
        payOnlineButton = (Button) findViewById(R.id.pay_online);
        depositTextView = (TextView) findViewById(R.id.deposit);
        mainLayout = (RelativeLayout)findViewById(R.id.main_lay);
        // The key defaults to 0 when it has not been stored.
        baseCredit = G.preferences.getLong("baseCredit",0);
        depositTextView.setText(AppHelper.formatCurrency(baseCredit));
        // The dialog is created here, so initViews must run before onCreate attaches the key
        // listener to it.
        loadingDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
    }

    @Override
    public void finish() {
        // Used by the back-key handler, the dismiss button and any other close. It relies on
        // initViews having set mainLayout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainLayout.setBackgroundResource(android.R.color.transparent);
        super.finish();
        // Called after super.finish so the slide animation applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_bottom);
    }
}
