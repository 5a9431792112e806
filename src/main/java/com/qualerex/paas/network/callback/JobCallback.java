/*
 * Receives the outcome of a job request: either the final JSON reply or the Volley error that
 * ended it.
 */
package com.qualerex.paas.network.callback;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface JobCallback {
    void onSuccess(JSONObject result);

    void onError(@NonNull VolleyError result);
}
