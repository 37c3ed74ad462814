package com.dorralio.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.calltaxi.job.ReviewNotificationJob;
import com.dorralio.calltaxi.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaxiListActivityTest extends TestSupport {

    @Test
    public void firstStartShowsLoaderThenTaxisOfBratislavaVerifiedFirst() {
        // Only create has run, so the title and the loader can be checked before any sync result
        // arrives.
        ActivityController<TaxiListActivity> controller = Robolectric.buildActivity(TaxiListActivity.class).create();
        TaxiListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_taxi_list);

        assertEquals("Bratislava", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader).getVisibility());
        controller.start().resume().visible();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // verified by rating (18/4 before 42/10), then not verified (5/2, then no reviews)
        assertEquals(Arrays.asList("Castle Cab", "Danube Taxi", "Old Town Taxi", "Blue Line"),
                texts(list, R.id.tv_taxi_name));
        // The loader hides once the list has been filled.
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void rowsShowRatingMarksAndDescriptionOrNumber() {
        TaxiListActivity activity = startList();
        View danube = row(activity, "Danube Taxi");
        View castle = row(activity, "Castle Cab");
        View blueLine = row(activity, "Blue Line");

        // Danube's 42 over 10 gives 4.2; Blue Line, which has no reviews, shows "0,0" with a
        // comma.
        assertEquals("4.2", text(danube, R.id.tv_rating_view));
        assertEquals("0,0", text(blueLine, R.id.tv_rating_view));
        // The second line of a row shows the description when the taxi has one and the phone
        // number otherwise.
        assertEquals("+421900111222", text(danube, R.id.tv_taxi_phone_no));
        assertEquals("Airport transfers and city rides", text(castle, R.id.tv_taxi_phone_no));
        assertEquals(View.VISIBLE, danube.findViewById(R.id.iv_nonstop_icon).getVisibility());
        assertEquals(View.GONE, castle.findViewById(R.id.iv_nonstop_icon).getVisibility());
        // The verified mark shows only for verified taxis.
        assertEquals(View.VISIBLE, castle.findViewById(R.id.checked).getVisibility());
        assertEquals(View.GONE, blueLine.findViewById(R.id.checked).getVisibility());

        danube.findViewById(R.id.tv_rating_view).performClick();
        // Danube's toast formats R.string.rated with 10 and 120; the 120 becomes 121 after one
        // call.
        assertEquals(activity.getString(R.string.rated, 10, 120), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSyncWithNothingStoredShowsErrorView() throws Exception {
        // Stopped before launch, so the first sync fails while nothing is stored.
        server.stop();
        ActivityController<TaxiListActivity> controller = Robolectric.buildActivity(TaxiListActivity.class).setup();
        TaxiListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_taxi_list);

        waitFor(() -> activity.findViewById(R.id.err_view).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());

        // the server is back: the next return to the foreground lists the taxis without the error view
        settleSyncs();
        server = new StandInServer(StandInServer.DEFAULT_PORT, StandInServer.DATA);
        server.start();
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 4 && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.err_view).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void heartTogglesFavouriteAndMovesItToTop() {
        TaxiListActivity activity = startList();
        RecyclerView list = activity.findViewById(R.id.rv_taxi_list);

        row(activity, "Danube Taxi").findViewById(R.id.like_wrapper).performClick();
        waitFor(() -> texts(list, R.id.tv_taxi_name).get(0).equals("Danube Taxi"));
        // No activity was started, so the heart's click does not also trigger the row's call.
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(activity, "Danube Taxi").findViewById(R.id.like_wrapper).performClick();
        // A second tap removes the favourite, and Castle Cab, first by rating, is back on top.
        waitFor(() -> texts(list, R.id.tv_taxi_name).get(0).equals("Castle Cab"));
    }

    @Test
    public void callWithPermissionDialsShowsCallTimeCountsItOnceAndSchedulesReview() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        TaxiListActivity activity = startList();

        row(activity, "Danube Taxi").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // With the permission granted, the row's click starts ACTION_CALL directly on the taxi's
        // number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+421900111222", call.getDataString());
        // the last called comes first among the verified ones
        waitFor(() -> !text(row(activity, "Danube Taxi"), R.id.tv_call_time).isEmpty());
        assertEquals("Danube Taxi", texts(activity.findViewById(R.id.rv_taxi_list), R.id.tv_taxi_name).get(0));
        // A null action matches any alarm for ReviewNotificationJob; its extras carry the called
        // taxi's id and name.
        Intent review = scheduledJob(ReviewNotificationJob.class, null);
        assertEquals(1L, review.getLongExtra(ReviewActivity.TAXI_ID_KEY, -1));
        assertEquals("Danube Taxi", review.getStringExtra(ReviewActivity.TAXI_NAME_KEY));

        row(activity, "Danube Taxi").performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // After two calls the toast settles at 121, one more than the 120 it showed before any
        // call.
        waitFor(() -> activity.getString(R.string.rated, 10, 121).equals(ratingToast(activity, "Danube Taxi")));
    }

    @Test
    public void callWithoutPermissionAsksThenCallsOnGrantAndNothingOnDenial() {
        TaxiListActivity activity = startList();
        ShadowActivity shadow = shadowOf(activity);

        row(activity, "Old Town Taxi").performClick();
        // Without the permission, the click only asks for CALL_PHONE with request code 789.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(789, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action;
        // nothing else was started, so no call was made.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        activity.onRequestPermissionsResult(789, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        // After a denial there is still no call, and the screen stays open.
        assertFalse(activity.isFinishing());

        // Granted in the shadow first, so the activity's own permission check passes once the
        // result arrives.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(789, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+421900555666", shadow.getNextStartedActivity().getDataString());
        waitFor(() -> !text(row(activity, "Old Town Taxi"), R.id.tv_call_time).isEmpty());
        assertTrue(scheduledJob(ReviewNotificationJob.class, null).getStringExtra(ReviewActivity.TAXI_NAME_KEY)
                .equals("Old Town Taxi"));
    }

    /**
     * Taps the rating view of a freshly bound row and returns the toast that the click listener
     * set in binding shows.
     */
    static String ratingToast(TaxiListActivity activity, String taxiName) {
        row(activity, taxiName).findViewById(R.id.tv_rating_view).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
