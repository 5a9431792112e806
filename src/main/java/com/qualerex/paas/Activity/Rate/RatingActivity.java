/*
 * Shows the end-of-rental summary and lets the user toggle feedback options before returning to
 * the map. onCreate first reads the rental's times, addresses, optional ready-made duration and
 * charged price from the launching Intent. It then fills the views that initViews binds, wires the
 * option toggles, and posts device statistics to the notify endpoint without waiting for the
 * answer. The four option buttons share the issueSelected array by index, and selectedIssue holds
 * the label of whichever option was clicked last. The bottom button and the toolbar back arrow
 * both open MapActivity and finish this screen.
 */
package com.qualerex.paas.Activity.Rate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.Map.MapActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.CustomUI.MarqueeTextView;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobSubmitter;
import com.hsalf.smilerating.SmileRating;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends BaseActivity {

    private TextView dayCountText;
    private TextView hoursLabelText;
    private TextView durationText;
    private MarqueeTextView receiveLocationView;
    private MarqueeTextView deliverLocationView;
    private Button amountButton;
    private Button priceStateButton;
    private Button cleanButton;
    private Button fastChargeButton;
    private Button extraPortButton;
    private Button batteryLackButton;
    private Button payButton;
    private SmileRating smileRating;
    private SweetAlertDialog progressDialog;
    /**
     * Raw price text from the Intent, kept as a string because the free case below is chosen by
     * comparing it with "0" as text.
     */
    private String chargedPrice;
    private String formattedPrice = "";
    private String selectedIssue = "";
    private String logTag = "Rating_Activity";
    private String requestTag = "getLinkPaymentReqTag";
    // Toggle state of the four feedback option buttons
    boolean[] issueSelected = {false, false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // Must run before anything below, since every view field written in onCreate is assigned
        // there and would otherwise still be null.
        initViews();

        String returnDate = getIntent().getStringExtra("returnDateTime");
        String lendDate = getIntent().getStringExtra("lendDateTime");
        String returnLocation = getIntent().getStringExtra("returnAddress");
        String lendLocation = getIntent().getStringExtra("lendAddress");
        String lendDuration = "";
        // When this extra is absent, lendDuration stays "" and that selects the date-parsing and
        // minute-counter path below.
        if (getIntent().hasExtra("lendDuration")) {
            lendDuration = getIntent().getStringExtra("lendDuration");
        }
        chargedPrice = getIntent().getStringExtra("chargedPrice");
        // Double.parseDouble throws if the extra is missing or not numeric, so the caller must
        // always supply it, e.g. "15000".
        formattedPrice = AppHelper.formatCurrency(Double.parseDouble(chargedPrice));

        Date returnTime = null;
        Date lendTime = null;
        // Both date extras must match this slash-separated year, month, day, hour and minute
        // pattern, and both are parsed in the same default zone so their difference is not
        // shifted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getDefault());

        if (lendDuration.equals("")) {
            try {
                returnTime = simpleDateFormat.parse(returnDate);
                lendTime = simpleDateFormat.parse(lendDate);
            } catch (ParseException e) {
                // If parsing fails, any date not yet parsed stays null and is still passed to
                // getDurationInMinutes below.
                e.printStackTrace();
            }
        }

        receiveLocationView.setText(lendLocation);
        deliverLocationView.setText(returnLocation);

        if (lendDuration.equals("")) {
            // Splits the minute count with division and remainder by 60, so 135 minutes yields 2
            // and 15 and the counter reads "2   :   15".
            long durationInMinutes = AppHelper.getDurationInMinutes(lendTime, returnTime);
            long days = durationInMinutes / 60;
            long minutes = durationInMinutes % 60;
            durationText.setText(days + "   :   " + minutes);
        } else {
            // A ready-made duration string replaces the two-number counter, so it is shown smaller
            // and the two label views around the counter are hidden.
            durationText.setText(lendDuration);
            durationText.setTextSize(16);
            hoursLabelText.setVisibility(View.GONE);
            dayCountText.setVisibility(View.GONE);
        }

        payButton.setText("ثبت بازخورد");
        // Exact text comparison: only "0" gets the free labels, while a value such as "0.0" takes
        // the else branch and shows formattedPrice.
        if (chargedPrice.equals("0")) {
            amountButton.setText("0 ریال");
            priceStateButton.setText("رایگان");
        } else {
            amountButton.setText(formattedPrice);
            priceStateButton.setText("کسر شده از اعتبار");
        }

        // selectedIssue is set before the toggle, so it takes this label even when the click turns
        // the option off. Off means a light gray background with dark text, and on means green
        // with white text.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIssue = "کیفیت اپلیکیشن";
                if (issueSelected[0]) {
                    cleanButton.setBackgroundResource(R.drawable.gray__light_round_bg);
                    cleanButton.setTextColor(getResources().getColor(R.color.black_melon));
                    issueSelected[0] = false;
                } else {
                    issueSelected[0] = true;
                    cleanButton.setBackgroundResource(R.drawable.green_round_btn_bg);
                    cleanButton.setTextColor(getResources().getColor(R.color.white));
                }

            }
        });
        // Same toggle as the first option, on slot 1.
        fastChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIssue = "شارژ سریع";
               if (issueSelected[1]) {
                    fastChargeButton.setBackgroundResource(R.drawable.gray__light_round_bg);
                    fastChargeButton.setTextColor(getResources().getColor(R.color.black_melon));
                    issueSelected[1] = false;
                } else {
                    issueSelected[1] = true;
                    fastChargeButton.setBackgroundResource(R.drawable.green_round_btn_bg);
                    fastChargeButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Same toggle on slot 2, with the flag flipped before the colors change, which gives the
        // same end state.
        extraPortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIssue = "درگاه اضافه";
                if (issueSelected[2]) {
                    issueSelected[2] = false;
                    extraPortButton.setBackgroundResource(R.drawable.gray__light_round_bg);
                    extraPortButton.setTextColor(getResources().getColor(R.color.black_melon));
                } else {
                    issueSelected[2] = true;
                    extraPortButton.setBackgroundResource(R.drawable.green_round_btn_bg);
                    extraPortButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Same toggle on slot 3.
        batteryLackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIssue = "کمبود باتری";
                if (issueSelected[3]) {
                    issueSelected[3] = false;
                    batteryLackButton.setBackgroundResource(R.drawable.gray__light_round_bg);
                    batteryLackButton.setTextColor(getResources().getColor(R.color.black_melon));
                } else {
                    issueSelected[3] = true;
                    batteryLackButton.setBackgroundResource(R.drawable.green_round_btn_bg);
                    batteryLackButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        // Opens the map and finishes, so pressing Back there does not return to this summary.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // If building the statistics throws, the error is printed and the request below is still
        // sent, with an empty body.
        JSONObject data = new JSONObject();
        try {
            data.put("statistics", DeviceInfo.buildInfoJson(G.getCellInfo(this),
                    G.getConnectionType(this),
                    G.getChargingStatus(),
                    G.getScreenBrightness(this),
                    G.getAppVersionName(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fires once per creation of the screen, as a POST carrying the JWT and tag
        // "UserNotified". Success is ignored and errors are only printed, so nothing on screen
        // depends on the result.
        JobSubmitter submitter = new JobSubmitter(this,
                G.jwtToken,
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.notifyUserRent,
                data,
                "UserNotified",
                new JobCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                    }

                    @Override
                    public void onError(@NonNull VolleyError error) {
                        error.printStackTrace();
                    }
                });
        submitter.submit();
    }

    /**
     * Binds every view field by id and sets defaults, which onCreate relies on before it fills any
     * content.
     */
    private void initViews() {
        durationText = (TextView) findViewById(R.id.minCounter);
        receiveLocationView = (MarqueeTextView) findViewById(R.id.receive_location);
        deliverLocationView = (MarqueeTextView) findViewById(R.id.deliver_location);
        amountButton = (Button) findViewById(R.id.amountBtn);
        priceStateButton = (Button) findViewById(R.id.price_state);
        cleanButton = (Button) findViewById(R.id.cleanBtn);
        fastChargeButton = (Button) findViewById(R.id.fastChargeBtn);
        extraPortButton = (Button) findViewById(R.id.extraPortBtn);
        batteryLackButton = (Button) findViewById(R.id.batterylack);
        payButton = (Button) findViewById(R.id.payBtn);
        smileRating = (SmileRating) findViewById(R.id.smile_rating_lend_power_bank);
        dayCountText = (TextView) findViewById(R.id.textView16);
        hoursLabelText = (TextView) findViewById(R.id.textView15);


        // Placeholder shown until onCreate writes the real duration or the ready-made string.
        durationText.setText("0  :  0");

        // Gives each of the five faces, indices 0 to 4, a fixed label, and the typeface set next
        // applies to those labels.
        smileRating.setNameForSmile(0, "افتضاح");
        smileRating.setNameForSmile(1, "بد");
        smileRating.setNameForSmile(2, "متوسط");
        smileRating.setNameForSmile(3, "خوب");
        smileRating.setNameForSmile(4, "عالی");
        smileRating.setTypeface(G.fanumFontCopy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_rating_activity);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        ImageView toolbar_icon_rating_activity = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        toolbar_icon_rating_activity.setImageResource(R.drawable.app_icon);
        ImageView toolbar_back_rating_activity = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        toolbar_back_rating_activity.setImageResource(R.drawable.left_arrow_white);
        TextView toolbar_name_rating_activity = (TextView) toolbar.findViewById(R.id.toolbar_name);
        toolbar_name_rating_activity.setText("امتیاز دهی");
        toolbar_name_rating_activity.setTextColor(getResources().getColor(R.color.white));
        toolbar_name_rating_activity.setTypeface(G.fanumFontCopy);
        setSupportActionBar(toolbar);

        // The back arrow routes to the map exactly like the bottom button instead of popping the
        // back stack.
        toolbar_back_rating_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // The dialog is created and tinted here but is not shown anywhere in this class.
        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
    }
}
