/*
 * Stand-in for Google Maps' GoogleMap: it draws nothing and keeps the camera's target and zoom
 * and the my-location flag.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMap {

    private final Context context;
    private CameraPosition cameraPosition = new CameraPosition(null, 0);
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        this.context = context;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Like the real map, it needs a location permission to show the user's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
        }
        myLocationEnabled = enabled;
    }
}
