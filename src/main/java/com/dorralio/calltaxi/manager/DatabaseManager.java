/*
 * Keeps one process-wide Room database and runs the exchange with the server. The four-argument
 * and the other updateTaxiData writes are queued on a single-thread executor, so they run off the
 * main thread in the order they were queued. synchronize runs on a second single-thread executor:
 * it posts pending app data, fetches cities, taxis and terms, and stores all four lists in one
 * transaction. An AtomicBoolean lets only one sync run at a time, and the outcome is posted to the
 * main looper. Reads hand back the DAOs' LiveData unchanged.
 */
package com.dorralio.calltaxi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.dorralio.calltaxi.R;
import com.dorralio.calltaxi.database.CallTaxiDatabase;
import com.dorralio.calltaxi.database.TaxiServiceDao;
import com.dorralio.calltaxi.database.TaxiServiceDao.TaxiEntry;
import com.dorralio.calltaxi.log.LoggingInterceptor;
import com.dorralio.calltaxi.model.City;
import com.dorralio.calltaxi.model.TaxiService;
import com.dorralio.calltaxi.model.TaxiServiceAppData;
import com.dorralio.calltaxi.model.Term;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Single holder of the app's database and of the sync with the server. Writes and the sync run
 * off the main thread; LiveData reads are handed on from the DAOs.
 */
public class DatabaseManager {

	private static final String TAG = "DatabaseManager";
	private static final String DATABASE_NAME = "calltaxi.db";
	/**
	 * Media type of the POST body that sendAppData builds.
	 */
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private static DatabaseManager instance = null;
	private static final Object LOCK = new Object();

	private final CallTaxiDatabase database;
	private final TaxiServiceDao taxiServiceDao;
	private final PreferenceManager prefs;
	private final String serverUrl;
	private final OkHttpClient client = new OkHttpClient.Builder()
			.addInterceptor(new LoggingInterceptor())
			.build();
	private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	/**
	 * One thread, so writes apply strictly in submission order; syncs use their own executor and
	 * do not queue behind these writes.
	 */
	private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True from the moment a sync is accepted until its work has ended, success or not.
	 */
	private final AtomicBoolean syncing = new AtomicBoolean(false);
	/**
	 * Supplies the last constructor argument of each app-data row made during a sync, a value from
	 * 0 to Integer.MAX_VALUE - 1.
	 */
	private final Random random = new Random();

	public interface Callback {
		void onStarted();

		void onSuccess();

		void onFailure();

		void onCancelation();
	}

	/**
	 * Paths are appended to serverUrl with no separator, so with "cities" the resource value has
	 * to end where that path may follow directly.
	 */
	private DatabaseManager(Context context) {
		database = Room.databaseBuilder(context, CallTaxiDatabase.class, DATABASE_NAME).build();
		taxiServiceDao = database.taxiServiceDao();
		prefs = PreferenceManager.getInstance(context);
		serverUrl = context.getString(R.string.server_url);
	}

	/**
	 * The first call builds the instance with the application context; contexts passed to later
	 * calls are ignored.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					Log.d(TAG, "creating instance");
					instance = new DatabaseManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public LiveData<List<City>> getCities() {
		return database.cityDao().getCities();
	}

	public LiveData<List<Term>> getTerms() {
		return database.termDao().getTerms();
	}

	public LiveData<List<TaxiEntry>> getVerifiedTaxis(String city) {
		return taxiServiceDao.getVerifiedTaxis(city);
	}

	public LiveData<List<TaxiEntry>> getNotVerifiedTaxis(String city) {
		return taxiServiceDao.getNotVerifiedTaxis(city);
	}

	public void updateTaxiData(TaxiServiceAppData data) {
		// Returns at once; the row changes later on writeExecutor, and observers see it through
		// the DAOs' LiveData.
		writeExecutor.execute(() -> taxiServiceDao.updateTaxiData(data));
	}

	public void updateTaxiData(long id, boolean isFavourite) {
		writeExecutor.execute(() -> taxiServiceDao.updateTaxiData(id, isFavourite));
	}

	public void updateTaxiData(long id, long timestamp) {
		writeExecutor.execute(() -> taxiServiceDao.updateTaxiData(id, timestamp));
	}

	/**
	 * Stores the user's score and moves the taxi's own rating at once: the points by the change,
	 * the reviews by one unless the taxi was reviewed in the app before.
	 */
	public void updateTaxiData(long id, int points, int change, boolean reviewedInApp) {
		// Both updates commit together or not at all, so the user's score and the taxi's totals
		// cannot drift apart. With change 4 and reviewedInApp false, the points grow by 4 and the
		// reviews by 1; a later change of -2 with reviewedInApp true takes 2 points off and adds
		// no review.
		writeExecutor.execute(() -> database.runInTransaction(() -> {
			taxiServiceDao.updateTaxiData(id, points);
			taxiServiceDao.updateTaxiService(id, change, reviewedInApp ? 0 : 1);
		}));
	}

	/**
	 * Runs on the caller's thread; the view model calls it off the main thread.
	 */
	public void updateCalls(long id) {
		// The database is built without allowMainThreadQueries, and Room rejects database access
		// on the main thread in that case, so callers must stay off it.
		taxiServiceDao.updateCalls(id);
	}

	/**
	 * Sends the pending app data, then downloads cities, taxi services and terms. The callback
	 * hears of the end on the main thread; a sync asked for while one runs is cancelled.
	 */
	public void synchronize(Callback callback) {
		// Only the caller that flips the flag from false to true runs a sync. A concurrent second
		// caller gets onCancelation at once, on its own thread rather than through mainHandler.
		if (!syncing.compareAndSet(false, true)) {
			Log.d(TAG, "sync already running");
			callback.onCancelation();
			return;
		}
		// Called on the caller's thread before any network work starts.
		callback.onStarted();
		syncExecutor.execute(() -> {
			boolean success;
			try {
				// Runs first; if the upload throws, the whole sync fails and nothing is
				// downloaded.
				sendAppData();
				List<City> cities = fetch("cities", new TypeToken<List<City>>() {}.getType());
				List<TaxiService> taxis = fetch("taxis", new TypeToken<List<TaxiService>>() {}.getType());
				List<Term> terms = fetch("terms", new TypeToken<List<Term>>() {}.getType());
				// One new app-data row per downloaded taxi, with counters at zero and flags false.
				List<TaxiServiceAppData> taxiData = new ArrayList<>();
				for (TaxiService taxi : taxis) {
					taxiData.add(new TaxiServiceAppData(taxi.getId(), 0, false, 0, 0, 0, false, false,
							random.nextInt(Integer.MAX_VALUE)));
				}
				// All four inserts commit together, so a failure in any one of them leaves the old
				// data in place.
				database.runInTransaction(() -> {
					database.cityDao().insertCities(cities);
					taxiServiceDao.insertTaxis(taxis);
					database.termDao().insertTerms(terms);
					taxiServiceDao.insertTaxiData(taxiData);
				});
				// Reached only after the transaction has committed.
				prefs.saveSyncTime();
				success = true;
			} catch (Exception e) {
				Log.d(TAG, "sync failed: " + e);
				success = false;
			}
			// Effectively final copy that the posted lambda can capture.
			boolean succeeded = success;
			// Cleared before the callback is posted, so a callback that starts a new sync is not
			// cancelled by this one.
			syncing.set(false);
			mainHandler.post(() -> {
				if (succeeded) callback.onSuccess();
				else callback.onFailure();
			});
		});
	}

	/**
	 * Rows with calls made or a points change go to the server; once it has taken them, they are
	 * marked sent.
	 */
	private void sendAppData() throws IOException {
		List<TaxiServiceAppData> pending = taxiServiceDao.getTaxiServiceAppData();
		// Nothing pending means no request at all.
		if (pending.isEmpty()) return;
		Request request = new Request.Builder()
				.url(serverUrl + "app-data")
				.post(RequestBody.create(JSON, gson.toJson(pending)))
				.build();
		try (Response response = client.newCall(request).execute()) {
			// On any non-2xx code the rows are not marked sent; the thrown exception fails the
			// sync.
			if (!response.isSuccessful()) throw new IOException("server answered " + response.code());
		}
		// Runs only after the server has accepted the rows. A row with a points change of -2
		// becomes reviewed, records its current userPoints as sent, and has pointsChange and
		// callsMade set to 0.
		for (TaxiServiceAppData data : pending) {
			if (data.getPointsChange() != 0) data.setReviewed(true);
			data.setUserPointsSended(data.getUserPoints());
			data.setPointsChange(0);
			data.setCallsMade(0);
		}
		// Writes the updated rows back as one batch.
		taxiServiceDao.updateTaxiData(pending);
	}

	/**
	 * GETs serverUrl + path and parses the body as the given generic list type; the response is
	 * closed when the block ends.
	 */
	private <T> List<T> fetch(String path, Type type) throws IOException {
		Request request = new Request.Builder().url(serverUrl + path).build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) throw new IOException("server answered " + response.code());
			List<T> list = gson.fromJson(response.body().string(), type);
			// Gson yields null for an empty body, which is turned into a failure instead of an
			// empty list.
			if (list == null) throw new IOException("empty answer for " + path);
			return list;
		}
	}
}
