/*
 * Robolectric tests of the map screen opened from the taxi list's my-position item. With a planted
 * gps fix, the camera must centre on it at zoom 15 with the my-location layer on. With no fix, the
 * gps-disabled text must appear. Both tests grant fine location first, so only whether a fix
 * exists differs between them.
 */
package com.dorralio.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest extends TestSupport {

    /**
     * Follows the intent the list's menu item started instead of building the activity bare.
     */
    private MyLocationActivity openMap() {
        TaxiListActivity list = startList();
        shadowOf(list).clickMenuItem(R.id.mi_my_position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
    }

    @Test
    public void mapIsCentredOnTheDeviceAtZoom15WithTheLocationDot() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location("gps");
        location.setLatitude(48.1486);
        location.setLongitude(17.1077);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("gps", location);
        MyLocationActivity activity = openMap();
        // A one-element array, because the map arrives in a lambda and a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);

        // The map and its camera move are set asynchronously, so the test waits until a target
        // exists.
        waitFor(() -> map[0] != null && map[0].getCameraPosition().target != null);
        // The camera target must match the planted fix to within 1e-9 degrees.
        assertEquals(48.1486, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(17.1077, map[0].getCameraPosition().target.longitude, 1e-9);
        // A zero delta: the zoom must be exactly 15.
        assertEquals(15f, map[0].getCameraPosition().zoom, 0f);
        assertTrue(map[0].isMyLocationEnabled());
    }

    @Test
    public void withoutALocationTheSnackbarShows() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyLocationActivity activity = openMap();

        // With the permission granted but no provider fix, the screen must show the gps-disabled
        // message.
        waitFor(() -> shows(activity.getWindow().getDecorView(), app.getString(R.string.gps_disabled)));
    }
}
