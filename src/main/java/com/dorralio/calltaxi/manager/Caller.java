package com.dorralio.calltaxi.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Places phone calls. Without CALL_PHONE the number is kept and the permission asked for; the
 * activity's onRequestPermissionsResult (request 789) then calls retryLastCall.
 */
public class Caller {

	private static final String TAG = "Caller";
	public static final int CALL_PERMISSION_REQUEST = 789;
	private static Caller instance = null;
	private static final Object LOCK = new Object();

	private final Context context;
	private boolean permissionGranted;

	private Caller(Context context) {
		this.context = context;
	}

	public static Caller getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) instance = new Caller(context.getApplicationContext());
			}
		}
		return instance;
	}

	/**
	 * Whether the device has a phone to place calls with.
	 */
	public boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public boolean getPermissionGranted() {
		return permissionGranted;
	}

	public void setPermissionGranted(boolean permissionGranted) {
		this.permissionGranted = permissionGranted;
	}

	/**
	 * Calls "+number" and returns true; without CALL_PHONE it keeps the number, asks for the
	 * permission and returns false.
	 */
	public boolean callNumber(Activity activity, String number) {
		permissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED;
		if (!permissionGranted) {
			Log.d(TAG, "asking for the call permission");
			PreferenceManager.getInstance(activity).saveLastCalledNumber(number);
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST);
			return false;
		}
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + String.format("+%s", number))));
		return true;
	}

	/**
	 * Calls the number kept by the last callNumber that waited on the permission.
	 */
	public boolean retryLastCall(Activity activity) {
		String number = PreferenceManager.getInstance(activity).getLastCalledNumber();
		return !number.isEmpty() && callNumber(activity, number);
	}
}
