/*
 * Stand-in for com.firebase.jobdispatcher.Job: the description of a job that
 * FirebaseJobDispatcher schedules.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int seconds;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        seconds = builder.seconds;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int seconds;
        private Bundle extras = new Bundle();

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /**
         * A job replaces the one scheduled before under the same tag.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * Seconds from now to the run; for a recurring job, between runs too.
         */
        public Builder setTrigger(int seconds) {
            this.seconds = seconds;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
