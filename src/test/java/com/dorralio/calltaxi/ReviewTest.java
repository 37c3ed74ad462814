/*
 * Robolectric tests of the review flow. With CALL_PHONE granted, clicking a taxi row schedules
 * ReviewNotificationJob. The test runs that job as a service, checks the posted notification and
 * opens its content intent as ReviewActivity. Picking a circle and pressing OK changes the rating
 * shown in the list, and a later sync carries the result to the server, checked with serverTaxi.
 * Pressing OK with no circle chosen must leave the rating as it was.
 */
package com.dorralio.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorralio.calltaxi.job.ReviewNotificationJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends TestSupport {

    /**
     * Calls the taxi, runs the review job that the call scheduled, and opens the notification.
     */
    private ReviewActivity callAndOpenReview(TaxiListActivity list, String taxiName) {
        row(list, taxiName).performClick();
        // The intent of the ReviewNotificationJob that the call scheduled.
        Intent job = scheduledJob(ReviewNotificationJob.class, null);
        // Runs the job the way a started service would be run.
        Robolectric.buildService(ReviewNotificationJob.class, job).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The newest notification is the last one posted.
        Notification notification = posted.get(posted.size() - 1);
        assertEquals(app.getString(R.string.review_notification_body, taxiName),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content PendingIntent's saved intent must open ReviewActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReviewActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ReviewActivity.class, open).setup().get();
    }

    @Test
    public void notificationOpensReviewAndScoresChangeTheRatingThenReachTheServer() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<TaxiListActivity> controller = launchList();
        TaxiListActivity list = controller.get();

        ReviewActivity review = callAndOpenReview(list, "Castle Cab");
        assertEquals("Castle Cab", ((TextView) review.findViewById(R.id.tv_taxi_name_review)).getText().toString());
        assertEquals(app.getString(R.string.review_blabla), ((TextView) review.findViewById(R.id.tv_review_blabla)).getText());
        // The r4 circle gives the score that the rating arithmetic below adds.
        review.findViewById(R.id.r4).performClick();
        review.findViewById(R.id.tv_ok_review).performClick();
        assertTrue(review.isFinishing());
        // 18 points over 4 reviews, then 22 over 5
        waitFor(() -> text(row(list, "Castle Cab"), R.id.tv_rating_view).equals("4.4"));

        ReviewActivity again = callAndOpenReview(list, "Castle Cab");
        // On the second visit the screen shows the other text.
        assertEquals(app.getString(R.string.review_blabla2), ((TextView) again.findViewById(R.id.tv_review_blabla)).getText());
        // r2 lowers this user's score from 4 to 2.
        again.findViewById(R.id.r2).performClick();
        again.findViewById(R.id.tv_ok_review).performClick();
        // the score moves from 4 to 2 and adds no review: 20 over 5
        waitFor(() -> text(row(list, "Castle Cab"), R.id.tv_rating_view).equals("4.0"));

        // The list's pause and resume is followed by the upload; the test waits until the server
        // holds 20 points.
        controller.pause().resume();
        waitFor(() -> serverTaxi(2, "points") == 20);
        // Two in-app reviews added only one review on the server.
        assertEquals(5, serverTaxi(2, "reviews"));
        // what was sent is marked sent: the next sync sends it no more
        launchList();
        // The server total stays at 20 after the further launch.
        assertEquals(20, serverTaxi(2, "points"));
    }

    @Test
    public void okWithoutAChosenCircleStoresNothing() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        TaxiListActivity list = startList();

        ReviewActivity review = callAndOpenReview(list, "Danube Taxi");
        // OK pressed with no circle chosen.
        review.findViewById(R.id.tv_ok_review).performClick();
        assertTrue(review.isFinishing());
        // a later write (the heart) shows that the app's writes before it are done
        row(list, "Danube Taxi").findViewById(R.id.like_wrapper).performClick();
        // The test waits until the favourite write has moved Danube Taxi to the top of the list.
        waitFor(() -> texts(list.findViewById(R.id.rv_taxi_list), R.id.tv_taxi_name).get(0).equals("Danube Taxi"));
        // The rating is the same 4.2 it had before the review screen opened.
        assertEquals("4.2", text(row(list, "Danube Taxi"), R.id.tv_rating_view));
    }
}
