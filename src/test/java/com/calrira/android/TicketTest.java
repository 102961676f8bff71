/*
 * Robolectric tests that drive the ticket screen of a reserved vieno through real clicks on its
 * views and dialogs. They check its labels and countdown, online and offline redemption,
 * cancellation, the clock stopping, and the intents it starts. Each test reaches the ticket the
 * way the app does: openTicket logs a user in, reserveAndTapTheStateButton books through the API
 * and walks the landing screen, the places screen and its state button, and started pulls the
 * resulting intents off the shadow activity. Server effects are read back through the API's stats
 * and place calls, so completions and vienosLeft show what the server recorded rather than what
 * the app saved locally.
 */
package com.calrira.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.ThankYouActivity;
import com.calrira.android.activities.TicketActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.server.API;
import com.calrira.android.server.models.ReservationRequest;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.views.ClockTimeRemaining;

import io.branch.referral.AnimatedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketTest extends AppTest {

    /**
     * Venue and vieno type ids sent in reservations and place lookups; the names, prices and
     * counts asserted below depend on the server's data for them.
     */
    static final String BLUE_ANCHOR = "5a3f00000000000000000001";
    static final String COCKTAIL = "5a2f00000000000000000001";
    static final String HARBOUR_GIN = "5a2f00000000000000000002";

    @Test
    public void brandedTicketShowsTheVienoTheVenueAndTheTimeLeft() throws IOException {
        TicketActivity ticket = openTicket(BLUE_ANCHOR, HARBOUR_GIN);
        assertEquals("Blue Anchor Bar", text(ticket, R.id.toolbar_title));
        assertEquals("Your vieno: Harbour Gin & Tonic worth 9.5 €", text(ticket, R.id.ticket_calriraValue));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.ticket_brandedExplainLabel).getVisibility());
        assertEquals("Your vieno is Harbour Gin & Tonic, worth 9.5 €.", text(ticket, R.id.ticket_brandedExplainLabel));
        Calendar validUntil = Calendar.getInstance();
        validUntil.setTime(SavedData.getUser().getUnusedReservation().getValidUntil());
        // Calendar.MONTH is zero-based, hence the +1: month index 2 prints as 03, and day 5 prints
        // as 05 through the %02d padding.
        assertEquals(String.format("Valid until %02d/%02d", validUntil.get(Calendar.DAY_OF_MONTH), validUntil.get(Calendar.MONTH) + 1), text(ticket, R.id.ticket_validateUntilLabel));
        // The clock text is hours:minutes:seconds, so 01:30:05 splits into three parts and sums to
        // 3600 + 1800 + 5 = 5405 seconds.
        String[] left = text(ticket, R.id.clockTimeRemaining_textClock).split(":");
        long secondsLeft = (validUntil.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        // The displayed time is compared with the seconds left until validUntil within a 60-second
        // delta, which allows for the time spent opening the screen.
        assertEquals(Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]), secondsLeft, 60);
    }

    @Test
    public void redeemingOnlineWaitsForItsTimeThenCompletesAndShowsTheThankYouCard() throws IOException {
        // The last known location is set a few metres from the venue's map point (37.9779,
        // 23.7412, used in the directions test) before the ticket opens.
        SavedData.setLastLocation(at(37.9780, 23.7413));
        TicketActivity ticket = openTicket(BLUE_ANCHOR, COCKTAIL);
        assertEquals(View.GONE, ticket.findViewById(R.id.ticket_brandedExplainLabel).getVisibility());
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.ticket_defaultIcon).getVisibility());
        Reservation reservation = SavedData.getUser().getUnusedReservation();

        // Moves the earliest completion time 120000 ms, two minutes, into the future, so the first
        // tap must show the "Not yet" dialog and confirming it must leave the server's count at
        // zero.
        SavedData.setMinimumDateBeforeCompletion(new Date().getTime() + 120000);
        ticket.findViewById(R.id.ticket_redeem_btn).performClick();
        assertEquals("Not yet at Blue Anchor Bar", dialogText(R.id.title));
        clickDialog(R.id.positive);
        assertEquals(0, completions());

        // Setting the earliest time to now lets the second attempt, through the other redeem view,
        // reach the confirm dialog and complete.
        SavedData.setMinimumDateBeforeCompletion(new Date().getTime());
        ticket.findViewById(R.id.ticket_redeem).performClick();
        assertEquals("Redeem at Blue Anchor Bar?", dialogText(R.id.title));
        clickDialog(R.id.positive);
        // The ticket finishes only after redeeming, so the started intent and the saved user are
        // read after this wait.
        waitUntil(ticket::isFinishing);
        Intent thankYou = started(ticket, ThankYouActivity.class);
        assertEquals(reservation.get_id(), ((Reservation) thankYou.getParcelableExtra(ThankYouActivity.EXTRA_RESERVATION)).get_id());
        assertTrue(SavedData.getUser().getCompleted());
        assertNull(SavedData.getUser().getUnusedReservation());
        assertEquals(reservation.get_id(), SavedData.getUser().getLastCompletionId());
        assertEquals(1, completions());
    }

    @Test
    public void redeemingOfflineKeepsTheCompletionAndTheJobSendsItOnceWhenTheNetworkReturns() throws IOException {
        SavedData.setLastLocation(at(37.9780, 23.7413));
        TicketActivity ticket = openTicket(BLUE_ANCHOR, COCKTAIL);
        String reservationId = SavedData.getUser().getUnusedReservation().get_id();
        // With no active network the redemption is kept locally as a pending completion instead of
        // reaching the server.
        setNetwork(false);
        ticket.findViewById(R.id.ticket_redeem_btn).performClick();
        clickDialog(R.id.positive);
        // Unlike the online case, the screen is already finishing right after the click, with no
        // wait.
        assertTrue(ticket.isFinishing());
        started(ticket, ThankYouActivity.class);
        assertEquals(reservationId, SavedData.getPendingCompletion().get("reservationid").getAsString());
        assertTrue(SavedData.getPendingCompletion().get("late").getAsBoolean());
        assertTrue(SavedData.getPendingCompletion().get("canRedeem").getAsBoolean());
        assertTrue(SavedData.getUser().getCompleted());
        // A second offline broadcast must not send anything, so the server's count stays at zero.
        setNetwork(false);
        assertEquals(0, completions());

        // Clearing the log first means the later count of "All good" messages sees only what the
        // reconnect produced.
        ShadowLog.clear();
        setNetwork(true);
        // The pending entry loses its reservationid once the completion is sent; the second online
        // broadcast after that checks that a repeated connectivity event does not send it again,
        // so both the server count and the log count stay at one.
        waitUntil(() -> !SavedData.getPendingCompletion().has("reservationid"));
        setNetwork(true);
        assertEquals(1, completions());
        assertEquals(1, ShadowLog.getLogsForTag("com.calrira.android").stream().filter(l -> l.msg.contains("All good")).count());
    }

    @Test
    public void cancellingTheTicketGivesTheVienoBack() throws IOException {
        TicketActivity ticket = openTicket(BLUE_ANCHOR, COCKTAIL);
        // The reservation took one of the venue's vienos, leaving 4; cancelling must give it back,
        // making 5.
        assertEquals(4, vienosLeft(BLUE_ANCHOR));
        ticket.findViewById(R.id.ticket_cancelBtn).performClick();
        assertEquals("Do you want to cancel your reservation?", dialogText(R.id.message));
        clickDialog(R.id.positive);
        waitUntil(ticket::isFinishing);
        assertEquals("Your reservation was cancelled", ShadowToast.getTextOfLatestToast());
        started(ticket, PlacesActivity.class);
        assertFalse(SavedData.getUser().hasReservation());
        assertNull(SavedData.getLastInteractedVenue());
        assertEquals(5, vienosLeft(BLUE_ANCHOR));
    }

    @Test
    public void leavingTheTicketStopsTheClock() throws IOException {
        loggedInUser("Anna Test");
        // The controller is built here rather than through openTicket so the test can drive pause,
        // stop and destroy itself.
        ActivityController<TicketActivity> screen = Robolectric.buildActivity(TicketActivity.class, reserveAndTapTheStateButton(BLUE_ANCHOR, COCKTAIL)).setup();
        View clock = screen.get().findViewById(R.id.clockTimeRemaining_textClock);
        // Walks up the parents from the text view to the ClockTimeRemaining that holds it, because
        // that view is what the check below looks for among the callbacks in the queue.
        while (!(clock instanceof ClockTimeRemaining)) {
            clock = (View) clock.getParent();
        }
        screen.pause().stop().destroy();
        // Idling 1.5 s past destroy gives any tick already scheduled a chance to run and post
        // itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Walks the main looper's pending messages through the private mMessages and next fields;
        // no message may carry the clock as its callback, or it would keep ticking after the
        // screen is gone.
        for (Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); message != null; message = ReflectionHelpers.getField(message, "next")) {
            assertNotSame("the clock ticks on", clock, message.getCallback());
        }
    }

    @Test
    public void directionsOpenTheMapsAppAndInviteOpensTheShareSheet() throws IOException {
        TicketActivity ticket = openTicket(BLUE_ANCHOR, COCKTAIL);
        while (shadowOf(ticket).getNextStartedActivity() != null) ;
        ticket.findViewById(R.id.ticket_directions).performClick();
        // With no app resolving the maps intent, the tap starts nothing.
        assertNull(shadowOf(ticket).getNextStartedActivity());

        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = "com.google.android.apps.maps";
        mapsApp.activityInfo.name = "MapsActivity";
        // Registers a resolver for the geo intent pinned to the maps package, so the second tap
        // finds an app and starts it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:37.9779,23.7412?q=Skoufa%2012")).setPackage("com.google.android.apps.maps"), mapsApp);
        ticket.findViewById(R.id.ticket_directions).performClick();
        Intent started = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("geo:37.9779,23.7412?q=Skoufa%2012", started.getData().toString());
        assertEquals("com.google.android.apps.maps", started.getPackage());

        ticket.findViewById(R.id.ticket_inviteFriends).performClick();
        // Invite shows Branch's AnimatedDialog share sheet, not a started activity, so the test
        // waits for that dialog to be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AnimatedDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signs a user up and reserves through the stand-in as the app's calls do, then opens the ticket from the launcher, the places screen and its state button. */
    static TicketActivity openTicket(String venueId, String vienoTypeId) throws IOException {
        loggedInUser("Anna Test");
        return reserveAndOpenTicket(venueId, vienoTypeId);
    }

    static TicketActivity reserveAndOpenTicket(String venueId, String vienoTypeId) throws IOException {
        // setup() runs create, start and resume, so the returned ticket is already on screen.
        return Robolectric.buildActivity(TicketActivity.class, reserveAndTapTheStateButton(venueId, vienoTypeId)).setup().get();
    }

    /** Reserves, then taps the places screen's state button; gives the ticket screen's intent. */
    static Intent reserveAndTapTheStateButton(String venueId, String vienoTypeId) throws IOException {
        // The reservation exists on the server before any screen opens, so the places screen finds
        // it when it loads the user.
        API.getApi(false).setReservation(new ReservationRequest(venueId, vienoTypeId, 0)).execute();
        // Sets the earliest completion time to now, so a later redeem through this ticket is not
        // held back.
        SavedData.setMinimumDateBeforeCompletion(new Date().getTime());
        Activity landing = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, started(landing, PlacesActivity.class)).setup().get();
        // The state button is tapped only once the loaded user carries the reservation.
        waitUntil(() -> SavedData.getUser().getUnusedReservation() != null);
        places.findViewById(R.id.placesActivity_stateActionButton).performClick();
        return started(places, TicketActivity.class);
    }

    /** Redeems the open ticket online and opens the thank-you card it leads to. */
    static ThankYouActivity redeem(TicketActivity ticket) {
        return Robolectric.buildActivity(ThankYouActivity.class, redeemOnline(ticket)).setup().get();
    }

    /** Redeems the open ticket online; gives the thank-you card's intent. */
    static Intent redeemOnline(TicketActivity ticket) {
        ticket.findViewById(R.id.ticket_redeem_btn).performClick();
        clickDialog(R.id.positive);
        waitUntil(ticket::isFinishing);
        return started(ticket, ThankYouActivity.class);
    }

    /** The next intent that the activity started for the given screen. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        // Skips intents for other screens and implicit intents with no component; if none matches,
        // getNextStartedActivity returns null and getComponent throws a NullPointerException.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /**
     * Both dialog helpers act on the most recently shown dialog only, so a newer dialog hides an
     * older one.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static Location at(double lat, double lng) {
        // The provider name is only a label; only latitude and longitude are set.
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** Turns the network off or on, as Android tells the app with its connectivity broadcast. */
    static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means disconnected; connected means a Wi-Fi network in the
        // CONNECTED state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The broadcast is what lets the app's receivers react, since changing the shadow
        // connectivity manager alone sends no event.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> true);
    }

    /** The user's redeemed vienos, as the server counts them. */
    static int completions() throws IOException {
        // The server's completion count for the user, so it shows whether a redemption actually
        // reached it.
        return API.getApi(false).getStats().execute().body().getResult().getCompletionCount();
    }

    static int vienosLeft(String venueId) throws IOException {
        // The server's remaining vieno count for the venue, returned as frinksCount.
        return API.getApi(false).getPlace(venueId).execute().body().getResult().getPlace().getFrinksCount();
    }
}
