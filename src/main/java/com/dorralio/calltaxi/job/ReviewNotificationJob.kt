/*
 * Shows a review notification built from the job's extras; returning false from onStartJob marks
 * the work as already done.
 */
package com.dorralio.calltaxi.job

import com.dorralio.calltaxi.manager.Notifier
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class ReviewNotificationJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        Notifier.notifyReview(applicationContext, params.extras)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }
}
