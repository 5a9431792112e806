/*
 * Volley JSON-object request with no extra headers. It only forwards its arguments to
 * JsonObjectRequest, for calls made without a token.
 */
package com.qualerex.paas.network.config;

import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class PublicJsonRequest extends JsonObjectRequest {
    public PublicJsonRequest(int method,
                             String url,
                             @Nullable JSONObject requestBody,
                             Response.Listener<JSONObject> listener,
                             @Nullable Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
}
