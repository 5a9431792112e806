/*
 * Shows the user's messages. On create it sets up a toolbar, one progress dialog and a
 * RecyclerView, then sends a page request through JobPollTask, with page, count and device
 * statistics in its body. On success the "result" array becomes MessageItem objects for a new
 * MessageAdapter; an empty array shows the empty-text view in place of the list. On failure the
 * same dialog turns into an error with a retry button that builds a fresh body and calls loadPage
 * again. Pressing Back while the dialog shows cancels the tagged Volley requests and the task, and
 * closes the activity.
 */
package com.qualerex.paas.Activity.Message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.Message.list.MessageAdapter;
import com.qualerex.paas.Activity.Message.list.MessageItem;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.config.VolleyQueue;
import com.qualerex.paas.network.request.JobPollTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    /**
     * Sent as "page" and "count" in each request body, so a first request asks for page 1 with 10
     * messages.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean hasMore = true;

    private RecyclerView messageList;
    private TextView emptyText;
    private ArrayList messages;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SweetAlertDialog progressDialog;
    /**
     * The same tag goes to JobPollTask and to VolleyQueue.cancelAll when Back is pressed on the
     * dialog.
     */
    private static String requestTag = "MessageRequest";
    private JSONObject requestBody;
    /**
     * Holds the latest task so the Back handler can cancel it; the null check covers the time
     * before the first assignment.
     */
    private JobPollTask request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_message_activity);

        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        logo.setImageResource(R.drawable.app_icon);

        ImageView backBtn = toolbar.findViewById(R.id.toolbar_back);

        TextView titleText = toolbar.findViewById(R.id.toolbar_name);
        titleText.setText("پیام ها");
        titleText.setTypeface(G.fanumFontCopy);

        setSupportActionBar(toolbar);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        // Setting the dialog as not cancelable stops Back and outside touches from dismissing it
        // by default, so the key listener below handles Back itself.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back closes the whole screen, not just the dialog: it dismisses the dialog,
                // cancels the tagged requests and the task, then finishes. Returning true consumes
                // the key, and other keys return false so they get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();

                    VolleyQueue.getInstance(MessageActivity.this).cancelAll(requestTag);

                    if (request != null)
                        request.cancel(true);

                    finish();

                    return true;

                } else {

                    return false;

                }
            }

        });

        emptyText = findViewById(R.id.no_message);
        emptyText.setVisibility(View.GONE);

        messageList = findViewById(R.id.rv_message_activity);
        messageList.setVisibility(View.VISIBLE);
        // The fixed-size hint lets RecyclerView skip measuring its own bounds again when the
        // adapter's contents change.
        messageList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final @NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (hasMore) {
                    int visibleEnd = visibleItemCount + pastVisiblesItems;
                }

            }
        });

        loadPage(buildRequestBody());

    }

    /**
     * Each call turns the shared dialog into a spinner, adds statistics to the body, and starts a
     * new JobPollTask that replaces the one in request.
     */
    private void loadPage(final JSONObject body) {

        // The type must be reset here because after a failure the same dialog is left in
        // ERROR_TYPE with error text, and retry reuses it.
        progressDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        progressDialog.setTitleText(R.string.dialog_txt_loading);
        progressDialog.showContentText(false);
        progressDialog.show();

        // If adding statistics throws, the exception is printed and the request is still sent
        // without that key.
        try {
            body.put("statistics", DeviceInfo.buildInfoJson(
                    G.getCellInfo(this),
                    G.getConnectionType(this),
                    G.getChargingStatus(),
                    G.getScreenBrightness(this),
                    G.getAppVersionName(this)
            ));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is baseUrl joined with the message-list path, and the callbacks below run when
        // the task finishes.
        request = new JobPollTask(this, G.jwtToken, 1, ApiEndpoints.baseUrl + ApiEndpoints.getMessageList, body, requestTag, new JobCallback() {
            @Override
            public void onError(@NonNull VolleyError error) {

                // The dialog stays open in error mode with only the confirm button, and its text
                // comes from AppHelper.getErrorMessage.
                String message = AppHelper.getErrorMessage(MessageActivity.this, error);

                progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                progressDialog.setTitleText("");
                progressDialog.showContentText(true);
                progressDialog.setContentText(message);
                progressDialog.showCancelButton(false);
                progressDialog.setConfirmText("تلاش مجدد");
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Retry builds a new body rather than reusing this one, so the page, count
                        // and statistics are all set again.
                        loadPage(buildRequestBody());
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject response) {

                try {
                    JSONArray array = response.getJSONArray("result");

                    // Compares the array's JSON text with "[]" to detect an empty result, as in
                    // {"result": []}, which hides the list and shows the empty text.
                    if (array.toString().equals("[]")) {

                        emptyText.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);

                    } else {
                        // A new list is built on each success; an entry without "date" or "text"
                        // makes getString throw, which goes to the catch below.
                        messages = new ArrayList();
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);
                            MessageItem messageItem = new MessageItem();
                            messageItem.setDate(object.getString("date"));
                            messageItem.setText(object.getString("text"));
                            messages.add(messageItem);
                        }

                        adapter = new MessageAdapter(messages);
                        adapter.notifyDataSetChanged();
                        messageList.setAdapter(adapter);

                    }

                    // The dialog is dismissed only after both the empty and the filled branch have
                    // finished without a parse error.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // Wrapping the JSONException as a VolleyError reuses the same error dialog and
                    // retry path as a network failure.
                    onError(new VolleyError(e));
                }
            }
        });


        request.execute();
    }

    /**
     * Makes a new object on each call, such as {"page":1,"count":10}, and stores it in
     * requestBody; loadPage then adds "statistics" to it.
     */
    private JSONObject buildRequestBody() {
        requestBody = new JSONObject();
        try {
            requestBody.put("page", page);
            requestBody.put("count", pageSize);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestBody;
    }
}
