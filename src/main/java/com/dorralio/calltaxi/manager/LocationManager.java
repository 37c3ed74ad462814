/*
 * Gives the device's last known location to a Task listener and finds the city nearest to a
 * location. getCurrentLocation checks ACCESS_FINE_LOCATION on every call. Without it, the method
 * only requests the permission and never calls the listener, so the caller has to call again after
 * a grant. With it, the method reads each enabled provider's last fix synchronously, wraps the
 * newest one in an already completed Task, and delivers it through a listener tied to the
 * activity. getClosestCity is a linear scan over the cities by distance in metres.
 */
package com.dorralio.calltaxi.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorralio.calltaxi.model.City;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

/**
 * The device's location, from the platform's location service. Without ACCESS_FINE_LOCATION it
 * asks for the permission; the activities' onRequestPermissionsResult (request 987) then ask again.
 */
public class LocationManager {

	private static final String TAG = "LocationManager";
	public static final int LOCATION_PERMISSION_REQUEST = 987;
	private static LocationManager instance = null;
	private static final Object LOCK = new Object();

	/**
	 * The platform service, written with its full name because this class shares its simple name.
	 */
	private final android.location.LocationManager platformManager;
	/**
	 * Refreshed by each getCurrentLocation call; the setter lets a caller record a permission
	 * result.
	 */
	private boolean permissionGranted;

	private LocationManager(Context context) {
		platformManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) instance = new LocationManager(context.getApplicationContext());
			}
		}
		return instance;
	}

	public void setPermissionGranted(boolean permissionGranted) {
		this.permissionGranted = permissionGranted;
	}

	/**
	 * Hands the newest known location of the enabled providers to the listener, or null when
	 * there is none.
	 */
	@SuppressWarnings("MissingPermission")
	public void getCurrentLocation(Activity activity, OnCompleteListener<Object> listener) {
		// Rechecked on each call instead of relying on the stored field.
		permissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
		if (!permissionGranted) {
			Log.d(TAG, "asking for the location permission");
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
			// The listener is not called on this path.
			return;
		}
		Location best = null;
		// getProviders(true) lists only enabled providers, and a provider without a fix yields
		// null, which is skipped.
		for (String provider : platformManager.getProviders(true)) {
			Location location = platformManager.getLastKnownLocation(provider);
			// The newest fix wins, by time only. With gps at time 100 and network at time 200,
			// network is chosen; on equal times the provider seen first stays.
			if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
		}
		// The Task is already complete, so the listener runs on the main thread with best, which
		// is null when no provider had a fix; the activity argument ties the listener to that
		// activity's lifecycle.
		TaskCompletionSource<Object> source = new TaskCompletionSource<>();
		source.setResult(best);
		source.getTask().addOnCompleteListener(activity, listener);
	}

	/**
	 * The city nearest to the location, or null when there are no cities.
	 */
	public City getClosestCity(Location location, List<City> cities) {
		City closest = null;
		// Starts above any real distance, so the first city always becomes closest; an empty list
		// leaves null.
		float closestDistance = Float.MAX_VALUE;
		float[] distance = new float[1];
		// A null list gives null; location must not be null once there are cities.
		if (cities == null) return null;
		for (City city : cities) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					city.getLat(), city.getLon(), distance);
			// Strict comparison, so on equal distances the earlier city in the list stays.
			if (distance[0] < closestDistance) {
				closestDistance = distance[0];
				closest = city;
			}
		}
		return closest;
	}
}
