/*
 * Tests how the places screen reacts to the account state that the server reports, with SavedData
 * holding the user, token and last state update shared between the app and the assertions. A
 * reservation colours and pulses the state button and triggers push registration. A resume reloads
 * state only after the saved update time is three hours old, which the tests force by moving that
 * field back through reflection. Unverified and incomplete accounts are sent on to other screens,
 * an app below the server's minimum version gets a blocking update dialog, and a rejected token
 * logs the user out behind a server message.
 */
package com.calrira.android;

import android.app.Dialog;
import android.content.Intent;
import android.view.animation.Animation;
import android.widget.TextView;

import com.calrira.android.activities.CompleteProfileInformationActivity;
import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.ValidateAccountActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.server.API;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.calrira.android.server.models.ClientDetailsForSignInFacebook;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.server.models.ReservationRequest;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesStateTest extends AppTest {

    @Test
    public void stateColoursTheButtonRegistersForPushAndReloadsAfterThreeHoursWithTheCompletion() throws Exception {
        loggedInUser("Anna Test");
        // The registration flag is set so the screen re-registers for push; the wait below sees it
        // cleared once that is done.
        SavedData.setRegistrationIdChanged(true);
        Reservation reservation = API.getApi(false).setReservation(new ReservationRequest("5a3f00000000000000000001", "5a2f00000000000000000001", 8)).execute().body().getResult().getReservation();
        ActivityController<PlacesActivity> controller = startFromLanding(null, PlacesActivity.class);
        FloatingActionButton stateButton = controller.get().findViewById(R.id.placesActivity_stateActionButton);
        waitUntil(() -> SavedData.getUser().getUnusedReservation() != null && !SavedData.isRegistrationIdChanged());
        assertEquals(controller.get().getColor(R.color.app_strong), stateButton.getColorNormal());
        // The newest animation on the button must be the pulse, repeating 10 times and reversing
        // each time.
        Animation pulse = shadowOf(stateButton).getAnimations().get(shadowOf(stateButton).getAnimations().size() - 1);
        assertEquals(10, pulse.getRepeatCount());
        assertEquals(Animation.REVERSE, pulse.getRepeatMode());

        // Completing on the server alone changes nothing on screen until the app reloads its
        // state.
        String completionId = API.getApi(false).setComplete(reservation.get_id(), new JsonObject()).execute().body().string();
        // A resume within three hours of the last update must not reload. The sleep gives any
        // request time to run, and waitUntil(() -> true) idles the looper once, so the unused
        // reservation must still be there.
        controller.pause().resume();
        Thread.sleep(300);
        waitUntil(() -> true);
        assertNotNull(SavedData.getUser().getUnusedReservation());

        Field lastStateUpdate = SavedData.class.getDeclaredField("lastStateUpdate");
        lastStateUpdate.setAccessible(true);
        // Moving the time back 3 * 60 * 60000 = 10,800,000 ms, exactly three hours, makes the next
        // resume reload the state.
        lastStateUpdate.setLong(null, System.currentTimeMillis() - 3 * 60 * 60000L);
        controller.pause().resume();
        waitUntil(() -> SavedData.getUser().getCompleted());
        assertNull(SavedData.getUser().getUnusedReservation());
        assertEquals(reservation.get_id(), SavedData.getUser().getCompleteReservation().get_id());
        // contains is used because completionId is the raw response body, which holds the id.
        assertTrue(completionId.contains(SavedData.getUser().getLastCompletionId()));
        assertEquals(controller.get().getColor(R.color.app_inactive), stateButton.getColorNormal());
    }

    @Test
    public void stateSendsUnverifiedAndIncompleteAccountsOnAndAnObsoleteAppToTheUpdateDialog() throws Exception {
        // An email sign-up yields an account that is not yet verified, so places must start
        // account validation with the email as an extra.
        savedSession(API.getApi(false).signup(new ClientDetailsForSignInEmail("bob_unverified", "bob@mail.example", "01/02/1990", "male", "secret1")).execute().body());
        PlacesActivity unverified = startFromLanding(null, PlacesActivity.class).get();
        waitUntil(() -> shadowOf(unverified).peekNextStartedActivity() != null);
        Intent validate = shadowOf(unverified).getNextStartedActivity();
        assertEquals(ValidateAccountActivity.class.getName(), validate.getComponent().getClassName());
        assertEquals("bob@mail.example", validate.getStringExtra("arg_user_email"));

        API.setFbId("fb-cleo");
        // A Facebook profile with an empty birth date and gender counts as incomplete and must
        // lead to CompleteProfileInformationActivity.
        savedSession(API.getApi(false).setProfile(new ClientDetailsForSignInFacebook("Cleo", "cleo@mail.example", "", "")).execute().body());
        PlacesActivity incomplete = startFromLanding(null, PlacesActivity.class).get();
        waitUntil(() -> shadowOf(incomplete).peekNextStartedActivity() != null);
        assertEquals(CompleteProfileInformationActivity.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());

        // With minimumAppVersion set to 2 in the seed config, the test expects this build to count
        // as obsolete.
        restartServer("minimumAppVersion", 2);
        loggedInUser("Anna Test");
        PlacesActivity obsolete = startFromLanding(null, PlacesActivity.class).get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(obsolete.getString(R.string.update_required_title), ((TextView) update.findViewById(R.id.title)).getText().toString());
        // The update dialog cannot be dismissed. Its button opens a view intent and finishes the
        // places screen.
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.positive).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(obsolete).getNextStartedActivity().getAction());
        assertTrue(obsolete.isFinishing());
    }

    @Test
    public void sessionErrorShowsTheServerMessageAndItsButtonLogsOut() throws Exception {
        loggedInUser("Anna Test");
        ActivityController<PlacesActivity> controller = startFromLanding(null, PlacesActivity.class);
        PlacesActivity places = controller.get();
        // The wait lets the first state load finish within the last minute, so the forced reload
        // below is the one that meets the bad token.
        waitUntil(() -> SavedData.getLastStateUpdate() > System.currentTimeMillis() - 60000 && places.getSupportFragmentManager().getFragments().size() > 0);
        // The reload is sent with this token. The session must be cleared as soon as the error
        // arrives, before the dialog's button is pressed.
        SavedData.setToken("expired");
        Field lastStateUpdate = SavedData.class.getDeclaredField("lastStateUpdate");
        lastStateUpdate.setAccessible(true);
        lastStateUpdate.setLong(null, System.currentTimeMillis() - 3 * 60 * 60000L);
        controller.pause().resume();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please log in again.", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        assertFalse(shadowOf(prompt).isCancelable());
        assertNull(SavedData.getUser());
        assertNull(SavedData.getToken());

        prompt.findViewById(R.id.positive).performClick();
        // The dialog's button must return to the landing screen and finish places.
        assertEquals(LandingRegisterLoginActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
        assertTrue(places.isFinishing());
    }
}
