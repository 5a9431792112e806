/*
 * Lets the user add account credit, either by paying online for a chosen amount or by applying a
 * gift code, and shows the current balance. onCreate inflates the layout, calls initViews, starts
 * a balance request and wires the listeners. The two tabs switch giftCodeMode, which decides
 * whether the pay button starts a payment or submits a code. Each network call is a JobPollTask
 * kept in currentRequest, and finish cancels it together with all three Volley tags. amount and
 * minimumAmount hold the chosen sum, kept in step with debtInput by the plus/minus buttons and the
 * text watcher.
 */
package com.qualerex.paas.Activity.IncreaseCredit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.config.VolleyQueue;
import com.qualerex.paas.network.request.JobPollTask;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class IncreaseCreditActivity extends BaseActivity{

    private ImageView  addButton;
    private ImageView removeButton;
    private ImageView pageLogo;
    private ImageView dismissButton;

    private Button payButton;

    private EditText codeInput;
    private EditText debtInput;

    private TextView closeText;
    private TextView dialogText;
    private TextView increaseTab;
    private TextView merchantTab;
    private TextView creditText;

    /**
     * This is the floor for the minus button. It stays zero unless the stored credit is negative,
     * and then it holds the size of the debt.
     */
    private long minimumAmount = 0;
    private long amount = 0;
    /**
     * Each plus or minus tap moves amount by this value.
     */
    private long amountStep = 10000;

    private AVLoadingIndicatorView balanceLoader;
    private AVLoadingIndicatorView codeLoader;

    private LinearLayout increaseLayout;

    private RelativeLayout mainLayout;
    private RelativeLayout giftCodeLayout;

    private SweetAlertDialog loadingDialog;

    /**
     * afterTextChanged calls setText itself, which fires the watcher again. This flag makes that
     * nested call skip reformatting.
     */
    private Boolean textChangeEnabled = true;
    /**
     * This is false on the payment tab and true on the gift code tab. Only the pay button listener
     * reads it.
     */
    private Boolean giftCodeMode;

    private String paymentRequestTag = "getLinkPaymentReqTag";
    private String codeRequestTag = "codeCredit";

    /**
     * Holds only the most recently started request, because each of the three request methods
     * overwrites it.
     */
    private JobPollTask currentRequest;

    /**
     * Acts only on a negative balance. For example, -25000 sets both minimumAmount and amount to
     * 25000 and fills debtInput, so the preset payment covers the debt. Any other input changes
     * nothing.
     */
    private void applyNegativeCredit(long originalAmount){
        if (originalAmount < 0){
            minimumAmount = originalAmount;
            minimumAmount = minimumAmount * -1;
            amount = minimumAmount;
            debtInput.setText(AppHelper.formatCurrency(amount));
        }
    }

    /**
     * Turns the shared loadingDialog into a progress view that cannot be cancelled, then posts the
     * amount with device statistics. On success, the "result" string is opened as a URL with
     * ACTION_VIEW, which hands the payment to another app. If that key is missing, only the dialog
     * closes. On error, the same dialog switches to an error view with one confirm button.
     */
    private void requestPayment(String amount){
        loadingDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        loadingDialog.setTitleText(R.string.dialog_txt_loading);
        loadingDialog.showContentText(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        JSONObject payRequest = new JSONObject();
        // A failure while building the body is only logged, and the request is still sent with
        // whatever fields were added before the failure.
        try {
            payRequest.put("amount", amount);
            payRequest.put("statistics",DeviceInfo.buildInfoJson(G.getCellInfo(IncreaseCreditActivity.this),G.getConnectionType(IncreaseCreditActivity.this),G.getChargingStatus(),G.getScreenBrightness(IncreaseCreditActivity.this),G.getAppVersionName(IncreaseCreditActivity.this)));
        }catch (Exception e){
            e.printStackTrace();
        }

        currentRequest = new JobPollTask(this, G.jwtToken, Request.Method.POST, ApiEndpoints.baseUrl+ ApiEndpoints.increaseCredit, payRequest, paymentRequestTag, new JobCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                loadingDialog.dismiss();
                if (result.has("result")){
                    try {
                        String url = result.getString("result");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(@NonNull VolleyError error) {
                String message = AppHelper.getErrorMessage(IncreaseCreditActivity.this,error);
                loadingDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                loadingDialog.setTitleText("");
                loadingDialog.showContentText(true);
                loadingDialog.setContentText(message);
                loadingDialog.showCancelButton(false);
                loadingDialog.setConfirmText(getResources().getString(R.string.yesTxt));
                loadingDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
        currentRequest.execute();
    }

    /**
     * Shows the inline loader and posts device statistics. On success it saves the credit values
     * to preferences and renders the label from the saved values. applyGiftCode also calls this
     * after a successful code, to refresh the balance.
     */
    private void loadBalance(){
        balanceLoader.show();
        JSONObject sendParam = new JSONObject();

        try {
            getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            sendParam.put("statistics",DeviceInfo.buildInfoJson(G.getCellInfo(IncreaseCreditActivity.this),G.getConnectionType(IncreaseCreditActivity.this),G.getChargingStatus(),G.getScreenBrightness(IncreaseCreditActivity.this),G.getAppVersionName(IncreaseCreditActivity.this)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e){
            e.printStackTrace();
        }


        currentRequest = new JobPollTask(this, G.jwtToken, Request.Method.POST, ApiEndpoints.baseUrl+ ApiEndpoints.getCredit, sendParam, "getBalanceReqTag", new JobCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                balanceLoader.hide();
                try {
                    if (result.has("credit")) {
                        // All three keys are read inside the has("credit") check. If giftCredit or
                        // giftCreditExpireIn is missing, getLong or getInt throws, nothing is
                        // saved or shown, and the catch only logs. commit writes synchronously, so
                        // the reads below see the new values.
                        G.preferences.edit().putLong("Credit", result.getLong("credit")).putLong("giftCredit", result.getLong("giftCredit")).putInt("giftCreditExpireIn", result.getInt("giftCreditExpireIn")).commit();
                        long credit = G.preferences.getLong("Credit", 0);
                        boolean isNegative = false;

                        String currency = " ریال";
                        // A negative balance also resets the amount floor and preset through
                        // applyNegativeCredit. The label then shows the absolute value with a
                        // minus-marked suffix. For example, -25000 is shown as 25000 followed by
                        // that suffix, in red.
                        if (credit < 0){
                            applyNegativeCredit(credit);
                            credit = credit * -1;
                            isNegative = true;
                            currency = "- ریال";
                        }
                        String credit2 = AppHelper.formatAmount(credit) + currency;
                        String giftCredit = "";

                        // The gift part is appended only when the saved gift credit is above zero,
                        // together with its expiry in days.
                        if (G.preferences.getLong("giftCredit", 0) > 0) {
                            giftCredit = " + " + AppHelper.formatCurrency(G.preferences.getLong("giftCredit", 0)) + "هدیه" + " تا " + G.preferences.getInt("giftCreditExpireIn",0)+ " روز دیگر";
                            credit2 = credit2 + giftCredit;
                        }
                        if (isNegative){
                            Spannable spannable = new SpannableString(credit2);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                            // The red span ends at the full length minus the gift text length, so
                            // only the main credit part is red. With no gift text, the whole
                            // string is red.
                            spannable.setSpan(foregroundColorSpan, 0,credit2.length() - giftCredit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            creditText.setText(spannable, TextView.BufferType.SPANNABLE);
                        }else {
                            creditText.setText(credit2);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Closes the shared dialog on success, even though this method never shows it.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(@NonNull VolleyError error) {
                // On failure the label shows a fixed error text, and the saved preferences keep
                // their old values.
                balanceLoader.hide();
                creditText.setText("خطا در برقراری ارتباط");
            }
        });
        currentRequest.execute();
    }

    /**
     * Codes of three characters or fewer, including an empty field, are rejected locally with a
     * flashbar and no request is sent. The length check uses the untrimmed text while the sent
     * code is trimmed. For example, "  ab  " passes with length 6 but sends "ab".
     */
    private void applyGiftCode(){
        if (codeInput.getText().toString().equals("") || codeInput.getText().toString().length() <= 3){
            AppHelper.showTopFlashbar("آوند کد شما معتبر نمی\u200cباشد.",R.drawable.gift,this);
        }else {
            JSONObject sendParam = new JSONObject();

            try{
                sendParam.put("code", codeInput.getText().toString().trim());
                sendParam.put("statistics",DeviceInfo.buildInfoJson(G.getCellInfo(IncreaseCreditActivity.this),G.getConnectionType(IncreaseCreditActivity.this),G.getChargingStatus(),G.getScreenBrightness(IncreaseCreditActivity.this),G.getAppVersionName(IncreaseCreditActivity.this)));
            }catch (JSONException e){
                e.printStackTrace();
            }
            codeLoader.show();
            // The pay button is hidden while the request runs, so the code cannot be submitted
            // twice. Both callbacks bring it back.
            payButton.setVisibility(View.GONE);

            currentRequest = new JobPollTask(this, G.jwtToken, Request.Method.POST, ApiEndpoints.baseUrl+ ApiEndpoints.increaseCreditWithCode, sendParam, codeRequestTag, new JobCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    codeLoader.hide();
                    payButton.setVisibility(View.VISIBLE);
                    String message = "";
                    try{
                        message = result.getString("msg");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // After a success, the network check decides between a no-internet notice and
                    // a balance refresh. The refresh shows the server message for 2000 ms.
                    if (!AppHelper.isNetworkAvailable(IncreaseCreditActivity.this)){
                        AppHelper.showNoInternetFlashbar(IncreaseCreditActivity.this);
                    }else {
                        loadBalance();
                        AppHelper.showTimedFlashbar(Flashbar.Gravity.TOP, message,R.drawable.gift,2000);
                    }

                }

                @Override
                public void onError(@NonNull VolleyError error) {
                    codeLoader.hide();
                    payButton.setVisibility(View.VISIBLE);
                    String message = AppHelper.getErrorMessage(IncreaseCreditActivity.this,error);
                    AppHelper.showTopFlashbar(message,R.drawable.ic_info,IncreaseCreditActivity.this);
                }
            });
            currentRequest.execute();
        }
    }

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout. It also
     * seeds minimumAmount from the stored credit and creates loadingDialog, which onCreate later
     * gives a key listener.
     */
    private void initViews(){
        addButton = (ImageView) findViewById(R.id.add_btn);
        removeButton = (ImageView) findViewById(R.id.rem_btn);
        payButton = (Button) findViewById(R.id.pay_on);
        codeInput = (EditText) findViewById(R.id.edt_code);
        debtInput = (EditText) findViewById(R.id.debt);
        closeText = (TextView) findViewById(R.id.close);
        merchantTab = (TextView) findViewById(R.id.merchant);
        increaseTab = (TextView) findViewById(R.id.increase);
        dialogText = (TextView) findViewById(R.id.text_dialog);
        pageLogo = (ImageView) findViewById(R.id.PageLogo);
        creditText = (TextView) findViewById(R.id.creditPlusGift);
        balanceLoader = (AVLoadingIndicatorView) findViewById(R.id.wait_view);
        codeLoader = (AVLoadingIndicatorView) findViewById(R.id.wait_view1);
        dismissButton = (ImageView) findViewById(R.id.dismiss2);
        mainLayout  = (RelativeLayout) findViewById(R.id.rel_lay);
        increaseLayout = (LinearLayout) findViewById(R.id.increase_lay);
        giftCodeLayout = (RelativeLayout) findViewById(R.id.gift_code_lay);

        // Uses the credit saved by an earlier loadBalance. A negative value presets the debt
        // amount, and anything else resets the floor to 0.
        minimumAmount = G.preferences.getLong("Credit",0);
        if (minimumAmount < 0){
            applyNegativeCredit(minimumAmount);
        } else {
            minimumAmount = 0;
        }

        dialogText.setText("با افزایش اعتبار از امکانات آوند بهتر استفاده کنید.");

        loadingDialog = AppHelper.createSweetAlert(this,SweetAlertDialog.PROGRESS_TYPE);

        giftCodeMode = false;
    }

    /**
     * Sets the window to fullscreen and clears the background before super.finish. Afterwards it
     * cancels the three Volley tags and the current JobPollTask, so callbacks from requests still
     * in flight are cancelled. The slide animation replaces the default exit transition.
     */
    @Override
    public void finish() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainLayout.setBackgroundResource(android.R.color.transparent);
        super.finish();
        VolleyQueue.getInstance(this).cancelAll(paymentRequestTag);
        VolleyQueue.getInstance(this).cancelAll("getBalanceReqTag");
        VolleyQueue.getInstance(this).cancelAll(codeRequestTag);
        if (currentRequest != null) {
            currentRequest.cancel(true);
        }
        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increase_credit);
        initViews();
        // The balance request is made on every create, including when the activity is recreated.
        loadBalance();

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here; each tap adds 10000, so 0 becomes 10000, then
                // 20000.
                amount = amount + amountStep;

                debtInput.setText(AppHelper.formatCurrency(amount));
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracts only if the result stays at or above the floor. With a floor of 25000
                // and an amount of 30000, a tap would give 20000, so it is ignored.
                if ((amount - amountStep) >= minimumAmount) {
                    amount = amount - amountStep;

                    debtInput.setText(AppHelper.formatCurrency(amount));
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In payment mode, amounts of 1000 or less do nothing, so 1000 sends no request
                // while 1001 does. Gift code mode ignores amount entirely.
                if (!giftCodeMode){
                    if (amount > 1000){
                        requestPayment(String.valueOf(amount));
                    }
                }else {
                    applyGiftCode();
                }
            }
        });

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while the dialog is showing cancels the payment tag and the current
                // request, then closes the whole screen. Other keys return false so they are
                // handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    VolleyQueue.getInstance(IncreaseCreditActivity.this).cancelAll(paymentRequestTag);
                    if (currentRequest != null){
                        currentRequest.cancel(true);
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });

        // Switching tabs changes only the layout, labels and giftCodeMode. amount and the typed
        // code keep their values across switches.
        increaseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftCodeMode = false;
                dialogText.setText("با افزایش اعتبار از امکانات آوند بهتر استفاده کنید.");
                giftCodeLayout.setVisibility(View.GONE);
                increaseLayout.setVisibility(View.VISIBLE);
                payButton.setText("پرداخت آنلاین");
                pageLogo.setImageResource(R.drawable.circle_wallet);
                merchantTab.setBackgroundResource(R.drawable.white2_bg_left);
                merchantTab.setTextColor(getResources().getColor(R.color.dark_blue));
                increaseTab.setBackgroundResource(R.drawable.blue2_bg_right);
                increaseTab.setTextColor(getResources().getColor(R.color.white));
            }
        });

        merchantTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftCodeMode = true;
                dialogText.setText("با آوند کد، شما می توانید از اعتبار هدیه بهره مند شوید.");
                giftCodeLayout.setVisibility(View.VISIBLE);
                increaseLayout.setVisibility(View.GONE);
                payButton.setText("اعمال کد");
                pageLogo.setImageResource(R.drawable.circle_gift);
                merchantTab.setBackgroundResource(R.drawable.blue2_bg_left);
                merchantTab.setTextColor(getResources().getColor(R.color.white));
                increaseTab.setBackgroundResource(R.drawable.white2_bg_right);
                increaseTab.setTextColor(getResources().getColor(R.color.dark_blue));
            }
        });

        debtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is not empty but lacks the currency suffix, its text is replaced
                // with the formatted current amount.
                if (!s.toString().contains(" ریال") && s.toString().length() != 0){
                    debtInput.setText(AppHelper.formatCurrency(amount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeEnabled) {
                    textChangeEnabled = false;
                    try {
                        if (s.toString() != null || s.toString() != "") {
                            // Removes commas, spaces and the currency word to leave the bare
                            // digits. For example, "12,000" with the suffix becomes "12000".
                            String digits = s.toString().trim().replaceAll(",", "").replaceAll(" ", "").replaceAll("ریال", "").trim();
                            // The suffix alone leaves no digits, which count as 0.
                            double value = digits.isEmpty() ? 0 : Double.parseDouble(digits);

                            String formatted = AppHelper.formatAmount(value);

                            // When only the currency word is left, for example after deleting
                            // every digit, the field is cleared instead of showing a zero amount.
                            if (s.toString().trim().equals("ریال")) {
                                debtInput.setText("");
                            }else {
                                debtInput.setText(formatted + " ریال");
                                // Puts the cursor at the end of the number, before the suffix, so
                                // the next typed digit extends the number.
                                debtInput.setSelection(formatted.length());
                            }

                            // amount follows the typed digits, and no digits means 0. If parsing
                            // fails, control jumps to the catch, which turns the watcher back on
                            // and leaves amount as it was.
                            amount = digits.isEmpty() ? 0 : Long.valueOf(digits);
                            // Turned back on only after both setText calls have run, so the next
                            // edit by the user is processed again.
                            textChangeEnabled = true;
                        }
                    } catch (Exception e) {
                        textChangeEnabled = true;
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
