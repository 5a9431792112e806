/*
 * Stand-in for Firebase Messaging's message (a push service, not to be had here): its sender,
 * which d() gives, and its data.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String d() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
