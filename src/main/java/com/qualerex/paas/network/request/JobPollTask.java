/*
 * Drives a long-running server job from an AsyncTask background thread by repeatedly checking
 * fields that Volley listeners fill in. doInBackground queues one request, then checks the
 * volatile result and error every 1.1 s. A reply carrying jobId is copied into the request body
 * and resent; a reply without jobId ends the loop as done, and any error ends it as fail.
 * onPostExecute turns that status word into a JobCallback call on the UI thread. The caller's
 * JSONObject is changed in place, gaining jobId and losing statistics.
 */
package com.qualerex.paas.network.request;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.AuthJsonRequest;
import com.qualerex.paas.network.config.PublicJsonRequest;
import com.qualerex.paas.network.config.VolleyQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class JobPollTask extends AsyncTask<Void, String, String> {
    private Context context;
    private int method;
    private String token = null;
    private String url;
    private JSONObject requestBody;
    private String jobTag;
    private JobCallback callback;
    /**
     * Written by the Volley listeners on their delivery thread and read by the polling thread.
     * volatile makes each write visible to the loop without locking.
     */
    private volatile JSONObject result;
    private volatile VolleyError error;

    /**
     * These flags are touched only inside doInBackground. Since needsRequest and requestSent are
     * never reset, the first request is queued exactly once.
     */
    private boolean polling = Boolean.TRUE;
    private boolean needsRequest = Boolean.TRUE;
    private boolean requestSent = Boolean.FALSE;

    public JobPollTask(Context context,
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
     * With a token the request carries an Authorization header; without one it goes out
     * unauthenticated. Both variants store their reply or error in the same fields, so the loop
     * need not know which was used.
     */
    private JsonObjectRequest buildRequest() {
        if (token != null) {
            return new AuthJsonRequest(
                    method,
                    url,
                    token,
                    requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject result) {
                            JobPollTask.this.result = result;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError result) {
                            JobPollTask.this.error = result;
                        }
                    });
        }
        return new PublicJsonRequest(
                method,
                url,
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        JobPollTask.this.result = result;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError result) {
                        JobPollTask.this.error = result;
                    }
                });
    }

    @Override
    protected String doInBackground(Void... params) {
        while (polling) {
            // On the first pass, queue the initial request. Every later pass takes the checking
            // branch.
            if (needsRequest) {
                if (!requestSent) {
                    requestSent = Boolean.TRUE;
                    needsRequest = Boolean.FALSE;
                    VolleyQueue
                            .getInstance(context)
                            .add(buildRequest(), jobTag);
                }
            } else {
                // Example: a reply {jobId: 42} puts 42 into the body, clears result so the same
                // reply is not handled twice, and resends. A later reply without jobId returns
                // done and stays in result for onPostExecute.
                if (result != null) {
                    if (result.has("jobId")) {
                        try {
                            requestBody.put("jobId", result.get("jobId"));
                            result = null;
                            // statistics goes out only with the first request. Follow-up polls
                            // carry the remaining fields plus jobId.
                            if (requestBody.has("statistics"))
                                requestBody.remove("statistics");
                            polling = Boolean.TRUE;
                            // Drops every queued request with this tag, including any from other
                            // callers sharing it, before the follow-up is added. This keeps an
                            // older reply from overwriting result.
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
                        return "done";
                    }
                }
                // Any error, whether on the first request or a follow-up, ends polling as fail,
                // even if earlier replies carried a jobId.
                if (error != null) {
                    polling = Boolean.FALSE;
                    return "fail";
                }
            }
            try {
                // Throttles the loop so the fields are checked about every 1.1 s instead of
                // spinning. An interrupt only cuts one sleep short.
                Thread.sleep(1100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // The status parameter shadows the field; this.result is the final JSON reply. An empty
        // status is reported as onError with null.
        if (!result.equals("")) {
            if (result.equals("done"))
                callback.onSuccess(this.result);
            if (result.equals("fail"))
                callback.onError(this.error);
        } else callback.onError(null);
    }
}
