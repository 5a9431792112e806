/*
 * Volley JSON-object request that always attaches a bearer token taken from its constructor, and
 * declares a UTF-8 JSON body.
 */
package com.qualerex.paas.network.config;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthJsonRequest extends JsonObjectRequest {
    private String token;

    public AuthJsonRequest(int method,
                           String url,
                           String token,
                           @Nullable JSONObject requestBody,
                           Response.Listener<JSONObject> listener,
                           @Nullable Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.token = token;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
