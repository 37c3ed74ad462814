package com.dorralio.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.calltaxi.job.UpdateJob;
import com.dorralio.calltaxi.manager.DatabaseManager;
import com.dorralio.calltaxi.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TestSupport {

    static class Recorder implements DatabaseManager.Callback {
        final List<String> events = new ArrayList<>();

        public void onStarted() { events.add("started"); }
        public void onSuccess() { events.add("success"); }
        public void onFailure() { events.add("failure"); }
        public void onCancelation() { events.add("cancelation"); }
    }

    private ServiceController<UpdateJob> runScheduledUpdateJob(String action) {
        Intent job = scheduledJob(UpdateJob.class, action);
        assertNotNull(job);
        return Robolectric.buildService(UpdateJob.class, job).create().startCommand(0, 1);
    }

    @Test
    public void updateJobWhoseSyncFailsAsksForALaterRun() {
        startList();
        server.stop();
        server = null;
        ServiceController<UpdateJob> failed = runScheduledUpdateJob("update_job");
        // a failed sync asks for a later run
        waitFor(() -> shadowOf(failed.get()).isStoppedBySelf());
        assertNotNull(scheduledJob(UpdateJob.class, "update_job.retry"));
    }

    @Test
    public void updateJobSyncStoresTheServersData() throws Exception {
        TaxiListActivity list = startList();
        long firstSync = PreferenceManager.getInstance(app).getLastSyncTime();
        assertTrue(firstSync > 0);
        ServiceController<UpdateJob> job = runScheduledUpdateJob("update_job");
        waitFor(() -> shadowOf(job.get()).isStoppedBySelf());
        assertNull(scheduledJob(UpdateJob.class, "update_job.retry"));
        assertEquals(4, list.<RecyclerView>findViewById(R.id.rv_taxi_list).getAdapter().getItemCount());
    }

    @Test
    public void aSyncAskedForWhileOneRunsIsCancelled() {
        DatabaseManager manager = DatabaseManager.getInstance(app);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.synchronize(first);
        manager.synchronize(second);
        waitFor(() -> first.events.size() == 2);
        assertEquals(List.of("started", "success"), first.events);
        assertEquals(List.of("cancelation"), second.events);
    }
}
