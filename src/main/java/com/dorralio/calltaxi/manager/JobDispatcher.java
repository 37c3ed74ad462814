/*
 * Schedules the app's two jobs on one FirebaseJobDispatcher, each under a fixed tag.
 * scheduleUpdateJob sets up a recurring sync, while scheduleReviewNotificationJob sets up a
 * one-off job that carries the called taxi's details as extras. Both use mustSchedule, which
 * throws instead of returning a result code when scheduling fails.
 */
package com.dorralio.calltaxi.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorralio.calltaxi.ReviewActivity;
import com.dorralio.calltaxi.database.TaxiServiceDao.TaxiEntry;
import com.dorralio.calltaxi.job.ReviewNotificationJob;
import com.dorralio.calltaxi.job.UpdateJob;
import com.dorralio.calltaxi.utility.TimeUtils;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;

/**
 * Schedules the app's jobs: the periodic sync and the review notification after a call.
 */
public class JobDispatcher {

	private static final String TAG = "JobDispatcher";
	private static final String UPDATE_JOB_TAG = "update_job";
	private static final String REVIEW_JOB_TAG = "review_notification_job";
	/**
	 * Five TimeUtils minutes, narrowed to int for setTrigger.
	 */
	private static final int REVIEW_DELAY = (int) (5 * TimeUtils.MINUTE);
	private static JobDispatcher instance = null;
	private static final Object LOCK = new Object();

	private final FirebaseJobDispatcher dispatcher;

	private JobDispatcher(Context context) {
		dispatcher = new FirebaseJobDispatcher(context);
	}

	/**
	 * The first call's context is kept; contexts passed to later calls are ignored.
	 */
	public static JobDispatcher getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) instance = new JobDispatcher(context);
			}
		}
		return instance;
	}

	/**
	 * The recurring sync; it replaces the one scheduled before.
	 */
	public void scheduleUpdateJob() {
		Log.d(TAG, "scheduling update job");
		// Recurring under UPDATE_JOB_TAG, triggered with TimeUtils.SIX_HOURS narrowed to int.
		dispatcher.mustSchedule(dispatcher.newJobBuilder()
				.setService(UpdateJob.class)
				.setTag(UPDATE_JOB_TAG)
				.setRecurring(true)
				.setTrigger((int) TimeUtils.SIX_HOURS)
				.build());
	}

	/**
	 * A one-off job that asks for a review of the called taxi some minutes after the call.
	 */
	public void scheduleReviewNotificationJob(TaxiEntry taxi) {
		Log.d(TAG, "scheduling review notification job for taxi " + taxi.getId());
		// The keys are ReviewActivity's constants. They carry id, name, city, the user's current
		// score and the in-app-reviewed flag to the job.
		Bundle extras = new Bundle();
		extras.putLong(ReviewActivity.TAXI_ID_KEY, taxi.getId());
		extras.putString(ReviewActivity.TAXI_NAME_KEY, taxi.getName());
		extras.putString(ReviewActivity.TAXI_CITY_KEY, taxi.getCity());
		extras.putInt(ReviewActivity.TAXI_SCORE_KEY, taxi.getUserPoints());
		extras.putBoolean(ReviewActivity.TAXI_IN_APP_REVIEWED, taxi.getReviewedInApp());
		// Every review job uses the same tag, REVIEW_JOB_TAG.
		dispatcher.mustSchedule(dispatcher.newJobBuilder()
				.setService(ReviewNotificationJob.class)
				.setTag(REVIEW_JOB_TAG)
				.setTrigger(REVIEW_DELAY)
				.setExtras(extras)
				.build());
	}
}
