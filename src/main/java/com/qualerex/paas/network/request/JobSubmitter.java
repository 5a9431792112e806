/*
 * Event-driven job exchange with no polling thread: submit() queues one request, and its listener
 * decides the next step. A reply carrying jobId is copied into the body and statistics is removed.
 * After 1 s a Handler cancels pending requests with the tag and calls submit() again. A reply
 * without jobId, or any error, is reported once through JobCallback. The constructor without a
 * token leaves token null, so those requests carry no Authorization header.
 */
package com.qualerex.paas.network.request;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.OptionalAuthJsonRequest;
import com.qualerex.paas.network.config.VolleyQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class JobSubmitter {
    private Context context;
    private int method;
    private String url;
    private String token;
    private JSONObject requestBody;
    private String jobTag;
    private JobCallback callback;
    /**
     * These keep the final reply or error only so that notifyResult can hand them to the callback.
     */
    private JSONObject response;
    private VolleyError error;

    public JobSubmitter(Context context,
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
        this.url = url;
    }

    public JobSubmitter(Context context,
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
     * Turns done into onSuccess with the stored reply and fail into onError with the stored error.
     * An empty string gives onError with null.
     */
    private void notifyResult(String result) {
        if (!result.equals("")) {
            if (result.equals("done"))
                callback.onSuccess(response);
            if (result.equals("fail"))
                callback.onError(error);
        } else callback.onError(null);
    }

    /**
     * Builds a new request on each call from the current body, so each resubmission carries the
     * latest jobId.
     */
    public void submit() {
        OptionalAuthJsonRequest request = new OptionalAuthJsonRequest(
                method,
                url,
                token,
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (result.has("jobId")) {
                            // The job is still running: resend with its id after a second
                            try {
                                requestBody.put("jobId", result.get("jobId"));
                                if (requestBody.has("statistics"))
                                    requestBody.remove("statistics");
                                // new Handler() binds to the looper of the thread delivering this
                                // response, so the resubmission runs on that thread about 1000 ms
                                // later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clears every queued request with this tag before
                                        // resubmitting, so an older request cannot deliver a
                                        // second reply for the job.
                                        VolleyQueue
                                                .getInstance(context)
                                                .cancelAll(jobTag);
                                        submit();
                                    }
                                }, 1000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            response = result;
                            notifyResult("done");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError result) {
                        // Errors are not retried here. The first failure is reported and the chain
                        // of resubmissions stops.
                        error = result;
                        notifyResult("fail");
                    }
                });

        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier. This applies to every submission, including resubmissions.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyQueue
                .getInstance(context)
                .add(request, jobTag);
    }
}
