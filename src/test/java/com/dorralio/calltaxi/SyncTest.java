package com.dorralio.calltaxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorralio.calltaxi.job.UpdateJob;
import com.dorralio.calltaxi.log.LoggingInterceptor;
import com.dorralio.calltaxi.manager.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TestSupport {

    /**
     * Finds the alarm intent set for UpdateJob under this action and starts the service with it,
     * so onStartCommand gets the alarm's extras, tag included; start id 1 is the id the job stops
     * itself with.
     */
    private ServiceController<UpdateJob> runScheduledUpdateJob(String action) {
        Intent job = scheduledJob(UpdateJob.class, action);
        assertNotNull(job);
        return Robolectric.buildService(UpdateJob.class, job).create().startCommand(0, 1);
    }

    @Test
    public void updateJobWhoseSyncFailsAsksForALaterRun() {
        startList();
        // each screen's view model schedules the update job again; it replaces the one before
        Robolectric.buildActivity(TermsOfUseActivity.class).setup();
        // Exactly one UpdateJob alarm after a second screen scheduled it again, because an alarm
        // with the same action gets the same request code and is updated in place.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                        .equals(UpdateJob.class.getName())).count());
        server.stop();
        // Nulled so that stopServer in TestSupport does not stop it a second time.
        server = null;
        ServiceController<UpdateJob> failed = runScheduledUpdateJob("update_job");
        // a failed sync asks for a later run
        waitFor(() -> shadowOf(failed.get()).isStoppedBySelf());
        // A job finished with needsReschedule is set again under its tag plus ".retry".
        assertNotNull(scheduledJob(UpdateJob.class, "update_job.retry"));
    }

    @Test
    public void loggingHandsABinaryBodyOnUnchanged() throws Exception {
        // 0xff and 0xfe can never occur in UTF-8, and there is a zero byte, so decoding the body
        // as text and encoding it again would change it.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, (byte) 0xfe};
        // Interceptors run in the order they are added, so the logger wraps the second one, which
        // builds the response itself and never reaches the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(MediaType.get("image/png"), bytes)).build())
                .build();
        try (Response response = client.newCall(new Request.Builder().url("http://localhost/").build()).execute()) {
            // The body is read after the logger has seen it, so the logger must have left the
            // original bytes readable.
            assertArrayEquals(bytes, response.body().bytes());
        }
    }

    @Test
    public void updateJobSendsTheCallsMadeAndFinishes() {
        // With the permission granted, tapping a row dials at once instead of asking for it.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        TaxiListActivity list = startList();
        row(list, "Danube Taxi").performClick();
        waitFor(() -> !text(row(list, "Danube Taxi"), R.id.tv_call_time).isEmpty());

        ServiceController<UpdateJob> job = runScheduledUpdateJob("update_job");
        waitFor(() -> shadowOf(job.get()).isStoppedBySelf());
        // Danube Taxi has id 1 and starts with 120 calls in the server data, so 121 shows that the
        // one call was uploaded.
        assertEquals(121, serverTaxi(1, "calls_total"));
        // A sync that succeeded leaves no retry alarm.
        assertNull(scheduledJob(UpdateJob.class, "update_job.retry"));
    }

    @Test
    public void aSyncAskedForWhileOneRunsIsCancelled() {
        DatabaseManager manager = DatabaseManager.getInstance(app);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.synchronize(first);
        // The second request comes while the first sync is still running, so it only gets
        // onCancelation; the first reports started and then success.
        manager.synchronize(second);
        waitFor(() -> first.events.size() == 2);
        assertEquals(List.of("started", "success"), first.events);
        assertEquals(List.of("cancelation"), second.events);
    }
}
