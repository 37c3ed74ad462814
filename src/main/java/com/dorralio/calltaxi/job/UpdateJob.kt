/*
 * Runs a database synchronization as a background job. onStartJob returns true so the job stays
 * open while the asynchronous sync runs. The callback then ends the job with jobFinished and
 * requests a retry only on failure. If the system stops the job early, onStopJob asks for it to be
 * rescheduled.
 */
package com.dorralio.calltaxi.job

import android.util.Log

import com.dorralio.calltaxi.manager.DatabaseManager
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class UpdateJob : JobService() {

    companion object {
        private var TAG = "Updatejob"
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Log.d(TAG, "job started")
        DatabaseManager.getInstance(applicationContext).synchronize(object : DatabaseManager.Callback {
            override fun onStarted() {}

            override fun onSuccess() {
                Log.d(TAG, "successful")
                jobFinished(params, false)
            }

            override fun onCancelation() {
                Log.d(TAG, "canceled")
                jobFinished(params, false)
            }

            override fun onFailure() {
                Log.d(TAG, "failed")
                jobFinished(params, true)
            }
        })
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.d(TAG, "stopped")
        return true
    }
}
