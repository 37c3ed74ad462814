/*
 * Stand-in for Google Maps' OnMapReadyCallback: maps draw only through the Play services app,
 * which no machine here has.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
