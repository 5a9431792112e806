/*
 * Fetches a page of transactions from the server and lists each one's date, amount and payment
 * code in a RecyclerView. onCreate sets up the toolbar, one shared SweetAlertDialog with a
 * back-key handler, and the list, then calls loadTransactions with the body from
 * buildRequestParams. loadTransactions adds device statistics and submits an authenticated POST.
 * Its callback either fills a new TransactionAdapter, shows the empty-state text, or turns the
 * dialog into an error with Retry. The dialog, empty view and RecyclerView must all exist before
 * the first load, because the callbacks use all three.
 */
package com.qualerex.paas.Activity.Transaction;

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
import com.qualerex.paas.Activity.Transaction.adapter.TransactionAdapter;
import com.qualerex.paas.Activity.Transaction.adapter.TransactionItem;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.config.VolleyQueue;
import com.qualerex.paas.network.request.JobPollTask;
import com.qualerex.paas.network.request.JobSubmitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends BaseActivity {

    /**
     * Tag attached to the request so the back-key handler can cancel it through
     * VolleyQueue.cancelAll.
     */
    private static String REQUEST_TAG = "TransactionRequest";
    /**
     * One dialog reused for every state: a progress spinner while loading and an error with Retry
     * on failure.
     */
    private SweetAlertDialog dialog;
    private TextView emptyView;
    private JobPollTask request;

    private ArrayList transactions;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * page starts at 1 and, with pageSize, is sent as the page and count fields; hasMore gates the
     * end-of-list check in the scroll listener.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean hasMore = true;

    /**
     * Builds a new {page, count} object from the current fields on each call, so a retry asks for
     * the same page again; a failed put is only logged and the object is still returned.
     */
    private JSONObject buildRequestParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("count", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Shows the shared dialog as a spinner, then adds statistics to params and submits the POST.
     * The callbacks later dismiss the same dialog or switch it to an error. Adding statistics
     * changes the passed object and replaces any earlier statistics key.
     */
    private void loadTransactions(JSONObject params) {
        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        dialog.setTitleText(R.string.dialog_txt_loading);
        dialog.showContentText(false);
        dialog.show();

        // If building the statistics fails, the error is only logged and the request still goes
        // out without that key.
        try {
            params.put("statistics", DeviceInfo.buildInfoJson(G.getCellInfo(this), G.getConnectionType(this), G.getChargingStatus(), G.getScreenBrightness(this), G.getAppVersionName(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Authenticates with the JWT held in G and posts to baseUrl plus the transactions path;
        // submit() starts the request.
        new JobSubmitter(
                this,
                G.jwtToken,
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.getUserBankTransactions,
                params,
                REQUEST_TAG,
                new JobCallback() {
                    @Override
                    public void onError(@NonNull VolleyError error) {

                        String errorMessage = AppHelper.getErrorMessage(TransactionActivity.this, error);

                        // Turns the still-visible progress dialog into an error dialog showing the
                        // message from AppHelper, with a single Retry button.
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("");
                        dialog.showContentText(true);
                        dialog.setContentText(errorMessage);
                        dialog.showCancelButton(false);
                        dialog.setConfirmText(getResources().getString(R.string.Retry));
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Retry resends with freshly built params, and loadTransactions
                                // switches the dialog back to a spinner.
                                loadTransactions(buildRequestParams());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("result");
                            // An empty JSON array prints as exactly "[]", so this branch hides the
                            // list and shows the empty-state text instead.
                            if (jsonArray.toString().equals("[]")) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                // A new list per response, so earlier results are replaced, not
                                // extended. getString throws if date, amount or paymentCode is
                                // missing, which sends the whole response to the catch below.
                                transactions = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    TransactionItem item = new TransactionItem();
                                    item.setDate(jsonObject.getString("date"));
                                    item.setAmount(jsonObject.getString("amount"));
                                    item.setPaymentCode(jsonObject.getString("paymentCode"));

                                    transactions.add(item);
                                }

                                // The adapter reverses this list in place, so the last array entry
                                // is shown first.
                                adapter = new TransactionAdapter(transactions);
                                adapter.notifyDataSetChanged();
                                recyclerView.setAdapter(adapter);
                            }

                            dialog.dismiss();
                        } catch (JSONException e) {
                            // A parse failure takes the network error path, so the user sees the
                            // same error dialog and Retry.
                            onError(new VolleyError(e));
                        }
                    }
                }).submit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transaction_activity);
        ImageView logoImage = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        final ImageView back = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        final TextView toolbarName = (TextView) toolbar.findViewById(R.id.toolbar_name);
        toolbarName.setText(R.string.Transaction);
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
        // Not cancelable, so Back does not simply close the dialog; the key listener below handles
        // it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back while the dialog is up dismisses it, cancels the tagged Volley requests and
                // any task held in request, and closes the screen; returning true consumes the
                // key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    VolleyQueue.getInstance(TransactionActivity.this).cancelAll(REQUEST_TAG);
                    if (request != null)
                        request.cancel(true);
                    finish();
                    return true;
                }

                return false;
            }
        });

        emptyView = (TextView) findViewById(R.id.txt_transaction_empty_title);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_transaction_activity);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end is reached when the first visible position plus the visible child count
                // covers the total: with 10 items, first visible 4 and 6 on screen, 4 + 6 >= 10.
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
        });

        // The first load is issued only after the dialog, empty view and list are set up, because
        // its callbacks use all three.
        loadTransactions(buildRequestParams());
    }

}
