/*
 * Collects a phone number, checks it against a pattern and POSTs it with device statistics to the
 * merchant verification SMS endpoint through JobSubmitter. isValidPhone is used both to hide the
 * keyboard once typing yields a valid number and to guard the send. setupToolbar binds the phone
 * field, send button and dialog, so onCreate must call it before attaching listeners. A single
 * dialog moves from progress to either a success alert with the server's "msg" or an error alert.
 */
package com.qualerex.paas.Activity.ResponsibleAssurance;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobSubmitter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponsibleAssurance extends BaseActivity {

    private SweetAlertDialog dialog;
    private Button sendButton;
    private EditText phoneEditText;

    private boolean isValidPhone(String phone) {
        // Accepts an optional leading 0, up to two separators (space, hyphen or parenthesis), then
        // 9 and one digit, then eight more digits, each followed by up to two separators. That is
        // ten digits starting with 9, or eleven with the 0. For example, "0912 345 6789" matches
        // as 0, "91", then 2,3,4,5,6,7,8,9 with the spaces absorbed. matches() requires the whole
        // trimmed string to fit.
        Pattern pattern = Pattern.compile("(0)?([ ]|-|[()]){0,2}9[0-9]([ ]|-|[()]){0,2}(?:[0-9]([ ]|-|[()]){0,2}){8}");
        Matcher matcher = pattern.matcher(phone.trim());
        if (matcher.matches()) return true;
        return false;
    }

    /**
     * Besides the toolbar, this binds phoneEditText, sendButton and dialog, which onCreate and
     * sendMerchantNumber rely on being non-null.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_assurance);
        ImageView toolbarImage = toolbar.findViewById(R.id.toolbar_icon);
        toolbarImage.setImageResource(R.drawable.app_icon);
        ImageView backBtn = toolbar.findViewById(R.id.toolbar_back);
        TextView toolbarName = toolbar.findViewById(R.id.toolbar_name);
        toolbarName.setText("تضمین متصدی");
        toolbarName.setTypeface(G.fanumFontCopy);

        setSupportActionBar(toolbar);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneEditText = findViewById(R.id.user_phone);
        sendButton = findViewById(R.id.send_merchant);
        dialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
    }

    /**
     * The number is sent as typed, separators included; an invalid number shows a flashbar and
     * sends nothing.
     */
    private void sendMerchantNumber(String merchant) {
        if (isValidPhone(merchant)) {
            JSONObject phoneObject = new JSONObject();
            try {
                phoneObject.put("userPhoneNumber", merchant);

                JSONObject statisticsObject = DeviceInfo.buildInfoJson(G.getCellInfo(this),
                        G.getConnectionType(this),
                        G.getChargingStatus(),
                        G.getScreenBrightness(this),
                        G.getAppVersionName(this));
                phoneObject.put("statistics", statisticsObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same dialog may be showing an earlier success or error, so its type, title and
            // cancelability are reset to the progress state before each send.
            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
            dialog.setTitleText(R.string.dialog_txt_loading);
            dialog.showContentText(false);
            dialog.setCancelable(false);
            dialog.show();

            new JobSubmitter(
                    this,
                    G.jwtToken,
                    Request.Method.POST,
                    ApiEndpoints.baseUrl + ApiEndpoints.sendMerchantVerificationSms,
                    phoneObject,
                    "merchantNumber",
                    new JobCallback() {
                        @Override
                        public void onError(@NonNull VolleyError error) {
                            // Shows the error text as the title with the content hidden; the
                            // single button only dismisses.
                            String errorMessage = AppHelper.getErrorMessage(ResponsibleAssurance.this, error);
                            dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            dialog.setTitleText(errorMessage);
                            dialog.showContentText(false);
                            dialog.showCancelButton(false);
                            dialog.setConfirmText("بستن");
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
                                // A response without "msg" throws and is routed to onError wrapped
                                // in a VolleyError, so the user sees an error alert instead of a
                                // dialog stuck in progress.
                                String msg = jsonObject.getString("msg");
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                dialog.setTitleText(msg);
                                dialog.showContentText(false);
                                dialog.showCancelButton(false);
                                dialog.setConfirmText("بستن");
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        dialog.dismiss();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onError(new VolleyError(e));
                            }
                        }
                    }).submit();
        } else
            AppHelper.showTopFlashbar("شماره وارد شده صحیح نمی\u200cباشد.", R.drawable.ic_info, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responsible_assurance);

        setupToolbar();

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As soon as the text forms a valid number, the keyboard is hidden and focus moves
                // to the send button; sending still waits for a tap.
                if (isValidPhone(s.toString().trim())) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    sendButton.requestFocus();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored silently; any other trimmed text goes to
                // sendMerchantNumber, which validates it again.
                if (!phoneEditText.getText().toString().trim().equals("")) {
                    sendMerchantNumber(phoneEditText.getText().toString().trim());
                }
            }
        });
    }
}
