/*
 * Stand-in for the Pushe push SDK's listener service (a push service, not to be had here): the
 * SDK would hand it each message with its metadata.
 */
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject message, JSONObject pusheMetaData);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
