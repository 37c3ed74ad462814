/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters: what a started job gets to know of
 * itself.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {

    private final String tag;
    private final Bundle extras;
    private final int startId;

    JobParameters(String tag, Bundle extras, int startId) {
        this.tag = tag;
        this.extras = extras;
        this.startId = startId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The extras given to Job.Builder.setExtras, with the job's own keys too.
     */
    public Bundle getExtras() {
        return extras;
    }

    int getStartId() {
        return startId;
    }
}
