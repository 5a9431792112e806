/*
 * Stand-in for Google Maps (renderer and Play-services host, not to be had here): nothing to
 * initialise.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
