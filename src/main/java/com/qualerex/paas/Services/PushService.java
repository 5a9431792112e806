/*
 * Pushe listener whose message hook is empty, so Pushe messages reach no app code here.
 */
package com.qualerex.paas.Services;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONObject;

public class PushService extends PusheListenerService {

    @Override
    public void onMessageReceived(JSONObject messageConent, final JSONObject pusheMetaData) {
    }
}
