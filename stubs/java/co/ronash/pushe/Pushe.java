/*
 * Stand-in for the Pushe push SDK (a push service, not to be had here): it keeps the topics it is
 * subscribed to and the last token it was handed. d(context) is the instance; a(message) claims a
 * message whose data holds the key "pushe", as Pushe's own messages would, and a(token) takes a
 * new token.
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

    public static Pushe d(Context context) {
        return instance;
    }

    public boolean a(RemoteMessage message) {
        return message.getData().containsKey("pushe");
    }

    public void a(String token) {
        this.token = token;
    }
}
