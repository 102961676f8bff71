// Stand-in for Facebook in-app notification cards (com.facebook.android:notifications), which are
// not served: a plain stand-in. A push sent from Facebook carries its payload under
// "fb_push_payload" (the key the served Facebook SDK reads in logPushNotificationOpen); such a push
// is shown as a plain notification opening the given intent, and no card is drawn.
package com.facebook.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public final class NotificationsManager {

    private static final String TAG = "NotificationsManager";
    private static final String PUSH_PAYLOAD = "fb_push_payload";
    private static final String CHANNEL = "fb_notifications";
    private static final int NOTIFICATION_ID = 1;

    private NotificationsManager() {

    }

    public static boolean canPresentCard(Bundle notificationBundle) {
        return notificationBundle != null && notificationBundle.containsKey(PUSH_PAYLOAD);
    }

    /**
     * Posts a notification with the push's title and body; tapping it starts the intent, which
     * carries the push bundle as extras.
     */
    public static void presentNotification(Context context, Bundle notificationBundle, Intent intent) {
        intent.putExtras(notificationBundle);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notificationBundle.getString("title"))
                .setContentText(notificationBundle.getString("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Would draw the card of the push the activity was opened from; this stand-in only logs it.
     */
    public static void presentCardFromNotification(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (canPresentCard(extras)) {
            Log.i(TAG, "card: " + extras.getString(PUSH_PAYLOAD));
        }
    }
}
