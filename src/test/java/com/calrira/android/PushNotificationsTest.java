/*
 * Tests each push path and checks that it is registered in the manifest: Firebase data messages,
 * Facebook card pushes received through the same Firebase service, the OneSignal extender and the
 * Mixpanel receiver. For each path the test looks up the declared component through
 * PackageManager, then calls it directly and inspects the notifications posted through the shadow
 * NotificationManager. The Firebase and Facebook tests also follow the notification's content
 * intent into the places screen. The two fields share the application and its notification manager
 * across the tests.
 */
package com.calrira.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.PlaceInfoActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.core.CustomMixpanelGCMReceiver;
import com.calrira.android.core.MyFirebaseMessagingService;
import com.calrira.android.core.OneSignalNotificationExtender;
import com.calrira.android.eventbus.NotificationFbCardEvent;
import com.calrira.android.models.NotificationDeepLinkData;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends AppTest {

    /**
     * The fields are set up again for each test instance, so every test reads the notification
     * manager of its own application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void firebaseMessageShowsANotificationThatOpensTheLandingScreenWithItsExtras() throws Exception {
        loggedInUser("Push User");
        // A first push without a title comes before the real one. getNotification(0) below then
        // shows "Calrira", so the second push replaced the first under the same id.
        Bundle earlier = new Bundle();
        earlier.putString("message", "An earlier push");
        earlier.putString("deep_link", "{\"route\":\"venue\",\"venueId\":\"5a3f00000000000000000001\"}");
        firebaseService().onMessageReceived(new RemoteMessage(earlier));
        Bundle push = new Bundle();
        push.putString("message", "A new terrace in Athens");
        push.putString("title", "Calrira");
        push.putString("deep_link", "{\"route\":\"venue\",\"venueId\":\"5a3f00000000000000000002\"}");
        firebaseService().onMessageReceived(new RemoteMessage(push));
        // Posting the notification creates the "Vieno" channel, and the notification is posted to
        // it.
        assertNotNull(notifications.getNotificationChannel("Vieno"));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Vieno", shown.getChannelId());
        assertEquals("Calrira", shown.extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent opens the landing screen, carrying the message text and
        // the parsed deep-link data.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LandingRegisterLoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("A new terrace in Athens", opened.getStringExtra(MyFirebaseMessagingService.OPENED_FROM_NOTIFICATION));
        assertEquals("5a3f00000000000000000002", ((NotificationDeepLinkData) opened.getParcelableExtra(MyFirebaseMessagingService.NOTIFICATION_DEEP_LINK_DATA)).getVenueId());

        PlacesActivity places = startFromLanding(opened, PlacesActivity.class).get();
        // The places screen opens the venue after a delay, so one second of looper time passes
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent venue = shadowOf(places).getNextStartedActivity();
        assertEquals(PlaceInfoActivity.class.getName(), venue.getComponent().getClassName());
        assertEquals("5a3f00000000000000000002", venue.getStringExtra("ARG_PLACE_ID"));
    }

    @Test
    public void facebookPushPresentsACardThatThePlacesScreenRecords() throws Exception {
        loggedInUser("Card User");
        Bundle push = new Bundle();
        push.putString("title", "Calrira");
        push.putString("body", "See the card");
        push.putString("fb_push_payload", "{\"campaign\":\"1\"}");
        // A payload under "fb_push_payload" is treated as a card push. It is posted as
        // notification 1, unlike the Firebase push in the other test, which uses 0.
        firebaseService().onMessageReceived(new RemoteMessage(push));
        Intent card = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(PlacesActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("{\"campaign\":\"1\"}", card.getStringExtra("fb_push_payload"));
        // The card is also posted as a sticky event, and starting the places screen takes it off
        // the bus.
        assertNotNull(EventBus.getDefault().getStickyEvent(NotificationFbCardEvent.class));
        startFromLanding(null, PlacesActivity.class).get();
        assertNull(EventBus.getDefault().getStickyEvent(NotificationFbCardEvent.class));
    }

    @Test
    public void oneSignalPushFlagsUnreadNews() throws Exception {
        loggedInUser("Signal User");
        // The extender is found by the OneSignal action declared in the manifest, so this also
        // checks that it is registered.
        String extender = app.getPackageManager().queryIntentServices(new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).serviceInfo.name;
        assertEquals(OneSignalNotificationExtender.class.getName(), extender);
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = new OSNotificationPayload();
        received.payload.additionalData = new JSONObject().put("action", "latest_news");
        // onNotificationProcessing is not public, so it is called by reflection on a created
        // service.
        Method processing = NotificationExtenderService.class.getDeclaredMethod("onNotificationProcessing", OSNotificationReceivedResult.class);
        processing.setAccessible(true);
        // For a "latest_news" action the extender returns false. Afterwards the places screen
        // shows its unread badge.
        assertFalse((Boolean) processing.invoke(Robolectric.buildService(OneSignalNotificationExtender.class).create().get(), received));
        assertEquals(View.VISIBLE, startFromLanding(null, PlacesActivity.class).get().findViewById(R.id.badger).getVisibility());
    }

    @Test
    public void mixpanelPushShowsTheAppIconAndColour() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("mp_message", "Come back for a vieno");
        // The broadcast must match a manifest receiver of the custom Mixpanel class before it is
        // sent.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(push, 0).stream().anyMatch(r -> r.activityInfo.name.equals(CustomMixpanelGCMReceiver.class.getName())));
        app.sendBroadcast(push);
        // The receiver runs on the main looper, which has to run before the notification exists.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(R.drawable.notification_logo_silhuette, shown.getSmallIcon().getResId());
        assertEquals(Color.parseColor("#121e2b"), shown.color);
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).contains("Come back for a vieno"));
    }

    private MyFirebaseMessagingService firebaseService() {
        // Checks that the service declared for Firebase messaging events is the app's own service,
        // then builds and creates a new instance of it.
        String name = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
        assertEquals(MyFirebaseMessagingService.class.getName(), name);
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }
}
