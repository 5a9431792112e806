/*
 * Stand-in for Google Maps (renderer and Play-services host, not to be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
