/*
 * Posts one high-priority notification that asks the user to review a taxi service. Tapping it
 * opens ReviewActivity with the caller's bundle as its extras. notifyReview registers the channel
 * on Android O and later, builds the text from the bundle's "taxi_name" value, and posts the
 * notification under a fixed id. contentIntent wraps the bundle in a PendingIntent with a fixed
 * request code, so a later call replaces the shown notification and its extras instead of adding a
 * second one.
 */
package com.dorralio.calltaxi.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorralio.calltaxi.R;
import com.dorralio.calltaxi.ReviewActivity;

public class Notifier {

    /**
     * The channel is created and the builder posts under this same id; on Android O and later a
     * notification posted to a channel that does not exist is not shown.
     */
    private static final String NOTIFICATION_CHANNEL_ID =
            "com.dorralio.calltaxi.notification_chanel";
    private static final int REVIEW_PENDING_INTENT_ID = 1134;
    private static final int REVIEW_NOTIFICATION_ID = 7779;

    public static void notifyReview(Context context, Bundle data) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists adds no duplicate, so this runs on every
        // call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            context.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
        }

        // The same formatted body is used twice: once as the collapsed single line and once as the
        // expanded BigTextStyle text.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setSmallIcon(R.drawable.splashicon)
                        .setContentTitle(context.getString(R.string.review_notification_title))
                        .setContentText(context.getString(R.string.review_notification_body, data.getString("taxi_name")))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(context.getString(R.string.review_notification_body, data.getString("taxi_name"))))
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setContentIntent(contentIntent(context, ReviewActivity.class, data))
                        .setAutoCancel(true);

        // Before Android O the priority on the notification decides how prominently it shows; from
        // O on, the channel's IMPORTANCE_HIGH takes that role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        // The fixed id makes each new review notification replace the previous one.
        nm.notify(REVIEW_NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent contentIntent(Context context, Class receiverClass, Bundle data) {
        Intent startActivityIntent = new Intent(context, receiverClass);
        startActivityIntent.putExtras(data);
        // With the fixed request code and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
        // keeps its identity but gets the newest bundle's extras.
        return PendingIntent.getActivity(context, REVIEW_PENDING_INTENT_ID,
                startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded.
     */
    private static Bitmap largeIcon(Context context, int resource) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, resource);
    }
}
