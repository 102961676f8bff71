/*
 * Entry screen that decides, on each launch, whether to send the user straight on or let them sign
 * up or log in. onCreate starts a Branch session, then routeAfterLaunch posts notification and
 * deep-link data as sticky EventBus events, handles offline launches and sends a saved reservation
 * completion. It finishes in loginWithSavedSession, which skips ahead when a stored token and user
 * exist. Facebook sign-in runs through LoginManager: the button starts it, onActivityResult hands
 * the result to callbackManager, and onSuccess fetches the Graph profile and sends it to the
 * server. loginToCalrira is the shared exit that stores the user, tags analytics and crash
 * reporters and opens the places screen.
 */
package com.calrira.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.core.kenburns.KenBurnsGenerator;
import com.calrira.android.eventbus.BranchDeepLinkEvent;
import com.calrira.android.eventbus.NoNetwork;
import com.calrira.android.eventbus.NotificationDeepLinkEvent;
import com.calrira.android.eventbus.SomethingWentWrong;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.models.NotificationDeepLinkData;
import com.calrira.android.models.User;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.ClientDetailsForSignInFacebook;
import com.calrira.android.views.Button;
import com.calrira.android.views.SocialButton;
import com.google.gson.JsonObject;
import com.rollbar.android.Rollbar;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the buttons and as the Facebook login callback registered
 * in setupFacebookLogin.
 */
public class LandingRegisterLoginActivity extends AppCompatActivity implements View.OnClickListener,
        FacebookCallback<LoginResult> {

    /**
     * Request code checked in onActivityResult; a RESULT_OK under it comes from the login options
     * screen's Facebook button and replays a click on registerFbButton.
     */
    public final static int LOGIN_WITH_EMAIL_RESULT = 200;
    /**
     * Preferences file and key for the first-launch onboarding flag set in onCreate.
     */
    public static final String APP_PREFERENCE = "app_preference";
    public static final String ON_BOARDING = "on_boarding";

    /**
     * Intent extra read in onCreate; when true, an offline launch only shows the no-internet
     * toast, even if a saved user has an unused reservation.
     */
    public static final String FORCE_ONLINE = "FORCE_ONLINE";
    /**
     * Created in setupFacebookLogin and set to null in onDestroy.
     */
    private CallbackManager callbackManager;
    private SocialButton registerFbButton;
    private SocialButton registerEmailButton;
    private Button loginOptionsButton;
    private Branch branch;

    /**
     * Built on first use by showWaitingDialog and reused for both the Branch wait and the Facebook
     * profile upload.
     */
    private Dialog waitingDialog;

    private KenBurnsView kenBurnsView;

    private boolean forceOnline = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_registerlogin);

        registerEmailButton = (SocialButton) findViewById(R.id.registerLogin_registerEmail);
        registerEmailButton.setOnClickListener(this);

        loginOptionsButton = (Button) findViewById(R.id.registerLogin_loginOptions);
        loginOptionsButton.setOnClickListener(this);


        forceOnline = getIntent().getBooleanExtra(FORCE_ONLINE, false);

        final View onBoarding = findViewById(R.id.registerLoging_checkOnBoarding);
        onBoarding.setOnClickListener(this);
        // Must run before any click can reach registerFbButton, since it both finds that button
        // and registers the login callback.
        setupFacebookLogin();


        // Setup Branch Deep Link.
        branch = Branch.getInstance(getApplicationContext());
        // A launch URI containing "vieno" holds the screen behind a waiting dialog and routes only
        // once Branch has finished, so the deep-link event is already posted when routeAfterLaunch
        // picks the next screen.
        if (getIntent().getData() != null && getIntent().getData().toString().contains("vieno")) {
            showWaitingDialog();
            branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                @Override
                public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                    if (branchUniversalObject != null) {
                        Analytics.setUtmTags(branchUniversalObject);
                        BranchDeepLinkEvent event = new BranchDeepLinkEvent(branchUniversalObject);
                        // Posted sticky, so a subscriber that registers later, such as a screen
                        // opened by routing, still receives the deep link.
                        EventBus.getDefault().postSticky(event);
                    } else if (error != null) {
                        Log.i("Vieno", error.getMessage());
                    }
                    // Routing runs even when Branch returns no object or an error; those cases
                    // only skip the event.
                    routeAfterLaunch();
                    hideWaitingDialog();
                }
            }, getIntent().getData(), this);

        } else {
            branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                @Override
                public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                    if (branchUniversalObject != null) {
                        Analytics.setUtmTags(branchUniversalObject);
                        BranchDeepLinkEvent event = new BranchDeepLinkEvent(branchUniversalObject);
                        EventBus.getDefault().postSticky(event);
                    } else if (error != null) {
                        Log.i("Vieno", error.getMessage());
                    }
                }
            }, getIntent().getData(), this);

            // Without a matching URI, routing runs at once and does not wait for the session
            // callback above.
            routeAfterLaunch();
        }

        kenBurnsView = (KenBurnsView) findViewById(R.id.background_new);

        // The custom generator drives the background's pan-and-zoom; the view is paused in onPause
        // and resumed in onResume.
        KenBurnsGenerator transitionGenerator = new KenBurnsGenerator(10000, new AccelerateDecelerateInterpolator());
        kenBurnsView.setTransitionGenerator(transitionGenerator);

        // First launch only: the flag is written with commit, which writes synchronously, before
        // onboarding opens, so later launches skip it.
        if (!(getSharedPreferences(APP_PREFERENCE, MODE_PRIVATE)
                .getBoolean(ON_BOARDING, false))) {
            getSharedPreferences(APP_PREFERENCE, MODE_PRIVATE).edit().putBoolean(ON_BOARDING, true).commit();
            openOnBoarding();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with register in onResume, so the NoNetwork and SomethingWentWrong toasts show
        // only while this screen is in front.
        EventBus.getDefault().unregister(this);
        if (kenBurnsView != null)
            kenBurnsView.pause();

        super.onPause();
    }


    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = WaitingFragmentDialog.createDialog(this);
            // Cancelable, so back dismisses it; the Branch and profile callbacks still run and
            // call hideWaitingDialog, which then does nothing.
            waitingDialog.setCancelable(true);
        }
        waitingDialog.show();
    }

    private void hideWaitingDialog() {
        // Does nothing if the dialog was never created or is already closed, so any callback may
        // call it.
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
    }

    /**
     * Notification extras are tracked and posted as sticky events before the network check, so
     * they are delivered whichever screen opens next, even when offline.
     */
    private void routeAfterLaunch() {

        // Track: User clicked notification.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("opened_from_notification")) {
            Analytics.openedNotification(extras.getString("opened_from_notification"));
        }

        // Check if notification has deep link data.
        if (extras != null && extras.containsKey("notification_deep_link_data")) {
            NotificationDeepLinkData data = extras.getParcelable("notification_deep_link_data");
            NotificationDeepLinkEvent deepLinkEvent = new NotificationDeepLinkEvent(data);
            EventBus.getDefault().postSticky(deepLinkEvent);
        }

        // Check if connected.
        if (!Utils.isNetworkAvailable(this)) {
            // Offline with forceOnline, no saved user, or no unused reservation: only a toast, and
            // the user stays here. Otherwise the ticket screen opens. Neither path reaches
            // loginWithSavedSession.
            if (forceOnline || SavedData.getUser() == null || SavedData.getUser().getUnusedReservation() == null) {
                Toast.makeText(this, R.string.gr_vieno_common_no_internet, Toast.LENGTH_LONG).show();
            } else {
                Navigation.goToCalriraTicket(this);
            }
            return;
        }

        // Check if there are Reservations pending completion.
        if (Utils.isOnline(this) && SavedData.getPendingCompletion() != null && SavedData.getUser() != null && SavedData.getUser().getUserId() != null) {
            final JsonObject pendingCompletion = SavedData.getPendingCompletion();

            // Both keys are required; a record lacking either stays stored as it is and the saved
            // session login goes on.
            if (pendingCompletion.has("reservationid") && pendingCompletion.has("completionTime")) {
                API.setFbId(SavedData.getUser().getUserId());

                // Every outcome ends in loginWithSavedSession, but only success clears the saved
                // completion, so after an API or general error it is kept for the next launch.
                final NetCallback<ResponseBody> completionCallback = new NetCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        onCompletionResult(response);
                    }

                    public void onCompletionResult(ResponseBody response) {
                        SavedData.clearPendingCompletion();
                        loginWithSavedSession();
                    }

                    @Override
                    public void onApiError(ApiErrorResult errorResult) {
                        loginWithSavedSession();
                    }

                    @Override
                    public void onGeneralError() {
                        super.onGeneralError();
                        loginWithSavedSession();
                    }
                };
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                // Cancels the scheduled job tagged with this reservation before sending it
                // directly; for reservation id 42 the tag is completion-42, and cancel finds the
                // job only if it was scheduled under that same tag.
                dispatcher.cancel("completion-" + pendingCompletion.get("reservationid").getAsString());
                // The whole saved object, completionTime included, is sent as the request body.
                API.getApi(true).setComplete(pendingCompletion.get("reservationid").getAsString(), pendingCompletion)
                        .enqueue(completionCallback);
            } else {
                loginWithSavedSession();
            }
        } else {
            loginWithSavedSession();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (kenBurnsView != null)
            kenBurnsView.resume();

        Utils.isGooglePlayServicesAvailable(this);
        EventBus.getDefault().register(this);

    }

    /**
     * Runs on the main thread, as Toast needs; events arrive only between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkError(final NoNetwork event) {
        Toast.makeText(this, R.string.gr_vieno_common_no_internet, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeneralError(final SomethingWentWrong event) {
        Toast.makeText(this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Auto-login needs a saved token and a user with an id and a client. A current Facebook token
     * that has expired blocks it: Facebook is logged out and the screen stays for a fresh sign-in.
     * With no Facebook token at all, for example after an email login, the saved session alone is
     * enough. Otherwise nothing happens and the buttons wait.
     */
    private void loginWithSavedSession() {
        // Checks if the saved session is still valid.
        if (AccessToken.getCurrentAccessToken() != null
                && SavedData.getToken() != null && SavedData.getUser() != null && SavedData.getUser().getUserId() != null && SavedData.getUser().getClient() != null) {
            // If expired, log out of Facebook.
            if (AccessToken.getCurrentAccessToken().isExpired()) {
                LoginManager.getInstance().logOut();
            } else {
                // If still valid route automatically to the places screen.
                loginToCalrira(SavedData.getUser());
            }
        } else if (SavedData.getToken() != null && SavedData.getUser() != null && SavedData.getUser().getUserId() != null && SavedData.getUser().getClient() != null) {
            // If still valid route automatically to the places screen.
            loginToCalrira(SavedData.getUser());
        }
    }

    /**
     * Creates the manager that onActivityResult feeds and binds this activity as the LoginManager
     * callback, so results reach onSuccess, onCancel or onError.
     */
    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        registerFbButton = (SocialButton) findViewById(R.id.registerLogin_registerFb);
        registerFbButton.setOnClickListener(this);
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerLogin_loginOptions:
                Navigation.goToLoginOptions(this);
                break;
            case R.id.registerLogin_registerEmail:
                Navigation.goToRegisterWithEmail(this);
                break;
            case R.id.registerLogin_registerFb:
                // A Facebook token plus a saved token and user id skips the Facebook dialog;
                // otherwise the login dialog starts and its result returns through
                // onActivityResult.
                if (AccessToken.getCurrentAccessToken() != null && SavedData.getToken() != null && SavedData.getUser() != null && SavedData.getUser().getUserId() != null) {
                    loginToCalrira(SavedData.getUser());
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(this, CalriraActivity.FB_PERMISSIONS);
                }
                break;
            case R.id.registerLoging_checkOnBoarding:
                openOnBoarding();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under LOGIN_WITH_EMAIL_RESULT and VALIDATE_ACCOUNT are never forwarded to the
        // Facebook callback manager. All other results are. callbackManager is null after
        // onDestroy, so late results are dropped.
        if (requestCode == LOGIN_WITH_EMAIL_RESULT) {
            if (resultCode == RESULT_OK) {
                // The login options screen asked for a Facebook login.
                registerFbButton.performClick();
            }
        } else if (requestCode == ValidateAccountActivity.VALIDATE_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // Reuses the user saved before the validation screen opened.
                loginToCalrira(SavedData.getUser());
            }
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared exit for a stored or freshly loaded user. Offline it only toasts and returns, before
     * anything is saved. Otherwise the user is stored, its id is handed to API, Analytics and
     * Branch, the crash reporters get the client, and goToPlacesClear opens the places screen.
     */
    public void loginToCalrira(User user) {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.gr_vieno_common_no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        SavedData.updateUser(user);
        API.setFbId(user.getUserId());
        Analytics.setUserId(user.getUserId());
        Analytics.identify(user.getClient());
        Analytics.openApp();

        Branch.getInstance(getApplicationContext()).setIdentity(user.getUserId());
        // Needs the user's client to be non-null. A client without details is reported without a
        // name and email, as in setCrashlyticsUser.
        Rollbar.setPersonData(user.getClient().get_id(), user.getClient().getDetails() != null ? user.getClient().getDetails().getDisplayName() : null, user.getClient().getDetails() != null ? user.getClient().getDetails().getEmail() : null);
        setCrashlyticsUser(user.getClient());

        Navigation.goToPlacesClear(this);
    }

    /**
     * Copies client identity to Crashlytics, with undefined for email, name and age when the
     * client has no details. Sex code 2 is reported as male, 1 as female, and any other value, or
     * no details, as unknown.
     */
    private void setCrashlyticsUser(Client client) {
        Crashlytics.setUserIdentifier(client.get_id());
        Crashlytics.setUserEmail(client.getDetails() != null ? client.getDetails().getEmail() : "undefined");
        Crashlytics.setUserName(client.getDetails() != null ? client.getDetails().getName() : "undefined");
        Crashlytics.setString("age", client.getDetails() != null ? client.getDetails().getAge() : "undefined");
        if (client.getDetails() != null && client.getDetails().getSex().equals("2"))
            Crashlytics.setString("sex", "male");
        else if (client.getDetails() != null && client.getDetails().getSex().equals("1"))
            Crashlytics.setString("sex", "female");
        else
            Crashlytics.setString("sex", "unknown");
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        // A missing or expired token counts as failure: the toast shows and recreate rebuilds the
        // activity from scratch.
        if (loginResult == null || loginResult.getAccessToken() == null || loginResult.getAccessToken().isExpired()) {
            Toast.makeText(this, R.string.something_went_wrong_with_facebook, Toast.LENGTH_SHORT).show();
            recreate();
            return;
        }
        showWaitingDialog();

        // The Facebook user id serves as the API and analytics id for now; the analytics id is
        // replaced by the server's client id once the profile comes back, the API id is not.
        API.setFbId(loginResult.getAccessToken().getUserId());
        Analytics.setUserId(loginResult.getAccessToken().getUserId());

        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // Each field defaults to empty and is read in its own try, so one field
                        // absent from the response, such as email, does not blank the others; a
                        // null object sends all four empty.
                        String name = "";
                        String email = "";
                        String gender = "";
                        String birthday = "";

                        if (object != null) {
                            try {
                                email = object.getString("email");
                            } catch (JSONException e) {
                            }
                            try {
                                name = object.getString("name");
                            } catch (JSONException e) {
                            }
                            try {
                                gender = object.getString("gender");
                            } catch (JSONException e) {
                            }
                            try {
                                birthday = object.getString("birthday");
                            } catch (JSONException e) {
                            }
                        }

                        // Whatever was read, empty strings included, is sent as the sign-in
                        // profile; the reply's token and client become the saved session.
                        API.getApi(false).setProfile(new ClientDetailsForSignInFacebook(name, email, birthday, gender)).enqueue(new NetCallback<ApiResult<Client>>() {
                            @Override
                            public void onSuccess(ApiResult<Client> response) {
                                onProfileResult(response);
                            }

                            public void onProfileResult(ApiResult<Client> apiResult) {
                                hideWaitingDialog();
                                // A reply with no client undoes the sign-in: Facebook logs out,
                                // the saved user is cleared, and the screen stays.
                                if (apiResult.getResult() == null) {
                                    Toast.makeText(LandingRegisterLoginActivity.this, R.string.something_went_wrong_with_server, Toast.LENGTH_SHORT).show();
                                    LoginManager.getInstance().logOut();
                                    SavedData.clearUser();
                                    return;
                                }
                                SavedData.setToken(apiResult.getToken());
                                User user = new User();
                                user.setUserId(apiResult.getResult().get_id());
                                user.setClient(apiResult.getResult());
                                SavedData.updateUser(user);
                                Analytics.setUserId(apiResult.getResult().get_id());
                                Analytics.identify(user.getClient());
                                Analytics.openApp();

                                // When the server reports the client as registered, a Facebook
                                // registration is tracked and the profile completion screen opens
                                // on top of this one; otherwise the places screen opens.
                                if (apiResult.getResult().getRegistered()) {
                                    Analytics.registered("facebook", user.getUserId());
                                    Log.e("LandingRegisterLogin", "Profile incomplete");
                                    final Intent intent = new Intent(LandingRegisterLoginActivity.this, CompleteProfileInformationActivity.class);
                                    startActivity(intent);
                                } else {
                                    Navigation.goToPlacesClear(LandingRegisterLoginActivity.this);
                                }
                            }

                            @Override
                            public void onGeneralError() {
                                super.onGeneralError();
                                // Only dismisses the dialog; the user stays here and can try
                                // again.
                                hideWaitingDialog();
                            }

                            @Override
                            public void onApiError(ApiErrorResult apiErrorResult) {
                                hideWaitingDialog();
                                Toast.makeText(LandingRegisterLoginActivity.this, apiErrorResult.getError(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,birthday,gender,email");
        request.setParameters(parameters);
        // Runs asynchronously; the waiting dialog shown above stays up until a server callback
        // hides it.
        request.executeAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }


    @Override
    protected void onDestroy() {
        // Dismisses a waiting dialog that is still showing while this window still exists.
        hideWaitingDialog();
        callbackManager = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the intent that getIntent returns; routing is not run again, since
        // routeAfterLaunch is called only from onCreate.
        setIntent(intent);
    }

    /**
     * Opens onboarding without a transition animation; used on first launch and by the onboarding
     * button.
     */
    private void openOnBoarding() {
        startActivity(new Intent(this, OnBoardingActivity.class));
        overridePendingTransition(0, 0);
    }


}
