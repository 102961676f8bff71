/*
 * Tests start-up, sign-up and login flows screen by screen: the offline start and the saving of a
 * pending ticket completion, onboarding into the step-by-step sign-up, the single email form with
 * account validation, login with the forgot-password screen, and Facebook sign-up. Accounts the
 * flows need are made straight through the API, and verification is done by fetching the server's
 * verification link with the code the test server holds. Screens are chained with next() and
 * nextForResult(), and returnResult() hands a finished screen's result back to the screen that
 * started it. setOnline switches the network the app sees between connected Wi-Fi and none.
 */
package com.calrira.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calrira.android.activities.CalriraActivity;
import com.calrira.android.activities.CompleteProfileInformationActivity;
import com.calrira.android.activities.ForgotPasswordActivity;
import com.calrira.android.activities.LandingRegisterLoginActivity;
import com.calrira.android.activities.LoginOptionsActivity;
import com.calrira.android.activities.OnBoardingActivity;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.activities.RegisterDemographicsActivity;
import com.calrira.android.activities.RegisterEmailActivity;
import com.calrira.android.activities.RegisterPasswordActivity;
import com.calrira.android.activities.RegisterPhoneVerificationActivity;
import com.calrira.android.activities.RegisterUsernameActivity;
import com.calrira.android.activities.RegisterWithEmail;
import com.calrira.android.activities.ThankYouActivity;
import com.calrira.android.activities.TicketActivity;
import com.calrira.android.activities.ValidateAccountActivity;
import com.calrira.android.core.SavedData;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.models.ClientDetailsForSignInEmail;
import com.calrira.android.server.models.ReservationRequest;
import com.calrira.android.server.models.ReservationResult;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;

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

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest extends AppTest {

    @Test
    public void startUpRoutesOfflineToTheTicketAndSendsAPendingCompletionOnce() {
        // With no active network, the landing screen only shows the no-internet toast.
        setOnline(false);
        Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup();
        assertEquals(string(R.string.gr_vieno_common_no_internet), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        signUp("tester01", "tester01@example.com", "secret1", true);
        logIn("tester01", "secret1");
        // The reservation is made on the server and also saved on the local user as unused.
        // updateUser stores it, so the next start finds it.
        ReservationResult reserved = (ReservationResult) ((ApiResult<?>) answer(API.getApi(false).setReservation(
                new ReservationRequest("5a3f00000000000000000001", "5a2f00000000000000000001", 8)))).getResult();
        SavedData.getUser().setUnusedReservation(reserved.getReservation());
        SavedData.updateUser();

        setOnline(false);
        // Offline, with an unused reservation saved, the landing screen goes straight to the
        // ticket.
        TicketActivity ticket = next(Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get(), TicketActivity.class);
        ticket.findViewById(R.id.ticket_redeem_btn).performClick();
        // Redeeming offline is confirmed in a dialog. The completion cannot be sent, so it is kept
        // as pending with its reservation id.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        next(ticket, ThankYouActivity.class);
        assertTrue(SavedData.getPendingCompletion().has("reservationid"));

        setOnline(true);
        LandingRegisterLoginActivity landing = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        // Back online, the landing screen sends the pending completion and clears it before moving
        // on to places.
        waitUntil(() -> !SavedData.getPendingCompletion().has("reservationid"));
        next(landing, PlacesActivity.class);
        // A later connectivity change must not send the completion again. After a second of real
        // time, nothing may be logged under the app's tag.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(ShadowLog.getLogsForTag("com.calrira.android").isEmpty());
    }

    @Test
    public void onboardingSlidesLeadToTheStepByStepSignUp() {
        signUp("taken001", "taken001@example.com", "secret1", false);
        LandingRegisterLoginActivity landing = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        // Clears whatever the landing screen started during setup, so the next read gets the
        // screen the click opens.
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.registerLoging_checkOnBoarding).performClick();
        ActivityController<OnBoardingActivity> slides = Robolectric.buildActivity(OnBoardingActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        OnBoardingActivity onBoarding = slides.get();
        // Three clicks move from page 0 to page 3, the last slide, where the page dots are hidden.
        for (int i = 0; i < 3; i++) onBoarding.findViewById(R.id.onBoarding_next).performClick();
        assertEquals(3, ((ViewPager) onBoarding.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, onBoarding.findViewById(R.id.onBoarding_indicators).getVisibility());
        // Turning the phone keeps the last slide, with its Continue button and without the dots.
        onBoarding = slides.recreate().get();
        assertEquals(3, ((ViewPager) onBoarding.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, onBoarding.findViewById(R.id.onBoarding_indicators).getVisibility());
        assertEquals(View.VISIBLE, onBoarding.findViewById(R.id.onBoarding_continueBtn).getVisibility());
        onBoarding.findViewById(R.id.onBoarding_continueBtn).performClick();
        assertTrue(onBoarding.isFinishing());

        RegisterUsernameActivity username = next(onBoarding, RegisterUsernameActivity.class);
        type(username, R.id.registerUsername_username, "short");
        username.findViewById(R.id.register_nextButton).performClick();
        // "short" has five characters and fails the six-character rule on the screen.
        assertEquals("Username must be at least 6 characters long.", error(username, R.id.registerUsername_usernameTextInputLayout));
        type(username, R.id.registerUsername_username, "taken001");
        username.findViewById(R.id.register_nextButton).performClick();
        // "taken001" passes the length check but already exists, so the server's refusal shows as
        // the field error.
        waitUntil(() -> "This username exists please try with another one".equals(error(username, R.id.registerUsername_usernameTextInputLayout)));
        type(username, R.id.registerUsername_username, "newuser1");
        username.findViewById(R.id.register_nextButton).performClick();
        waitUntil(() -> shadowOf(username).peekNextStartedActivity() != null);

        RegisterPasswordActivity password = next(username, RegisterPasswordActivity.class);
        type(password, R.id.registerPassword_password, "secret1");
        type(password, R.id.registerPassword_passwordConfirm, "secret2");
        password.findViewById(R.id.register_nextButton).performClick();
        assertEquals("Passwords do not match", error(password, R.id.registerPassword_passwordConfirmTextInputLayout));
        type(password, R.id.registerPassword_passwordConfirm, "secret1");
        password.findViewById(R.id.register_nextButton).performClick();

        RegisterDemographicsActivity demographics = next(password, RegisterDemographicsActivity.class);
        type(demographics, R.id.registerDemographics_day, "7");
        // Month 13 and a two-digit year are both rejected, and no next screen starts.
        type(demographics, R.id.registerDemographics_month, "13");
        type(demographics, R.id.registerDemographics_year, "90");
        demographics.findViewById(R.id.register_nextButton).performClick();
        assertEquals(string(R.string.register_email_month_format), error(demographics, R.id.registerDemographics_monthTextInputLayout));
        assertEquals(string(R.string.register_email_year_format), error(demographics, R.id.registerDemographics_yearTextInputLayout));
        assertNull(shadowOf(demographics).peekNextStartedActivity());
        type(demographics, R.id.registerDemographics_month, "3");
        type(demographics, R.id.registerDemographics_year, "1990");
        demographics.findViewById(R.id.register_nextButton).performClick();
        // Valid date fields clear both errors. Without a sex chosen, the screen still does not
        // move on.
        assertNull("no sex chosen", shadowOf(demographics).peekNextStartedActivity());
        assertNull(error(demographics, R.id.registerDemographics_monthTextInputLayout));
        assertNull(error(demographics, R.id.registerDemographics_yearTextInputLayout));
        demographics.findViewById(R.id.registerDemographics_radioWoman).performClick();
        demographics.findViewById(R.id.register_nextButton).performClick();

        RegisterPhoneVerificationActivity phone = next(demographics, RegisterPhoneVerificationActivity.class);
        // The phone step is skipped with its next button.
        phone.findViewById(R.id.register_nextButton).performClick();
        RegisterEmailActivity email = next(phone, RegisterEmailActivity.class);
        // The day 7 and month 3 typed earlier reach the email step zero-padded to two digits, day
        // first.
        assertEquals("07/03/1990", email.getIntent().getStringExtra("birthday"));
        // "newuser1" has no @ and is rejected. An empty email is then let through to the next
        // step.
        type(email, R.id.registerEmail_email, "newuser1");
        email.findViewById(R.id.register_nextButton).performClick();
        assertEquals("Email is not valid.", error(email, R.id.registerEmail_emailTextInputLayout));
        type(email, R.id.registerEmail_email, "");
        email.findViewById(R.id.register_nextButton).performClick();
        waitUntil(() -> shadowOf(email).peekNextStartedActivity() != null);

        LandingRegisterLoginActivity again = next(email, LandingRegisterLoginActivity.class);
        PlacesActivity places = next(again, PlacesActivity.class);
        // Choosing the woman button saves the sex as "1".
        assertEquals("1", SavedData.getUser().getClient().getDetails().getSex());
        // Because the profile has no email, the places screen asks for the missing details.
        waitUntil(() -> shadowOf(places).peekNextStartedActivity() != null);
        next(places, CompleteProfileInformationActivity.class);
    }

    @Test
    public void signUpWithTheEmailFormThenValidateTheAccount() {
        LandingRegisterLoginActivity landing = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.registerLogin_registerEmail).performClick();
        RegisterWithEmail form = nextForResult(landing, RegisterWithEmail.class, ValidateAccountActivity.VALIDATE_ACCOUNT);
        form.findViewById(R.id.registerEmail_submit).performClick();
        // An empty form shows the three required-field errors at once.
        assertEquals(string(R.string.register_email_username_required), error(form, R.id.registerEmail_usernameTextInputLayout));
        assertEquals(string(R.string.register_email_email_required), error(form, R.id.registerEmail_emailTextInputLayout));
        assertEquals(string(R.string.register_email_password_required), error(form, R.id.registerEmail_passwordTextInputLayout));
        // A birth year 17 years before the current one is marked wrong as soon as it is typed.
        type(form, R.id.registerEmail_year, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 17));
        assertEquals(string(R.string.register_email_year_format), error(form, R.id.registerEmail_yearTextInputLayout));

        type(form, R.id.registerEmail_username, "tester03");
        type(form, R.id.registerEmail_email, "tester03@example.com");
        type(form, R.id.registerEmail_password, "secret3");
        type(form, R.id.registerEmail_passwordConfirm, "secret3");
        type(form, R.id.registerEmail_day, "7");
        type(form, R.id.registerEmail_month, "13");
        type(form, R.id.registerEmail_year, "1990");
        form.findViewById(R.id.registerEmail_radioMale).performClick();
        // The latest dialog is noted before the submit. If it is still the latest afterwards, the
        // submit opened no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.registerEmail_submit).performClick();
        assertSame("month 13 is not sent", shown, ShadowDialog.getLatestDialog());
        assertEquals(string(R.string.register_email_month_format), error(form, R.id.registerEmail_monthTextInputLayout));
        type(form, R.id.registerEmail_month, "3");
        form.findViewById(R.id.registerEmail_submit).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The validate screen is started for a result while the form stays open, waiting for that
        // result.
        assertFalse(form.isFinishing());

        ValidateAccountActivity validate = nextForResult(form, ValidateAccountActivity.class, ValidateAccountActivity.VALIDATE_ACCOUNT);
        assertTrue(((TextView) validate.findViewById(R.id.validateAccount_message)).getText().toString().contains("tester03@example.com"));
        validate.findViewById(R.id.validateAccount_check).performClick();
        // Checking before the link is opened ends in the "not verified" toast.
        waitUntil(() -> string(R.string.validate_account_not_verified).equals(ShadowToast.getTextOfLatestToast()));
        openVerificationLink("tester03@example.com");
        validate.findViewById(R.id.validateAccount_check).performClick();
        waitUntil(validate::isFinishing);
        // Results travel back down the chain: the validate screen's result closes the form, and
        // the form's result takes the landing screen to places.
        returnResult(validate, form);
        assertTrue(form.isFinishing());
        returnResult(form, landing);
        next(landing, PlacesActivity.class);
        assertTrue(SavedData.getUser().getClient().getVerified());
    }

    @Test
    public void logInWithUsernameOrEmailAndValidateAnUnverifiedAccount() {
        // The account exists but is not verified, so a correct login leads to validation.
        signUp("tester04", "tester04@example.com", "secret4", false);
        LoginOptionsActivity login = openLoginOptions();
        login.findViewById(R.id.loginOptions_loginEmailSubmit).performClick();
        // Submitting the login empty shows the email and password required errors.
        assertEquals(string(R.string.login_options_email_required), error(login, R.id.loginOptions_usernameTextInputLayout));
        assertEquals(string(R.string.login_options_password_required), error(login, R.id.loginOptions_passwordTextInputLayout));

        type(login, R.id.loginOptions_username, "tester04@example.com");
        type(login, R.id.loginOptions_password, "secret5");
        login.findViewById(R.id.loginOptions_loginEmailSubmit).performClick();
        // A wrong password is reported with one toast that does not say which field was wrong.
        waitUntil(() -> "Wrong username, email or password.".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.loginOptions_password, "secret4");
        login.findViewById(R.id.loginOptions_loginEmailSubmit).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The unverified account is sent to the validate screen for a result. After the link is
        // opened and the result returned, the login screen opens places.
        ValidateAccountActivity validate = nextForResult(login, ValidateAccountActivity.class, ValidateAccountActivity.VALIDATE_ACCOUNT);
        openVerificationLink("tester04@example.com");
        validate.findViewById(R.id.validateAccount_check).performClick();
        waitUntil(validate::isFinishing);
        returnResult(validate, login);
        next(login, PlacesActivity.class);

        LoginOptionsActivity again = openLoginOptions();
        again.findViewById(R.id.loginOptions_loginForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(again, ForgotPasswordActivity.class);
        type(forgot, R.id.forgotPassword_email, "nobody@example.com");
        forgot.findViewById(R.id.forgotPassword_send).performClick();
        // An unknown email keeps the forgot-password screen open with a toast. A known one closes
        // it.
        waitUntil(() -> "There is no account with this email.".equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, R.id.forgotPassword_email, "tester04@example.com");
        forgot.findViewById(R.id.forgotPassword_send).performClick();
        waitUntil(forgot::isFinishing);
        assertEquals("We sent you an email with a new password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookSignUpCompletesTheProfileAndAKnownAccountGoesToPlaces() {
        LandingRegisterLoginActivity landing = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.registerLogin_registerFb).performClick();
        // Tapping the Facebook button only starts the SDK's FacebookActivity. The SDK callback is
        // then called directly with a made-up login.
        assertEquals(FacebookActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.onSuccess(facebookLogin("1000042"));
        waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        CompleteProfileInformationActivity complete = next(landing, CompleteProfileInformationActivity.class);
        // An empty submit fails first on the email.
        complete.findViewById(R.id.completeProfile_submit).performClick();
        assertEquals(string(R.string.complete_profile_email_not_valid), error(complete, R.id.completeProfile_emailTextInputLayout));
        type(complete, R.id.completeProfile_email, "fbuser@example.com");
        type(complete, R.id.completeProfile_day, "7");
        type(complete, R.id.completeProfile_month, "3");
        type(complete, R.id.completeProfile_year, "1990");
        complete.findViewById(R.id.completeProfile_radioMale).performClick();
        complete.findViewById(R.id.completeProfile_submit).performClick();
        waitUntil(() -> shadowOf(complete).peekNextStartedActivity() != null);
        next(complete, PlacesActivity.class);
        assertEquals("fbuser@example.com", SavedData.getUser().getClient().getDetails().getEmail());

        // With the local user cleared, the same Facebook id logs in again and goes straight to
        // places. The email comes back from the server.
        SavedData.clearUser();
        shadowOf(complete).clearNextStartedActivities();
        LandingRegisterLoginActivity again = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        again.onSuccess(facebookLogin("1000042"));
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, PlacesActivity.class);
        assertEquals("fbuser@example.com", SavedData.getUser().getClient().getDetails().getEmail());
    }

    /**
     * Opens login options from a fresh landing screen and checks that it was started for
     * LOGIN_WITH_EMAIL_RESULT.
     */
    private LoginOptionsActivity openLoginOptions() {
        LandingRegisterLoginActivity landing = Robolectric.buildActivity(LandingRegisterLoginActivity.class).setup().get();
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.registerLogin_loginOptions).performClick();
        return nextForResult(landing, LoginOptionsActivity.class, LandingRegisterLoginActivity.LOGIN_WITH_EMAIL_RESULT);
    }

    /** Logs in through the landing and login screens; the places screen is the login screen's next. */
    private LoginOptionsActivity logIn(String username, String password) {
        LoginOptionsActivity login = openLoginOptions();
        type(login, R.id.loginOptions_username, username);
        type(login, R.id.loginOptions_password, password);
        login.findViewById(R.id.loginOptions_loginEmailSubmit).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    private void signUp(String username, String email, String password, boolean verified) {
        // The account is created straight through the API. The server's reply is only used to wait
        // for the request to finish.
        answer(API.getApi(false).signup(new ClientDetailsForSignInEmail(username, email, "07/03/1990", "male", password)));
        if (verified) openVerificationLink(email);
    }

    private void openVerificationLink(String email) {
        // Opening the link with the code the server issued for this email verifies the account.
        // Any IO error fails the test.
        try (InputStream in = new URL("http://127.0.0.1:8089/clients/verify?code=" + server.verificationCode(email)).openStream()) {
            assertNotNull(in);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static LoginResult facebookLogin(String userId) {
        // The token expires 3,600,000 ms (one hour) from now. It uses the app's Facebook app id
        // and the permissions the app asks for.
        Date later = new Date(System.currentTimeMillis() + 3600000);
        AccessToken token = new AccessToken("fb-token-" + userId, string(R.string.facebook_app_id), userId,
                CalriraActivity.FB_PERMISSIONS, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, later, new Date(), later);
        return new LoginResult(token, new HashSet<>(CalriraActivity.FB_PERMISSIONS), new HashSet<>());
    }

    /**
     * Checks the request code of the activity started for a result, then returns that screen
     * through next().
     */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> expected, int requestCode) {
        assertEquals(requestCode, shadowOf(from).getNextStartedActivityForResult().requestCode);
        return next(from, expected);
    }

    /** Hands the result of a finished screen to the screen that started it for a result. */
    private static void returnResult(Activity finished, Activity caller) {
        // The finished screen's own intent is used as the one the caller started, so the caller
        // can match the result to its request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the layout shows no error, so callers can use assertNull.
     */
    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. Online is a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
