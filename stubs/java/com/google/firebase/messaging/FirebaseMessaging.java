/*
 * Stand-in for Firebase Messaging (a push service, not to be had here): a() is the instance;
 * a(topic) subscribes and b(topic) unsubscribes, kept in topics, each answered by a completed Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging a() {
        return instance;
    }

    public synchronized Task<Void> a(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> b(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
