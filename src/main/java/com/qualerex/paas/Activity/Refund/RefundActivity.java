/*
 * Collects a name and a sheba value for refunding the user's stored deposit and posts them to the
 * refund endpoint. onCreate shows the deposit, sets up the toolbar, links the terms text to a web
 * page, and makes the submit button clickable only while the terms checkbox is ticked. A click
 * builds a JSON body from the trimmed inputs plus device statistics and hands it to submitRefund.
 * submitRefund reuses one SweetAlertDialog as a spinner, then turns it into a success or error
 * message depending on which JobPollTask callback runs.
 */
package com.qualerex.paas.Activity.Refund;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobPollTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity {

    private CheckBox acceptLawsCheckBox;
    private TextView termsLinkView;
    private EditText nameInput;
    private EditText shebaInput;
    private Button submitButton;
    private TextView priceView;
    /**
     * One dialog instance is reused for the loading, success and error states, and its type is
     * switched with changeAlertType rather than creating new dialogs.
     */
    private SweetAlertDialog progressDialog;
    private String tagRefundRequest = "tagRefundRequest";
    private String tagInfoRefundRequest = "tagInfoRefundRequest";
    /**
     * Replaced by a new task on every submission.
     */
    private JobPollTask refundRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_refund_activity);
        ImageView toolbar_icon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        toolbar_icon.setImageResource(R.drawable.app_icon);
        ImageView toolbar_back = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        TextView toolbar_name = (TextView) toolbar.findViewById(R.id.toolbar_name);
        toolbar_name.setText("استرداد وجه");
        toolbar_name.setTypeface(G.fanumFontCopy);
        setSupportActionBar(toolbar);

        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        acceptLawsCheckBox = (CheckBox) findViewById(R.id.acceptLaws_refund);
        termsLinkView = (TextView) findViewById(R.id.online_seen_refund);
        nameInput = (EditText) findViewById(R.id.edt_user_fname);
        shebaInput = (EditText) findViewById(R.id.edt_user_shaba);
        submitButton = (Button) findViewById(R.id.sabt_darkhast);
        priceView = (TextView) findViewById(R.id.txt_price);
        // Reads the deposit from shared preferences, where 0 is used when no value is stored, and
        // shows it in formatted form.
        priceView.setText(String.valueOf(AppHelper.formatAmount(G.preferences.getLong(
                "deposit", 0))));
        // The keyboard's action key then reports IME_ACTION_NEXT, which the editor listener below
        // uses to jump to the sheba field.
        nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        acceptLawsCheckBox.setTypeface(G.fanumFontCopy);

        // Keeps one rule: checked means purple, focused and clickable, while unchecked means gray
        // and not clickable.
        acceptLawsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (acceptLawsCheckBox.isChecked()) {
                    submitButton.requestFocus();
                    submitButton.setBackgroundResource(R.drawable.purple_round_bg);
                    submitButton.setTextColor(getResources().getColor(R.color.white));
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.gray__light_round_bg);
                    submitButton.setTextColor(getResources().getColor(R.color.black));
                    submitButton.setClickable(false);
                }
            }
        });

        termsLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://service.example/terms"));
                startActivity(intent);
            }
        });

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Returning true consumes Next after moving focus, and any other action returns
                // false so default handling applies.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    shebaInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building the body is printed, and submitRefund is then never
                // reached, so no dialog appears and no request is sent.
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("sheba", shebaInput.getText().toString().trim());
                    jsonObject.put("name", nameInput.getText().toString().trim());
                    jsonObject.put("statistics", DeviceInfo.buildInfoJson(G
                                    .getCellInfo(RefundActivity.this),
                            G.getConnectionType(RefundActivity.this),
                            G.getChargingStatus(),
                            G.getScreenBrightness(RefundActivity.this),
                            G.getAppVersionName(RefundActivity.this)));

                    submitRefund(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Setting the listener made the button clickable: it follows the terms box again.
        submitButton.setClickable(acceptLawsCheckBox.isChecked());
    }

    private void submitRefund(JSONObject data) {

        // The dialog may still hold a previous error state, so it is switched back to a progress
        // spinner, and it is not cancelable so it stays up while the request runs.
        progressDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        progressDialog.setTitleText(R.string.dialog_txt_loading);
        progressDialog.showContentText(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        refundRequest = new JobPollTask(this,
                G.jwtToken,
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.refundRequest,
                data,
                tagRefundRequest,
                new JobCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {

                            // A success response must carry a string "msg". Without it,
                            // JSONException is wrapped in a VolleyError and passed to onError, so
                            // the user sees the error dialog instead.
                            String successMsg = data.getString("msg");

                            progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            progressDialog.setTitleText(successMsg);
                            progressDialog.showContentText(false);
                            progressDialog.setCancelable(false);
                            // Confirming a success closes both the dialog and this screen.
                            progressDialog.setConfirmButton("تایید", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    progressDialog.dismiss();
                                    finish();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError(new VolleyError(e));
                        }
                    }

                    @Override
                    public void onError(@NonNull VolleyError error) {

                        // The message text comes from AppHelper.getErrorMessage. The confirm
                        // button only dismisses the dialog, leaving the form filled so the user
                        // can submit again.
                        String errMsg = AppHelper.getErrorMessage(RefundActivity.this, error);

                        progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        progressDialog.setTitleText(errMsg);
                        progressDialog.showContentText(false);
                        progressDialog.showCancelButton(false);
                        progressDialog.setConfirmText("تایید");
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                progressDialog.dismiss();
                            }
                        });
                    }
                });

        // Starts the task, and the dialog shown above stays up until one of the callbacks changes
        // it.
        refundRequest.execute();
    }
}
