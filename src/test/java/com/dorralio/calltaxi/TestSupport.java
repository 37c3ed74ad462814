package com.dorralio.calltaxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorralio.calltaxi.manager.Caller;
import com.dorralio.calltaxi.manager.DatabaseManager;
import com.dorralio.calltaxi.manager.JobDispatcher;
import com.dorralio.calltaxi.manager.LocationManager;
import com.dorralio.calltaxi.manager.PreferenceManager;
import com.dorralio.calltaxi.server.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh app: the managers' singletons are dropped, and the stand-in server
 * starts anew from its data file.
 */
public abstract class TestSupport {

    protected final Context app = RuntimeEnvironment.getApplication();
    protected StandInServer server;

    @Before
    public void freshApp() throws Exception {
        // Static fields outlive a single test, so without this a manager would keep the previous
        // test's state; a renamed field throws NoSuchFieldException and fails every test.
        for (Class<?> manager : new Class<?>[]{DatabaseManager.class, PreferenceManager.class, Caller.class,
                LocationManager.class, JobDispatcher.class, ViewModelProvider.AndroidViewModelFactory.class}) {
            // The view model factory names its static field sInstance, while the app's managers
            // name theirs instance.
            Field instance = manager.getDeclaredField(manager == ViewModelProvider.AndroidViewModelFactory.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A new server from the data file means counts such as Danube's 120 calls start over in
        // each test.
        server = new StandInServer(StandInServer.DEFAULT_PORT, StandInServer.DATA);
        server.start();
    }

    @After
    public void stopServer() {
        // Tests that stop the server set it to null so it is not stopped twice.
        if (server != null) server.stop();
    }

    /**
     * Records the callbacks in the order they arrive; a sync that ran to its end leaves two
     * entries, started and then success or failure.
     */
    static class Recorder implements DatabaseManager.Callback {
        final List<String> events = new ArrayList<>();

        public void onStarted() { events.add("started"); }
        public void onSuccess() { events.add("success"); }
        public void onFailure() { events.add("failure"); }
        public void onCancelation() { events.add("cancelation"); }
    }

    /**
     * Runs the main looper, frames included, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; a condition that never holds fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Advances the looper's clock by 50 ms, running posted tasks and frames, while the
            // sleep gives the sync and server threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds, so tasks posted together with it run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The launcher after its first sync has listed the taxis.
     */
    public static ActivityController<TaxiListActivity> launchList() {
        ActivityController<TaxiListActivity> controller = Robolectric.buildActivity(TaxiListActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_taxi_list);
        // Any row is enough; the sync that fills the list may still be running, which settleSyncs
        // handles.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settleSyncs();
        return controller;
    }

    /**
     * The start's syncs may still run: one more, run to its end, leaves none running.
     */
    public static void settleSyncs() {
        Recorder recorder;
        do {
            recorder = new Recorder();
            // While a sync still runs, this request is cancelled and the loop asks again; it ends
            // once a request has run to its end.
            DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).synchronize(recorder);
            // Copied into an effectively final local so the lambda can capture it.
            Recorder current = recorder;
            waitFor(() -> current.events.contains("cancelation") || current.events.size() == 2);
        } while (recorder.events.contains("cancelation"));
    }

    public static TaxiListActivity startList() {
        return launchList().get();
    }

    /**
     * Every row of the list, bound by its own adapter, whether on screen or not.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder for each position, rather than the list's own children, also covers
            // positions off screen; the views are not attached, but the click listeners set in
            // binding still work.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public static List<String> texts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    public static View row(TaxiListActivity activity, String taxiName) {
        for (View row : rows(activity.findViewById(R.id.rv_taxi_list))) {
            // The first row with the name wins.
            if (((TextView) row.findViewById(R.id.tv_taxi_name)).getText().toString().equals(taxiName)) return row;
        }
        throw new AssertionError("no row for " + taxiName);
    }

    public static String text(View row, int textViewId) {
        return ((TextView) row.findViewById(textViewId)).getText().toString();
    }

    /**
     * Whether a TextView below the view shows the text (as a snackbar does).
     */
    public static boolean shows(View view, String text) {
        // Depth-first: the view itself, then each child in turn.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The intent that the alarm set for a job service starts it with, or null.
     */
    public Intent scheduledJob(Class<?> service, String action) {
        // The first alarm whose intent starts the service, and has the action when one is given,
        // is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(service.getName())
                    && (action == null || action.equals(intent.getAction()))) return intent;
        }
        return null;
    }

    /**
     * A number from the stand-in server's own record of a taxi.
     */
    public static int serverTaxi(long id, String field) {
        // Reads the running server's /taxis over HTTP, so it shows what the app has uploaded, not
        // what it keeps locally.
        try (InputStreamReader reader = new InputStreamReader(
                new URL("http://localhost:" + StandInServer.DEFAULT_PORT + "/taxis").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement taxi : JsonParser.parseReader(reader).getAsJsonArray()) {
                if (taxi.getAsJsonObject().get("id").getAsLong() == id) return taxi.getAsJsonObject().get(field).getAsInt();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Reached only when no record has this id.
        throw new AssertionError("no taxi " + id);
    }
}
