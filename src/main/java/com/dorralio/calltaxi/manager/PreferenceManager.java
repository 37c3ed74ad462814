/*
 * Holds small app state in one private SharedPreferences file: the last sync time, the last picked
 * city, the last called number and taxi id, and a per-service calling time that limits how often
 * calls are counted. Callers reach it through getInstance, which builds a single shared instance.
 * Every write uses apply, so the value reaches disk in the background but reads on the same
 * instance see it at once. saveCallingTime writes, and canBeCallsNoIncremented reads, the same
 * "<id>taxi" key.
 */
package com.dorralio.calltaxi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorralio.calltaxi.utility.TimeUtils;

public class PreferenceManager {

	private static final String TAG = "PreferenceManager";
	private static PreferenceManager instance = null;
	private SharedPreferences prefs;

	private static final String PREFS_KEY = "com.dorralio.calltaxi.prefs";

	private static final Object LOCK = new Object();

	private static final String SYNC_TIME_KEY = "SYNC_TIME";
	private static final String CITY_KEY = "CITY";
	private static final String NUMBER_KEY = "NUMBER";
	private static final String ID_KEY = "ID";

	private PreferenceManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * The SharedPreferences is taken from whichever context reaches this first; contexts passed in
	 * later calls are not used.
	 */
	public static PreferenceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				Log.d(TAG, "creating instance");
				instance = new PreferenceManager(context);
			}
		}
		return instance;
	}

	public void saveSyncTime() {
		Log.d(TAG, "saving actual timestamp");
		prefs.edit().putLong(SYNC_TIME_KEY, TimeUtils.INSTANCE.getTimestamp()).apply();
	}

	public long getLastSyncTime() {
		Log.d(TAG, "retrieving last sync timestamp");
		// Returns -1 when no sync time has been saved.
		return prefs.getLong(SYNC_TIME_KEY, -1);
	}

	/**
	 * With no sync saved this subtracts -1, so the result is the current timestamp plus one; for
	 * example, a timestamp of 1000 gives 1001.
	 */
	public long getTimeFromLastSync() {
		Log.d(TAG, "retrieving time from last sync");
		return TimeUtils.INSTANCE.getTimestamp() - getLastSyncTime();
	}

	public void saveLastPickedCity(String city){
		Log.d(TAG, "saving last picked city");
		prefs.edit().putString(CITY_KEY,city).apply();
	}

	public String getLastPickedCity(){
		Log.d(TAG, "retrieving last sync timestamp");
		// Falls back to "Bratislava" when no city has been saved.
		return prefs.getString(CITY_KEY, "Bratislava");
	}

	public void saveLastCalledNumber(String number){
		Log.d(TAG, "saving last called number");
		prefs.edit().putString(NUMBER_KEY, number).apply();
	}

	/**
	 * putLong unboxes the id, so a null id throws NullPointerException.
	 */
	public void saveLastCalledTaxiId(Long id){
		Log.d(TAG, "saving LAST called taxi id");
		prefs.edit().putLong(ID_KEY, id).apply();
	}

	public String getLastCalledNumber(){
		Log.d(TAG, "retrieving last called number");
		// Returns an empty string when no number has been saved.
		return prefs.getString(NUMBER_KEY, "");
	}

	public long getLastCalledTaxiId(){
		Log.d(TAG, "saving LAST called taxi id");
		return prefs.getLong(ID_KEY, -1);
	}

	/**
	 * The key is the id followed by "taxi", e.g. 42 gives "42taxi". With nothing saved, lastSaved
	 * is 0 and this returns true. The limit is 15 minutes.
	 */
	public boolean canBeCallsNoIncremented(Long serviceId){
		long currentTime = TimeUtils.INSTANCE.getTimestamp();
		long lastSaved = prefs.getLong(serviceId+"taxi", 0);
		return currentTime - lastSaved >= 15 * TimeUtils.MINUTE;
	}

	/**
	 * Stores the current time under the key that canBeCallsNoIncremented reads, which starts a new
	 * 15-minute window for this service.
	 */
	public void saveCallingTime(Long serviceId){
		prefs.edit().putLong(serviceId+"taxi", TimeUtils.INSTANCE.getTimestamp()).apply();
	}

}
