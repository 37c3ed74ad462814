/*
 * Robolectric tests of the city picker opened from the taxi list. They cover searching and picking
 * a city, picking the city nearest the device, the permission request, and a view-model check that
 * only the chosen city's taxis reach the observer. Locations are planted through the shadow
 * platform LocationManager's setLastKnownLocation. Picker results are fed back to the list with
 * receiveResult, so the list's onActivityResult runs in the test.
 */
package com.dorralio.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.calltaxi.viewmodel.CalltaxiViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalityChangeActivityTest extends TestSupport {

    /**
     * Set by openCities, so a test can use the list that started the picker.
     */
    private TaxiListActivity list;

    /**
     * The list's change-locality menu item, after the first sync.
     */
    private LocalityChangeActivity openCities() {
        list = startList();
        shadowOf(list).clickMenuItem(R.id.mi_change_locality);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The menu item must have started the picker and nothing else.
        assertEquals(LocalityChangeActivity.class.getName(), intent.getComponent().getClassName());
        LocalityChangeActivity activity = Robolectric.buildActivity(LocalityChangeActivity.class, intent).setup().get();
        RecyclerView cities = activity.findViewById(R.id.rv_cities_list);
        // Cities arrive asynchronously from the database, so the test waits for rows before using
        // them.
        waitFor(() -> cities.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * A gps fix stamped with the current time, so it is the newest one a provider scan finds.
     */
    private static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Asserts that the picker finished with RESULT_OK, then hands its result intent to the list as
     * the answer to the list's own request.
     */
    private static void returnResult(TaxiListActivity list, LocalityChangeActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void searchAndPickACitySwitchesTheListToIt() {
        LocalityChangeActivity activity = openCities();
        RecyclerView cities = activity.findViewById(R.id.rv_cities_list);
        // All four cities are listed before any filter is applied.
        assertEquals(Arrays.asList("Bratislava", "Košice", "Nitra", "Žilina"), texts(cities, R.id.tv_city));

        ((EditText) activity.findViewById(R.id.et_searchview)).setText("kos");
        waitFor(() -> cities.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Košice"), texts(cities, R.id.tv_city));

        // The row must be laid out before it can be clicked.
        waitFor(() -> cities.findViewHolderForAdapterPosition(0) != null);
        cities.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Košice", shadowOf(activity).getResultIntent().getStringExtra(TaxiListActivity.PICKED_LOC_KEY));
        shadowOf(list).getNextStartedActivity();
        returnResult(list, activity);
        // The list's title follows the picked city.
        assertEquals("Košice", list.getTitle().toString());
        RecyclerView taxis = list.findViewById(R.id.rv_taxi_list);
        // After the switch the list shows Košice's taxis, in this order.
        waitFor(() -> texts(taxis, R.id.tv_taxi_name).equals(Arrays.asList("Hornád Taxi", "East Cab")));

        // kept for the next start
        assertEquals("Košice", Robolectric.buildActivity(TaxiListActivity.class).setup().get().getTitle().toString());
    }

    @Test
    public void aPickedCityIsTheOnlyOneListedToObserversOfTwoScreens() {
        // Started so that the synced data is in the database.
        startList();
        // A view model built directly on the application, outside any activity.
        CalltaxiViewModel model = new CalltaxiViewModel((Application) app);
        List<String> cities = new ArrayList<>();
        // Each observer gets a separate TermsOfUseActivity as its owner, standing for the two
        // screens; this one records the city of every taxi it receives.
        model.setVerifiedTaxisObserver(Robolectric.buildActivity(TermsOfUseActivity.class).setup().get(),
                taxis -> taxis.forEach(taxi -> cities.add(taxi.getCity())));
        model.getTaxisFromCurrCity();
        model.setNotVerifiedTaxisObserver(Robolectric.buildActivity(TermsOfUseActivity.class).setup().get(), taxis -> {});
        // Switches from the current city to Košice after both observers are attached.
        model.getTaxisFromCity("Košice");
        waitFor(() -> cities.contains("Košice"));
        // Emptied so that only the emission caused by the next write counts.
        cities.clear();
        // A favourite write to taxi 5 makes Room emit the list again; that emission must still
        // hold Košice's taxis only.
        model.updateTaxiData(5, true);
        waitFor(() -> cities.contains("Košice"));
        assertFalse(cities.contains("Bratislava"));
    }

    @Test
    public void pickCityReturnsTheClosestCityAndWithoutALocationOffersARetry() {
        // The permission is granted but no fix is planted, so the pick fails.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocalityChangeActivity activity = openCities();

        shadowOf(activity).clickMenuItem(R.id.action_pick_city);
        View root = activity.findViewById(R.id.changeLocRootView);
        waitFor(() -> shows(root, app.getString(R.string.gps_disabled)));
        // A failed pick keeps the picker open.
        assertTrue(!activity.isFinishing());

        // Nitra lies nearest to Trnava
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("gps", at(48.3774, 17.5883));
        // The snackbar's action button; clicking it asks for the location again.
        View retry = root.findViewById(com.google.android.material.R.id.snackbar_action);
        retry.performClick();
        waitFor(activity::isFinishing);
        assertEquals("Nitra", shadowOf(activity).getResultIntent().getStringExtra(TaxiListActivity.PICKED_LOC_KEY));
    }

    @Test
    public void pickCityWithoutPermissionAsksAndPicksOnceGranted() {
        LocalityChangeActivity activity = openCities();
        // Planted before the permission exists, so only the later grant stands in the way of a
        // pick that resolves to Košice.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("gps", at(48.72, 21.25));

        shadowOf(activity).clickMenuItem(R.id.action_pick_city);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 987 is LocationManager.LOCATION_PERMISSION_REQUEST.
        assertEquals(987, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not call onRequestPermissionsResult itself, so the test grants the
        // permission and then calls it.
        activity.onRequestPermissionsResult(987, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(activity::isFinishing);
        assertEquals("Košice", shadowOf(activity).getResultIntent().getStringExtra(TaxiListActivity.PICKED_LOC_KEY));
    }
}
