/*
 * Stand-in for Firebase Instance ID's result (not to be had here): b() is the token.
 */
package com.google.firebase.iid;

public final class a {

    private final String token;

    a(String token) {
        this.token = token;
    }

    public String b() {
        return token;
    }
}
