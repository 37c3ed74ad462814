/*
 * Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher, which no registry here serves:
 * it hands each job to the platform's AlarmManager, whose alarm later starts the job's
 * JobService with the job's extras.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

public class FirebaseJobDispatcher {

    static final String TAG_KEY = "com.firebase.jobdispatcher.TAG";
    private static final int RETRY_SECONDS = 30;

    private final Context context;

    public FirebaseJobDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Sets the job's alarm; an alarm of the same tag is replaced, not added to.
     */
    public void mustSchedule(Job job) {
        schedule(job.service, job.tag, job.extras, job.seconds, job.recurring, job.tag);
    }

    void scheduleRetry(Class<? extends JobService> service, JobParameters params) {
        schedule(service, params.getTag(), params.getExtras(), RETRY_SECONDS, false, params.getTag() + ".retry");
    }

    private void schedule(Class<? extends JobService> service, String tag, Bundle extras, int seconds,
                          boolean recurring, String alarm) {
        Intent intent = new Intent(context, service).setAction(alarm).putExtras(extras).putExtra(TAG_KEY, tag);
        PendingIntent operation = PendingIntent.getService(context, alarm.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long at = SystemClock.elapsedRealtime() + seconds * 1000L;
        if (recurring) {
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, at, seconds * 1000L, operation);
        } else {
            alarms.set(AlarmManager.ELAPSED_REALTIME, at, operation);
        }
    }
}
