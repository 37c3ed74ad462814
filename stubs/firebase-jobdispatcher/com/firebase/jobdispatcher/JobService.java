/*
 * Stand-in for com.firebase.jobdispatcher.JobService, which no registry here serves: a plain
 * service that the alarms set by FirebaseJobDispatcher start, and that runs the job's
 * onStartJob with the job's extras.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Returns whether work goes on after it returns; the job then ends with jobFinished.
     */
    public abstract boolean onStartJob(JobParameters params);

    public abstract boolean onStopJob(JobParameters params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        JobParameters params = new JobParameters(extras.getString(FirebaseJobDispatcher.TAG_KEY), extras, startId);
        if (!onStartJob(params)) stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Ends the job; with needsReschedule it runs once more a little later.
     */
    public final void jobFinished(JobParameters params, boolean needsReschedule) {
        if (needsReschedule) {
            new FirebaseJobDispatcher(this).scheduleRetry(getClass(), params);
        }
        stopSelf(params.getStartId());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
