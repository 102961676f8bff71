/*
 * Static helpers that start the app's screens from a given activity with the open animation turned
 * off. Most build an intent, add the extras the target screen expects and pass it to goTo, which
 * starts the activity and then cancels the transition; the result-returning ones call
 * startActivityForResult directly with a request code. Some also finish the calling activity or
 * set flags that clear the task or the activities above the target.
 */
package com.calrira.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrira.android.activities.ForgotPasswordActivity;
import com.calrira.android.activities.CalriraAnnouncementsActivity;
import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.LoginOptionsActivity;
import com.calrira.android.activities.PlaceInfoActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.RegisterWithEmail;
import com.calrira.android.activities.ReportActivity;
import com.calrira.android.activities.ThankYouActivity;
import com.calrira.android.activities.TicketActivity;
import com.calrira.android.activities.UpdateUserProfileName;
import com.calrira.android.activities.UpdateUserProfilePassword;
import com.calrira.android.activities.UpdateUserProfileUsername;
import com.calrira.android.activities.ValidateAccountActivity;
import com.calrira.android.server.models.Reservation;

import java.util.HashMap;

public class Navigation {
    public static void goTo(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity; passing 0, 0 shows the new screen
        // without animation.
        activity.overridePendingTransition(0, 0);
    }

    public static void goToRegisterWithEmail(Activity activity) {
        // Shares the VALIDATE_ACCOUNT request code with goToValidateAccount, so results from both
        // screens arrive under the same code.
        activity.startActivityForResult(new Intent(activity, RegisterWithEmail.class), ValidateAccountActivity.VALIDATE_ACCOUNT);
        activity.overridePendingTransition(0, 0);
    }

    public static void goToLoginOptions(Activity activity) {
        // Request code LOGIN_WITH_EMAIL_RESULT, so the caller's onActivityResult has to check for it.
        activity.startActivityForResult(new Intent(activity, LoginOptionsActivity.class), LandingRegisterLoginActivity.LOGIN_WITH_EMAIL_RESULT);
        activity.overridePendingTransition(0, 0);
    }

    public static void goToValidateAccount(Activity activity, String email) {
        Intent intent = new Intent(activity, ValidateAccountActivity.class);
        // The receiving screen has to look up the email under this same arg_user_email key.
        intent.putExtra("arg_user_email", email);
        activity.startActivityForResult(intent, ValidateAccountActivity.VALIDATE_ACCOUNT);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Go to the places screen
     *
     * @param activity This activity should call this.
     */
    public static void goToPlaces(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, PlacesActivity.class));
    }

    /**
     * Go to the places screen and finish this
     *
     * @param activity This activity should call this.
     */
    public static void goToPlacesClear(Activity activity) {
        Intent intentActivity = new Intent(activity, PlacesActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a PlacesActivity already in the task and closes
        // everything above it instead of stacking a new copy.
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Navigation.goTo(activity, intentActivity);
        activity.overridePendingTransition(0, 0);
        // The caller is finished after the new screen starts, so it is gone from the back stack.
        activity.finish();
    }

    public static void goToUpdateUserProfileUsername(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, UpdateUserProfileUsername.class));
    }

    public static void goToUpdateUserProfileName(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, UpdateUserProfileName.class));
    }

    public static void goToUpdateUserProfilePassword(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, UpdateUserProfilePassword.class));
    }

    /**
     * Go to the calrira ticket presenter screen
     *
     * @param activity This activity should call this.
     */
    public static void goToCalriraTicket(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, TicketActivity.class));
    }

    /**
     * Go to the report
     *
     * @param activity This activity should call this.
     */
    public static void goToReportActivity(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, ReportActivity.class));
    }

    public static void gotToLandingRegisterLoginActivity(Activity activity) {
        // NEW_TASK with CLEAR_TASK empties the current task so the landing screen becomes its root
        // and Back cannot return to earlier screens.
        Navigation.goTo(activity, new Intent(activity, LandingRegisterLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void goToAnnouncements(Activity activity, HashMap<String, String> location, String country, float offSet) {
        Intent intentAnnouncements = new Intent(activity, CalriraAnnouncementsActivity.class);
        // The HashMap travels as a Serializable extra; the country and the float offset sit beside
        // it under their own keys.
        intentAnnouncements.putExtra("location_lat_lng", location);
        intentAnnouncements.putExtra("location_country", country);
        intentAnnouncements.putExtra("user_location_diff_from_searched", offSet);
        goTo(activity, intentAnnouncements);
    }

    public static void gotToLandingRegisterLoginActivityForceOnline(Activity activity) {
        Intent intentLanding = new Intent(activity, LandingRegisterLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FORCE_ONLINE is set to true so the landing screen gets this flag on top of the
        // task-clearing start.
        intentLanding.putExtra(LandingRegisterLoginActivity.FORCE_ONLINE, true);
        goTo(activity, intentLanding);
        activity.finish();
    }

    public static void gotToThankYouActivity(Activity activity, Reservation reservation) {
        // CLEAR_TOP closes any activities above an existing ThankYouActivity in the task before it
        // is shown.
        Intent intentThankYou = new Intent(activity, ThankYouActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ThankYouActivity.EXTRA_RESERVATION, reservation);
        intentThankYou.putExtras(bundle);
        Navigation.goTo(activity, intentThankYou);
    }

    /**
     * Same as gotToThankYouActivity but without CLEAR_TOP, so activities above an existing
     * thank-you screen stay.
     */
    public static void gotToThankYouActivityFromMap(Activity activity, Reservation reservation) {
        Intent intentThankYou = new Intent(activity, ThankYouActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ThankYouActivity.EXTRA_RESERVATION, reservation);
        intentThankYou.putExtras(bundle);
        Navigation.goTo(activity, intentThankYou);
    }

    public static void goToForgetPassword(Activity activity) {
        Navigation.goTo(activity, new Intent(activity, ForgotPasswordActivity.class));
    }

    public static void goToPlaceFullInfo(Activity activity, String placeId, float difference, String fromWhere) {
        Intent intent = new Intent(activity, PlaceInfoActivity.class);
        intent.putExtra(PlaceInfoActivity.ARG_PLACE_ID, placeId);
        intent.putExtra(PlaceInfoActivity.ARG_FROM_WHERE, fromWhere);
        // The distance from the current location is sent as a float in meters under the key the
        // place screen defines.
        intent.putExtra(PlaceInfoActivity.ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS, difference);
        goTo(activity, intent);
        activity.overridePendingTransition(0, 0);
    }
}
