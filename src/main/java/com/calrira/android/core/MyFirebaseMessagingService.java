/*
 * Turns incoming Firebase messages into system notifications and EventBus events.
 * onMessageReceived picks one display path from the data payload, or from the notification payload
 * when there is no data, and each path calls showNotification, which builds an intent to the
 * landing activity with the message, optional branch key and parsed deep link. Separately, an
 * action key records a flag in SavedData and posts a badge event, and payloads that Facebook's
 * NotificationsManager recognises are also shown as an in-app card.
 */
package com.calrira.android.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.notifications.NotificationsManager;
import com.calrira.android.R;
import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.eventbus.BadgeAdd;
import com.calrira.android.eventbus.NotificationEvent;
import com.calrira.android.eventbus.NotificationFbCardEvent;
import com.calrira.android.models.NotificationDeepLinkData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Extra keys under which showNotification stores the message text and the parsed deep link in
     * the launch intent.
     */
    public static final String OPENED_FROM_NOTIFICATION = "opened_from_notification";
    public static final String NOTIFICATION_DEEP_LINK_DATA = "notification_deep_link_data";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Every data entry is copied into a Bundle, the form NotificationsManager expects for its
        // card checks below.
        Bundle facebookBundle = new Bundle();
        for (Map.Entry<String, String> data : remoteMessage.getData().entrySet()) {
            facebookBundle.putString(data.getKey(), data.getValue());
        }

        // Handle data payload of FCM messages.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            // The branches are tried in order and only the first match shows a notification:
            // mp_message with a fixed title, then message with its title, then title plus body;
            // the mp_message path posts no NotificationEvent.
            if (remoteMessage.getData().containsKey("mp_message")) {
                showNotification(remoteMessage.getData().get("mp_message"), "Vieno", remoteMessage.getData().get("branch"), remoteMessage.getData().get("deep_link"));
            } else if (remoteMessage.getData().containsKey("message")) {
                showNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("title"), remoteMessage.getData().get("branch"), remoteMessage.getData().get("deep_link"));
                EventBus.getDefault().postSticky(new NotificationEvent(remoteMessage.getData().get("message")));
            } else if (facebookBundle != null && facebookBundle.containsKey("title") && facebookBundle.containsKey("body")) {
                showNotification(facebookBundle.getString("body"), facebookBundle.getString("title"), null, remoteMessage.getData().get("deep_link"));
                EventBus.getDefault().postSticky(new NotificationEvent(facebookBundle.getString("body")));
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getData().size() == 0 && remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Here the data map is empty, so the branch and deep_link lookups return null and the
            // notification carries neither extra.
            showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), remoteMessage.getData().get("branch"), remoteMessage.getData().get("deep_link"));
            EventBus.getDefault().postSticky(new NotificationEvent(remoteMessage.getNotification().getBody()));
        }

        if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("action")) {
            // SavedData is initialised with the application context before its setter is used.
            SavedData.initialise(getApplicationContext());
            String action = remoteMessage.getData().get("action");
            // Only latest_news is stored; any other action value still gets the BadgeAdd post
            // below.
            switch (action) {
                case "latest_news":
                    SavedData.setNewNotification("latest_news");
                    break;
            }
            EventBus.getDefault().post(new BadgeAdd(remoteMessage.getData().get("action")));
        }

        // This is used only if we send notification from Facebook
        if (NotificationsManager.canPresentCard(facebookBundle)) {
            NotificationsManager.presentNotification(this, facebookBundle, new Intent(getApplicationContext(), PlacesActivity.class));
            EventBus.getDefault().postSticky(new NotificationEvent("fb_in_app_message"));
            EventBus.getDefault().postSticky(new NotificationFbCardEvent(facebookBundle));
        }
    }

    private void showNotification(String message, String title, String branchKey, String deepLink) {
        Intent intent = new Intent(this, LandingRegisterLoginActivity.class);
        intent.putExtra(OPENED_FROM_NOTIFICATION, message);

        if (branchKey != null) {
            intent.putExtra("branch", branchKey);
            intent.putExtra("branch_force_new_session", true);
        }
        if (deepLink != null) {
            NotificationDeepLinkData deepLinkData = null;
            // Deep link JSON that fails to parse is ignored and the intent simply lacks that
            // extra.
            try {
                deepLinkData = new Gson().fromJson(deepLink, NotificationDeepLinkData.class);
            } catch (Exception ignore) {

            }

            if (deepLinkData != null) {
                intent.putExtra(NOTIFICATION_DEEP_LINK_DATA, deepLinkData);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of any earlier pending intent, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        if(title == null || title.isEmpty()) {
            title = "Vieno";
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8.0 and later the notification appears only in a channel with this ID, created below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Vieno")
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher_icon))
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.app_color));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on Android 8.0 and later; creating one with an
            // ID that already exists does not reset it.
            notificationManager.createNotificationChannel(new NotificationChannel("Vieno", "Vieno", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With a fixed ID of 0, each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // Lollipop and newer get the silhouette icon, older versions the full logo.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_logo_silhuette : R.drawable.notification_vieno_logo;
    }
}
