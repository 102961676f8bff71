/*
 * Tests the profile screen and its three edit screens (name, username, password) against the
 * server. A second account is created first so that one username is already taken. The profile is
 * opened from the places screen's drawer, and each edit screen is reached by a click. The profile
 * controller is paused on leaving and resumed on return, so the profile shows the updated values
 * after each edit. At the end, a login with the new username and password shows that all three
 * changes were saved on the server.
 */
package com.calrira.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.UpdateUserProfileName;
import com.calrira.android.activities.UpdateUserProfilePassword;
import com.calrira.android.activities.UpdateUserProfileUsername;
import com.calrira.android.activities.UserProfileActivity;
import com.calrira.android.server.API;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheDetailsAndEachUpdateScreenSavesItsChange() throws Exception {
        // This account only exists to hold the username "taken_name" for the clash below.
        API.getApi(false).signup(new ClientDetailsForSignInEmail("taken_name", "taken@example.com", "01/02/1990", "female", "secret1")).execute();
        loggedInUser("Profile User");
        // The drawer returns the intent the places screen started. The profile is built from that
        // intent.
        Intent toProfile = startFromDrawer();
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class, toProfile).setup();
        UserProfileActivity profile = controller.get();
        assertEquals("Profile User", text(profile, R.id.userProfile_name));
        assertEquals("Profile.User@example.com", text(profile, R.id.userProfile_email));

        UpdateUserProfileName name = update(profile, R.id.userProfile_changeName, UpdateUserProfileName.class, controller);
        // "Maria" is five characters and is rejected on the screen with an error, before anything
        // is sent.
        typeAndUpdate(name, R.id.updateUserProfilePassword_newName, "Maria");
        assertEquals(name.getString(R.string.username_more_than_6_chars), error(name, R.id.updateUserProfilePassword_newNameTextInputLayout));
        typeAndUpdate(name, R.id.updateUserProfilePassword_newName, "Maria Papadopoulou");
        // The screen closes only after the server accepts the name, so the test waits for that.
        waitUntil(name::isFinishing);
        assertEquals("Your name was updated.", ShadowToast.getTextOfLatestToast());
        // Resuming the paused profile makes it show the name saved by the edit screen.
        controller.resume();
        assertEquals("Maria Papadopoulou", text(profile, R.id.userProfile_name));

        UpdateUserProfileUsername username = update(profile, R.id.userProfile_changeUsername, UpdateUserProfileUsername.class, controller);
        typeAndUpdate(username, R.id.updateUserProfileUsername_newUsername, "taken_name");
        // The server refuses the clashing username. Its message comes as a toast and the screen
        // stays open.
        waitUntil(() -> "This username already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(username.isFinishing());
        typeAndUpdate(username, R.id.updateUserProfileUsername_newUsername, "maria_p");
        waitUntil(username::isFinishing);
        controller.resume();
        assertEquals("maria_p", text(profile, R.id.userProfile_username));

        UpdateUserProfilePassword password = update(profile, R.id.userProfile_changePassword, UpdateUserProfilePassword.class, controller);
        ((EditText) password.findViewById(R.id.updateUserProfilePassword_newPassword)).setText("newsecret");
        // The confirmation differs from the new password by one letter, so the screen shows an
        // error and does not finish.
        typeAndUpdate(password, R.id.updateUserProfilePassword_newPasswordConfirm, "newsecrat");
        assertEquals(password.getString(R.string.register_email_password_confirmation_failed), error(password, R.id.updateUserProfilePassword_newPasswordConfirmTextInputLayout));
        typeAndUpdate(password, R.id.updateUserProfilePassword_newPasswordConfirm, "newsecret");
        waitUntil(password::isFinishing);
        // Logging in with the new username and new password together shows that both changes, and
        // the new name, were saved on the server.
        JsonObject login = new JsonObject();
        login.addProperty("usernameOrEmail", "maria_p");
        login.addProperty("password", "newsecret");
        assertEquals("Maria Papadopoulou", API.getApi(false).login(login).execute().body().getResult().getDetails().getName());
    }

    /**
     * Returns the intent for the profile screen, not the screen itself, so the caller controls its
     * lifecycle through a controller.
     */
    private Intent startFromDrawer() {
        PlacesActivity places = startFromLanding(null, PlacesActivity.class).get();
        DrawerTest.openDrawer(places);
        places.findViewById(R.id.navigationItem_profile).performClick();
        return shadowOf(places).getNextStartedActivity();
    }

    /**
     * Pauses the profile after the click, as leaving it would, then returns the screen it started,
     * checked against the expected class.
     */
    private static <T extends Activity> T update(UserProfileActivity profile, int button, Class<T> screen, ActivityController<UserProfileActivity> controller) {
        profile.findViewById(button).performClick();
        controller.pause();
        return next(profile, screen);
    }

    /**
     * Running the main looper only carries out work already posted. A server reply that comes
     * later still needs waitUntil.
     */
    private static void typeAndUpdate(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.updateUserProfile_updateProfile).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the layout shows no error, so callers can compare with assertNull or a
     * string.
     */
    private static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }
}
