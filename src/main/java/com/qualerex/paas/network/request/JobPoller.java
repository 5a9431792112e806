/*
 * Uses the same poll-until-done exchange as the AsyncTask variant, but poll() runs the loop on
 * whatever thread calls it and blocks that thread until the job ends. It always sends an
 * authenticated request and sleeps 1 s before each check. It calls the JobCallback directly from
 * the polling thread. Unlike the task variant, it leaves statistics in the body between polls.
 */
package com.qualerex.paas.network.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.AuthJsonRequest;
import com.qualerex.paas.network.config.VolleyQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class JobPoller {
    private Context context;
    private String url;
    private String token;
    private int method;
    private JSONObject requestBody;
    private String jobTag;
    private JobCallback callback;
    /**
     * Filled in by the Volley listeners on their delivery thread and read by poll(). volatile
     * makes those writes visible to the looping thread.
     */
    private volatile JSONObject result;
    private volatile VolleyError error;

    private boolean polling = Boolean.TRUE;
    private boolean needsRequest = Boolean.TRUE;
    private boolean requestSent = Boolean.FALSE;

    public JobPoller(Context context,
                     String token,
                     int method,
                     String url,
                     @NonNull JSONObject requestBody,
                     String jobTag,
                     JobCallback callback) {
        this.callback = callback;
        this.requestBody = requestBody;
        this.context = context;
        this.method = method;
        this.jobTag = jobTag;
        this.token = token;
        this.url = url;
    }

    /**
     * Maps the status words done and fail to the matching callback. An empty string reports
     * onError with null, and any other word is ignored.
     */
    private void notifyResult(String result) {
        if (!result.equals("")) {
            if (result.equals("done"))
                callback.onSuccess(this.result);
            if (result.equals("fail"))
                callback.onError(this.error);
        } else callback.onError(null);
    }

    /**
     * Always sends the stored token, even when it is null. Replies land in result or error for
     * poll() to pick up.
     */
    private JsonObjectRequest buildRequest() {
        return new AuthJsonRequest(
                method,
                url,
                token,
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        JobPoller.this.result = result;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError result) {
                        JobPoller.this.error = result;
                    }
                });
    }

    public void poll() {
        while (polling) {
            try {
                // Because the sleep comes first, even the initial request waits about 1 s before
                // it is queued.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (needsRequest) {
                if (!requestSent) {
                    needsRequest = Boolean.FALSE;
                    requestSent = Boolean.TRUE;
                    VolleyQueue
                            .getInstance(context)
                            .add(buildRequest(), jobTag);
                }
            } else {
                // A reply with jobId is fed back into the body and resent under the same tag,
                // after anything pending is cancelled; a reply without jobId is final. Example:
                // {jobId: 5} and then {state: ok} ends with onSuccess receiving {state: ok}.
                if (result != null) {
                    if(result.has("jobId")){
                        try {
                            requestBody.put("jobId", result.get("jobId"));
                            result = null;
                            polling = Boolean.TRUE;
                            VolleyQueue
                                    .getInstance(context)
                                    .cancelAll(jobTag);
                            VolleyQueue
                                    .getInstance(context)
                                    .add(buildRequest(), jobTag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        polling = Boolean.FALSE;
                        notifyResult("done");
                        // Clearing polling alone would still let the error check below run in this
                        // pass. The break prevents a second outcome from being reported.
                        break;
                    }
                }
                // Any error stops polling, and the break leaves the loop at once.
                if (error != null) {
                    polling = Boolean.FALSE;
                    notifyResult("fail");
                    break;
                }
            }
        }
    }
}
