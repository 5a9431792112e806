/*
 * Fetches the user's lending history and lists each entry with its lend and return times,
 * addresses, duration and charged price. onCreate prepares the toolbar, a shared SweetAlertDialog
 * with a back-key handler, and the RecyclerView, then builds the {page, count} body in the params
 * field and calls loadTurnover. loadTurnover adds device statistics and runs a JobPollTask stored
 * in request. Its callback either fills a new TurnoverAdapter, shows the empty-state text, or
 * turns the dialog into an error. The back-key handler cancels that same task and any Volley
 * request queued under REQUEST_TAG.
 */
package com.qualerex.paas.Activity.Turnover;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.Turnover.adapter.TurnoverAdapter;
import com.qualerex.paas.Activity.Turnover.adapter.TurnoverItem;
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

public class TurnoverActivity extends BaseActivity {

    /**
     * Tag shared with VolleyQueue.cancelAll in the back-key handler.
     */
    private static String REQUEST_TAG = "TurnoverRequest";
    private SweetAlertDialog dialog;
    private TextView emptyView;
    /**
     * Assigned by loadTurnover before execute(), so the back-key handler can cancel the running
     * task; null until then.
     */
    private JobPollTask request;

    private ArrayList items;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Sent as page and count in the first request; hasMore only gates the end-of-list check in the
     * scroll listener.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean hasMore = true;
    /**
     * Request body built in onCreate; loadTurnover adds the statistics key to this same object.
     */
    private JSONObject params;

    /**
     * Shows the dialog as a spinner, then adds statistics to params and starts the poll task; the
     * callback later dismisses the dialog or switches it to an error.
     */
    private void loadTurnover(JSONObject params) {
        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        dialog.setTitleText(R.string.dialog_txt_loading);
        dialog.showContentText(false);
        dialog.show();

        // A failed statistics build is only logged, and the request goes out without that key.
        try {
            params.put("statistics", DeviceInfo.buildInfoJson(G.getCellInfo(this), G.getConnectionType(this), G.getChargingStatus(), G.getScreenBrightness(this), G.getAppVersionName(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeping the task in request lets the back-key handler cancel it while the dialog is
        // showing.
        request = new JobPollTask(this,
                G.jwtToken,
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.getUserActivity,
                params,
                REQUEST_TAG,
                new JobCallback() {
                    @Override
                    public void onError(@NonNull VolleyError error) {

                        String errorMessage = AppHelper.getErrorMessage(TurnoverActivity.this, error);

                        // Switches the progress dialog to an error with the message from
                        // AppHelper; its single confirm button only dismisses the dialog and does
                        // not resend the request.
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("");
                        dialog.showContentText(true);
                        dialog.setContentText(errorMessage);
                        dialog.showCancelButton(false);
                        dialog.setConfirmText("\u062a\u0627\u06cc\u06cc\u062f");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("result");
                            // An empty JSON array prints as "[]", so an empty result hides the
                            // list and shows the empty-state text.
                            if (jsonArray.toString().equals("[]")) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                // A new list per response. getString throws on any missing key
                                // among the six read, which sends the whole response to onError
                                // through the catch.
                                items = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    TurnoverItem item = new TurnoverItem();
                                    item.setTimeFrom(jsonObject.getString("lendDateTime"));
                                    item.setTimeTo(jsonObject.getString("returnDateTime"));
                                    item.setReceiveLocation(jsonObject.getString("lendAddress"));
                                    item.setDeliveryLocation(jsonObject.getString("returnAddress"));
                                    item.setDuration(jsonObject.getString("duration"));
                                    item.setCost(jsonObject.getString("chargedPrice"));

                                    items.add(item);
                                }

                                // Setting a new adapter replaces whatever the list showed before.
                                adapter = new TurnoverAdapter(items);
                                adapter.notifyDataSetChanged();
                                recyclerView.setAdapter(adapter);
                            }

                            dialog.dismiss();
                        } catch (JSONException e) {
                            // Parse errors take the same error-dialog path as network failures.
                            onError(new VolleyError(e));
                        }
                    }
                });

        request.execute();
    }

    @Override
    public void onBackPressed() {
        // Finishes after the default back handling; while the dialog is showing, Back goes to the
        // dialog's key listener instead.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnover);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_turnover_activity);
        ImageView logoImage = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        final ImageView back = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        final TextView toolbarName = (TextView) toolbar.findViewById(R.id.toolbar_name);
        toolbarName.setText(R.string.Turnover);
        toolbarName.setTypeface(G.fanumFontCopy);
        logoImage.setImageResource(R.drawable.app_icon);

        setSupportActionBar(toolbar);

        // Back tool bar
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Init dialog
        dialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so Back reaches the key listener below rather than just closing the
        // dialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, cancels the tagged Volley requests and the poll task,
                // then finishes; returning true consumes the key, and other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    VolleyQueue.getInstance(TurnoverActivity.this).cancelAll(REQUEST_TAG);
                    if (request != null)
                        request.cancel(true);
                    finish();
                    return true;
                }

                return false;
            }
        });

        emptyView = (TextView) findViewById(R.id.txt_turnover_empty_title);
        emptyView.setVisibility(View.GONE);

        // Load items
        recyclerView = (RecyclerView) findViewById(R.id.rv_turnover_activity);
        // Visible by default; the empty-result branch hides it.
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This is true at the end of the list: with 10 items, first visible position 7 and
                // 3 children on screen, 7 + 3 >= 10.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();

                if (hasMore) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // further pages are not requested
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Built before loadTurnover runs, so the first request asks for page 1 with pageSize
        // entries.
        params = new JSONObject();
        try {
            params.put("page", page);
            params.put("count", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadTurnover(params);
    }

}
