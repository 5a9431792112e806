/*
 * Stand-in for the Pushe push SDK (a push service, not to be had here): it keeps the topics it is
 * subscribed to and the last token it was handed. getFcmHandler(context) is the instance;
 * onMessageReceived claims a message whose data holds the key "pushe", as Pushe's own messages
 * would, and onNewToken takes a new token.
 */
package co.ronash.pushe;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Set;
import java.util.TreeSet;

public final class Pushe {

    private static final Pushe instance = new Pushe();

    public static final Set<String> topics = new TreeSet<>();
    public String token;

    public static void initialize(Context context, boolean showDialog) {
    }

    public static synchronized void subscribe(Context context, String topic) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic) {
        topics.remove(topic);
    }

    public static Pushe getFcmHandler(Context context) {
        return instance;
    }

    public boolean onMessageReceived(RemoteMessage message) {
        return message.getData().containsKey("pushe");
    }

    public void onNewToken(String token) {
        this.token = token;
    }
}
