/*
 * Shows venues around a searched location in a two-page pager, with the map at page 0 and the list
 * at page 1, and drives the action buttons, the toolbar search suggestions and a detail panel for
 * one chosen venue. On creation it asks the server for the user's state and copies it into
 * SavedData. That state sets the reservation and completion flags and the colour of the state
 * button, and can route the user to verification or profile screens. When no fresh location is
 * held, onResume asks for one; the fix is reverse-geocoded to a country, which is reported to the
 * server and analytics. getPlaces loads venues into the static mPlacesList, which both pages, the
 * suggestions and the announcements button read, so each change to that list is followed by a
 * redraw of whichever fragments the adapter has registered. EventBus subscribers on the main
 * thread handle count changes, venue actions and deep links, and the sticky ones remove their
 * event on delivery so it is handled once.
 */
package com.calrira.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.facebook.notifications.NotificationsManager;
import com.calrira.android.R;
import com.calrira.android.adapters.PlacesPagerAdapter;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.CalriraPrompt;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.smartlocation.location.config.LocationParams;
import com.calrira.android.core.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import com.calrira.android.eventbus.ApiLoadingEnd;
import com.calrira.android.eventbus.ApiLoadingStart;
import com.calrira.android.eventbus.BranchDeepLinkEvent;
import com.calrira.android.eventbus.LocationPermissionsGranted;
import com.calrira.android.eventbus.NotificationDeepLinkEvent;
import com.calrira.android.eventbus.NotificationFbCardEvent;
import com.calrira.android.eventbus.PlaceAmountChanged;
import com.calrira.android.eventbus.RegisterActionOnVenueEvent;
import com.calrira.android.fragments.PlaceMainFragment;
import com.calrira.android.fragments.PlacesListFragment;
import com.calrira.android.fragments.PlacesMapFragment;
import com.calrira.android.fragments.ShowCaseDialog;
import com.calrira.android.fragments.WaitingFragmentDialog;
import com.calrira.android.interfaces.IPlacesActivity;
import com.calrira.android.interfaces.IPrompt;
import com.calrira.android.models.NotificationDeepLinkData;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.GoogleGeocodingResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.GCMRegistration;
import com.calrira.android.server.models.LastKnownLocation;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.PlacesResult;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.server.models.State;
import com.calrira.android.views.CenterToast;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import io.branch.indexing.BranchUniversalObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * The activity is its own pager page listener, the search view's query and suggestion listener,
 * and the click listener of all six action buttons, so each callback below is reached through one
 * of those registrations made in onCreate.
 */
public class PlacesActivity extends CalriraNavigationActivity implements ViewPager.OnPageChangeListener,
        SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener,
        View.OnClickListener,
        IPlacesActivity {
    /**
     * Tag passed to every Log call in this class.
     */
    protected static final String TAG = "PlacesActivity";

    /**
     * Request code for FiltersActivity; onActivityResult matches it, while the reservation screen
     * uses the literal code 101.
     */
    public static final int SELECT_FILTERS_REQUEST = 102;

    /**
     * Distance in km between the device and the last searched location. It is 0 until the first
     * search and without a current location. It is static, so every instance shares it.
     */
    public static float userLocationDiffFromSearchedLocation = 0f;

    /**
     * Static, so it is shared by every instance and outlives one activity object within the
     * process. getPlaces replaces it on a fresh search and appends to it when paging, and the
     * suggestion cursor stores indices into it, so its order must not change between building
     * suggestions and clicking one.
     */
    public static ArrayList<PlaceLite> mPlacesList = new ArrayList<>();
    /**
     * Static like the list: onCreate seeds it from the application object and drops it when stale,
     * and onLocationChanged replaces it with each new fix.
     */
    protected static Location mCurrentLocation;
    /**
     * UI elements
     */
    private FloatingActionButton viewToggleButton;
    private FloatingActionButton filtersButton;
    private FloatingActionButton refreshButton;
    private FloatingActionButton announcementsButton;
    private ImageButton locateMeButton;
    /**
     * Its colour and pulse mirror whether SavedData holds an unused reservation, and its click
     * handler routes by reservation and completion state.
     */
    private FloatingActionButton stateActionButton;

    /**
     * Holds the two pages; the getters below read back its registered fragments by index and cast
     * them, so the adapter's page order must stay map first, list second.
     */
    private PlacesPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Filter key to on/off map returned by FiltersActivity; it is sent back when the filters
     * screen reopens so previous choices show again.
     */
    private HashMap<String, Boolean> selectedFilters;

    /**
     * Created lazily by askForNewLocation and reused afterwards; it is stopped after the first fix
     * and again in onDestroy.
     */
    private LocationGooglePlayServicesWithFallbackProvider locationProvider;

    /**
     * Last place opened in the detail panel. openPlace compares by reference to avoid reloading
     * the same object, and onRegisterActionOnVenue clears it so that place reloads next time.
     */
    private PlaceLite selectedPlace;
    /**
     * Fragment declared in the layout. Its container's visibility is the panel's open or closed
     * state, which onBackPressed and onPause read.
     */
    private PlaceMainFragment placeMainFragment;
    private View placeMainFragmentContainer;

    protected SearchView search;
    /**
     * Becomes true once a location fix arrives and is sent with every places request.
     */
    private Boolean locationFound = false;
    /**
     * Set only when the state call reports a pending reservation.
     */
    private Boolean hasReservation = false;

    /**
     * System elements
     */
    private String country = null;

    //true while the list page of the pager is shown
    public boolean isList = false;

    // the offset of the last page of venues asked for
    private int pageAsked = -1;

    /**
     * Keys of the filters switched on, rebuilt from selectedFilters on each filters result; sent
     * with every places request and to analytics.
     */
    private List<String> selectedFilterKeys = new ArrayList<>();
    /**
     * Holds the last search's "lat" and "lng" as strings. It is the request's parameter map, is
     * passed to analytics and announcements, and survives recreation through the saved state.
     */
    private HashMap<String, String> lastSearchParams = new HashMap<>();

    /**
     * Binds views and listeners, restores the saved search state and only then builds the pager
     * adapter, which receives the list and the distance as they stand at that moment, so the
     * restore must come first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkStateLastUpdate = false;

        hideBackButton();
        // Starts the asynchronous state request; everything it changes happens in its callback,
        // not here.
        setupNavigationItems();
        // Seeds the location from the application so a recent fix from another screen spares a new
        // request.
        mCurrentLocation = getCalriraApplication().currentLocation;

        // drop the cached location if it is five minutes old or older
        if (mCurrentLocation != null) {
            // Example: a fix taken 299,999 ms ago gives 4 whole minutes and is kept, while one
            // taken 300,000 ms ago gives 5 and is dropped, so onResume then asks for a new one.
            long delta = System.currentTimeMillis() - mCurrentLocation.getTime();
            long deltaMinutes = delta/60000;
            if(deltaMinutes >= 5){
                mCurrentLocation = null;
            }
        }

        viewPager = (ViewPager) findViewById(R.id.placesActivity_pager);
        filtersButton = (FloatingActionButton) findViewById(R.id.placesActivity_filtersToggle);
        announcementsButton = (FloatingActionButton) findViewById(R.id.placesActivity_announcements);
        viewToggleButton = (FloatingActionButton) findViewById(R.id.placesActivity_goToViewToggle);
        locateMeButton = (ImageButton) findViewById(R.id.placesActivity_locateMeMapAction);
        refreshButton = (FloatingActionButton) findViewById(R.id.placesActivity_refreshPlaces);
        stateActionButton = (FloatingActionButton) findViewById(R.id.placesActivity_stateActionButton);
        // The search view lives in the inherited toolbar, not in this activity's content layout.
        search = (SearchView) toolbar.findViewById(R.id.action_search);
        search.setVisibility(View.VISIBLE);

        filtersButton.setOnClickListener(this);
        announcementsButton.setOnClickListener(this);
        viewToggleButton.setOnClickListener(this);
        locateMeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stateActionButton.setOnClickListener(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Connects the view to the searchable configuration declared for this activity's
        // component.
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The toolbar logo is hidden while search is expanded and restored on close. Returning
        // false from onClose lets SearchView still perform its own collapse.
        search.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionLogo.setVisibility(View.GONE);
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                actionLogo.setVisibility(View.VISIBLE);
                return false;
            }
        });

        search.setOnQueryTextListener(this);
        search.setOnSuggestionListener(this);

        // Keys here match those written in onSaveInstanceState; the restored list replaces the
        // static one before the adapter sees it.
        if (savedInstanceState != null) {
            mPlacesList = savedInstanceState.getParcelableArrayList("PLACES");
            userLocationDiffFromSearchedLocation = savedInstanceState.getFloat("DIFF_FROM_LOCATION");
            selectedPlace = savedInstanceState.getParcelable("LAST_SELECTED_PLACE");
            lastSearchParams = (HashMap<String, String>)savedInstanceState.getSerializable("LAST_SEARCH_LOCATION");
            country = savedInstanceState.getString("LAST_COUNTRY");
        }

        // The adapter is built with the current list and distance; later results reach the pages
        // through updateData and redraw, not through this constructor.
        pagerAdapter = new PlacesPagerAdapter(this, getSupportFragmentManager(), mPlacesList, userLocationDiffFromSearchedLocation);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // The panel fragment is taken from the layout by id rather than created here, so it exists
        // as soon as the content view is set.
        placeMainFragment = (PlaceMainFragment) getSupportFragmentManager().findFragmentById(R.id.placesActivity_placeMainFragment);
        placeMainFragmentContainer = findViewById(R.id.placesActivity_placeMainFragmentContainer);

        // Each button gets its own scale-up animation with a start offset 200 ms later than the
        // previous one, so the five buttons appear one after another at 200, 400, 600, 800 and
        // 1000 ms.
        Animation scaleUpStateAction = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        scaleUpStateAction.setStartOffset(200);
        stateActionButton.setShowAnimation(scaleUpStateAction);

        Animation scaleUpViewToggle = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        scaleUpViewToggle.setStartOffset(400);
        viewToggleButton.setShowAnimation(scaleUpViewToggle);

        Animation scaleUpFilters = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        scaleUpFilters.setStartOffset(600);
        filtersButton.setShowAnimation(scaleUpFilters);

        Animation scaleUpAnnouncements = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        scaleUpAnnouncements.setStartOffset(800);
        announcementsButton.setShowAnimation(scaleUpAnnouncements);

        Animation scaleUpRefresh = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        scaleUpRefresh.setStartOffset(1000);
        refreshButton.setShowAnimation(scaleUpRefresh);

        // show(true) plays the animation set above instead of appearing at once.
        stateActionButton.show(true);
        viewToggleButton.show(true);
        filtersButton.show(true);
        announcementsButton.show(true);
        refreshButton.show(true);
    }

    //reload the state when the last update is at least three hours old
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Date currentDate = new Date();
        // setupNavigationItems stamps the update time before its request, so a refresh started in
        // onCreate at time t is not repeated until 180 minutes, which is three hours, have passed.
        long delta = currentDate.getTime() - SavedData.getLastStateUpdate();
        long deltaMinutes = delta/60000;
        if(deltaMinutes >= 180){
            setupNavigationItems();
        }
    }

    /**
     * Sticky, so an event posted before this activity registered is still delivered; removing it
     * stops a later registration from logging the same notification again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotificationFbCardEvent(NotificationFbCardEvent event) {
        EventBus.getDefault().removeStickyEvent(NotificationFbCardEvent.class);
        Analytics.openedNotification(event.getPayload());
    }

    /**
     * True only after a state response with a client arrived during this activity's life; the
     * state button uses it to decide whether the cached completion can be shown directly.
     */
    private boolean stateLoaded = false;
    /**
     * Fetches the user's state and copies it into SavedData. It picks exactly one of completed,
     * reserved or neither, styles the state button to match, and then routes an unverified or
     * incomplete profile to its screen. A missing client or any API error logs the user out and
     * clears the saved user.
     */
    private void setupNavigationItems(){
        // The stamp is written before the request, so a failed request also counts toward the
        // three-hour window in onPostResume.
        SavedData.setLastStateUpdate();
        API.getApi(true).getState().enqueue(new NetCallback<ApiResult<State>>() {
            @Override
            public void onSuccess(ApiResult<State> result) {
                // A response without a result or without a client is handled as an invalid
                // session, in the else branch further down.
                if (result.getResult() != null && result.getResult().getClient() != null) {
                    stateLoaded = true;
                    // set data
                    Client client = result.getResult().getClient();
                    SavedData.getUser().setClient(client);
                    SavedData.setShaker(result.getResult().getShakerUrl());
                    // The token comes from the response wrapper, not from the state inside it.
                    SavedData.setToken(result.getToken());
                    SavedData.setCompletionCount(result.getResult().getCompletionCount());
                    SavedData.setBarsCount(result.getResult().getBarsCount());
                    SavedData.setShowLikeButton(result.getResult().getShowLikeButton());

                    // set reservation
                    if (result.getResult().getCompletion() != null && result.getResult().getCompletion().getVenue() != null
                            && !result.getResult().getCompletion().getVenue().get_id().isEmpty()) {
                        // A completion whose venue has a non-empty id takes precedence over a
                        // reservation. The reservation is stored as the completed one and the
                        // unused slot emptied, so the state button routes to the thank-you screen.
                        Log.e(TAG, "You have completed activity");
                        SavedData.getUser().setCompleted(true);
                        SavedData.getUser().setLastCompletionId(result.getResult().getCompletion().getId());
                        SavedData.getUser().setCompleteReservation(result.getResult().getReservation());
                        SavedData.getUser().setUnusedReservation(null);
                        SavedData.setLastInteractedVenue(result.getResult().getReservation().getVenue());
                        SavedData.clearPendingCompletion();
                        Analytics.setState("validated");
                    } else if(result.getResult().getReservation()!= null && result.getResult().getReservation().getClientId() != null){
                        // A reservation counts only when it carries a client id; the completion
                        // fields are reset so the state button treats it as pending and pulses.
                        Reservation reservation = result.getResult().getReservation();
                        SavedData.setLastInteractedVenue(result.getResult().getReservation().getVenue());
                        SavedData.getUser().setUnusedReservation(reservation);
                        SavedData.getUser().setCompleteReservation(null);
                        SavedData.getUser().setCompleted(false);
                        SavedData.getUser().setLastCompletionId(null);
                        Log.e(TAG, "You have a reservation  activitiy");
                        Analytics.setState("reserved");
                        hasReservation = true;
                    }  else {
                        // Neither completion nor reservation: every reservation field and the last
                        // interacted venue are cleared.
                        Log.e(TAG, "You have nothing");
                        SavedData.getUser().setUnusedReservation(null);
                        SavedData.getUser().setCompleteReservation(null);
                        SavedData.getUser().setCompleted(false);
                        SavedData.getUser().setLastCompletionId(null);
                        SavedData.setLastInteractedVenue(null);
                        Analytics.setState("non");
                    }

                    // Persists the user once after whichever branch ran.
                    SavedData.updateUser();

                    // handle app version check
                    if (result.getResult().getApi().isObsolete()) {
                        // An obsolete API version shows the update dialog and returns, skipping
                        // button styling, analytics, profile routing and notifications.
                        updateRequiredDialog();
                        return;
                    }

                    // With Animation.REVERSE and 10 repeats, the pulse plays 11 times,
                    // alternating direction. The same block appears in onResume and
                    // onRegisterActionOnVenue.
                    if (SavedData.getUser().getUnusedReservation() != null) {
                        stateActionButton.setColorNormalResId(R.color.app_strong);
                        Animation alphaAnimation = AnimationUtils.loadAnimation(PlacesActivity.this, R.anim.scale_up);
                        alphaAnimation.setRepeatCount(10);
                        alphaAnimation.setRepeatMode(Animation.REVERSE);
                        stateActionButton.startAnimation(alphaAnimation);
                    } else {
                        // clearAnimation stops a pulse left over from an earlier state before the
                        // button turns inactive.
                        stateActionButton.clearAnimation();
                        stateActionButton.setColorNormalResId(R.color.app_inactive);
                    }

                    Analytics.getDailyState("no error");

                    // Routes to at most one place: an unverified client goes to validation with
                    // the account email, an incomplete profile goes to completion, and only a
                    // verified and complete profile gets pending in-app notifications shown.
                    if (!result.getResult().getClient().getVerified()) {
                        Log.e(TAG, "Profile not verified");
                        Intent registered = new Intent(PlacesActivity.this, ValidateAccountActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("arg_user_email", result.getResult().getClient().getDetails().getEmail());
                        registered.putExtras(extras);
                        startActivity(registered);
                    } else if (result.getResult().getClient().getIncompleteProfile()) {
                        Log.e(TAG, "Profile incomplete");
                        Intent update = new Intent(PlacesActivity.this, CompleteProfileInformationActivity.class);
                        startActivity(update);
                    } else {
                        Analytics.showNotificationIfAvailable(PlacesActivity.this);
                        NotificationsManager.presentCardFromNotification(PlacesActivity.this);
                    }

                } else {
                    // Reached when the result or its client is missing.
                    Toast.makeText(PlacesActivity.this, R.string.something_went_wrong_with_server, Toast.LENGTH_SHORT).show();

                    LoginManager.getInstance().logOut();
                    SavedData.clearUser();
                }
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                // Any API error on the state call logs the user out and clears the saved user
                // before telling them. With a server message, the prompt's OK also calls logout,
                // and setCancelable(false) keeps the prompt from being dismissed any other way.
                Analytics.getDailyState(result.getError());
                LoginManager.getInstance().logOut();
                SavedData.clearUser();

                if (result.getError() == null) {
                    Toast.makeText(PlacesActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                } else {
                    CalriraPrompt.showPrompt(PlacesActivity.this.getString(R.string.attention),
                        result.getError(), "Ok!", PlacesActivity.this, new IPrompt() {
                            @Override
                            public void onPositiveClicked() {
                                PlacesActivity.this.logout();
                            }

                            @Override
                            public void onNegativeClicked() {
                                // do nothing
                            }
                    }).setCancelable(false);
                }
            }
        });
    }

    /**
     * Opens the reservation screen with request code 101 and a shared-element transition from the
     * state button named "state_button"; onActivityResult handles its result. Without a saved user
     * or an unused reservation it does nothing.
     */
    private void openReservation() {
        if (SavedData.getUser() != null && SavedData.getUser().getUnusedReservation() != null) {
            Intent goToReservedActivity = new Intent(this, ReservationStateActivity.class);
            goToReservedActivity.putExtra(ReservationStateActivity.BUNDLE_RESERVATION, SavedData.getUser().getUnusedReservation());
            overridePendingTransition(0, 0);
            ActivityCompat.startActivityForResult(this, goToReservedActivity, 101,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, stateActionButton, "state_button").toBundle());
        }
    }

    /**
     * Writes the keys that onCreate reads back; the list and distance are stored even though they
     * are static, because a new process starts with them empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("PLACES", mPlacesList);
        outState.putFloat("DIFF_FROM_LOCATION", userLocationDiffFromSearchedLocation);
        outState.putParcelable("LAST_SELECTED_PLACE", selectedPlace);
        outState.putString("LAST_COUNTRY", country);
        outState.putSerializable("LAST_SEARCH_LOCATION", lastSearchParams);

        super.onSaveInstanceState(outState);
    }

    /**
     * setIntent makes later getIntent calls return the new intent, which the notification card is
     * then presented from.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        NotificationsManager.presentCardFromNotification(this);
    }

    /**
     * The push token is sent only when SavedData flags it as changed. The flag is cleared only on
     * success, so a failed send is retried on the next creation.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (SavedData.isRegistrationIdChanged()) {
            API.getGCMApi().sendRegistrationID(new GCMRegistration(FirebaseInstanceId.getInstance().getToken()))
                .enqueue(new NetCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        SavedData.setRegistrationIdChanged(false);
                    }

                    @Override
                    public void onApiError(ApiErrorResult result) {
                        // ignore
                    }
                });
            Analytics.setRegistrationId(FirebaseInstanceId.getInstance().getToken());
        }
    }

    /**
     * Asks for a location when there is none or onCreate dropped a stale one, and restyles the
     * state button because another screen may have changed the reservation meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentLocation == null) {
            askForNewLocation();
        }

        if (SavedData.getUser().getUnusedReservation() != null) {
            stateActionButton.setColorNormalResId(R.color.app_strong);
            Animation alphaAnimation = AnimationUtils.loadAnimation(PlacesActivity.this, R.anim.scale_up);
            alphaAnimation.setRepeatCount(10);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            stateActionButton.startAnimation(alphaAnimation);
        } else {
            stateActionButton.clearAnimation();
            stateActionButton.setColorNormalResId(R.color.app_inactive);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaceAmountChanged(PlaceAmountChanged event){
        // The position must index an existing entry: with three places, position 3 is ignored
        // rather than throwing.
        if (mPlacesList.size() > event.getPosition() && mPlacesList.get(event.getPosition()) != null) {
            // set the new value
            mPlacesList.get(event.getPosition()).setFrinksCount(event.getAmount());

            // update list
            if (getListFragment() != null) {
                getListFragment().redraw(mPlacesList);
            }

            // update map
            if (getMapFragment() != null) {
                getMapFragment().redraw(mPlacesList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterActionOnVenue(RegisterActionOnVenueEvent event) {
        if (mPlacesList == null || mPlacesList.isEmpty()) {
            return;
        }

        if (getListFragment() != null) {
            getListFragment().redraw(mPlacesList);
        }

        if (getMapFragment() != null) {
            getMapFragment().redraw(mPlacesList);
        }

        if (SavedData.getUser().getUnusedReservation() != null) {
            stateActionButton.setColorNormalResId(R.color.app_strong);
            Animation alphaAnimation = AnimationUtils.loadAnimation(PlacesActivity.this, R.anim.scale_up);
            alphaAnimation.setRepeatCount(10);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            stateActionButton.startAnimation(alphaAnimation);
        } else {
            stateActionButton.clearAnimation();
            stateActionButton.setColorNormalResId(R.color.app_inactive);
        }

        openReservation();

        // Cleared so openPlace reloads the panel even for the same place object.
        selectedPlace = null;
    }

    /**
     * Applies the same five-minute rule as onCreate but only returns null for a stale fix without
     * clearing it.
     */
    public LatLng getInitialLocation() {
        if (mCurrentLocation != null) {
            long delta = System.currentTimeMillis() - mCurrentLocation.getTime();
            long deltaMinutes = delta/60000;
            if(deltaMinutes < 5){
                return new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Stopping the provider ends location updates that may still be running if no fix has
        // arrived yet.
        if (locationProvider != null) {
            locationProvider.stop();
        }
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    // last_known_location
    private void reportLocation(Location location, String country) {
        JsonObject root = new JsonObject();
        JsonObject locationObject = new JsonObject();
        locationObject.addProperty("latitude", location.getLatitude());
        locationObject.addProperty("longitude", location.getLongitude());
        locationObject.addProperty("country", country);

        root.add("location", locationObject);

        if(!country.equals("unknown")){
            API.getApi(false).updateLastKnownLocation(root).enqueue(new NetCallback<ApiResult<Response>>() {
                @Override
                public void onSuccess(ApiResult<Response> result) {
                }

                @Override
                public void onApiError(ApiErrorResult result) {
                    // ignore
                }
            });
        }
        if(country != null && SavedData.getUser() != null && SavedData.getUser().getClient() != null){
            SavedData.getUser().getClient().setLastKnownLocation(new LastKnownLocation(country.toLowerCase()));
            SavedData.updateUser();
        }

        Analytics.sendLocation(country, location);
    }

    /**
     * Reverse geocoding through the Google geocoding web service, used when the platform Geocoder
     * is absent or fails. The query is "lat,lng", for example "48.1,11.5", and only the first
     * result is read.
     */
    private void geocodeCountry(final Location location){
        API.getGoogleMapsApi().geocodeJson(location.getLatitude() + "," + location.getLongitude()).enqueue(new NetCallback<GoogleGeocodingResult>() {
            @Override
            public void onSuccess(GoogleGeocodingResult result) {
                if (result != null && result.getResults().length > 0) {
                    // Every address component listing "country" among its types triggers a report
                    // with that component's short name, which is the country code.
                    for (int x = 0; x < result.getResults()[0].getAddress_components().length; x++) {
                        GoogleGeocodingResult.Results.Address_components component =
                                result.getResults()[0].getAddress_components()[x];
                        for (int y = 0; y < component.getTypes().length; y++) {
                            String type = component.getTypes()[y];
                            if (type.equals("country")) {
                                String countryCode = component.getShort_name();
                                if (!countryCode.equals("unknown")) {
                                    reportLocation(mCurrentLocation, countryCode);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                // ignore
            }
        });
    }

    /**
     * Ends the loading indicator first, even for a null fix. It stores the fix on the activity and
     * the application, moves the map's own marker, then resolves a country with the platform
     * Geocoder, falling back to the web service when the Geocoder is absent or throws IOException.
     */
    public void onLocationChanged(Location location) {
        EventBus.getDefault().post(new ApiLoadingEnd());
        if (null == location) {
            return;
        }

        mCurrentLocation = location;
        getCalriraApplication().setLastLocation(mCurrentLocation);

        if (getMapFragment() != null) {
            getMapFragment().setMyCurrentLocation(mCurrentLocation);
        }

        try {
            if (Geocoder.isPresent()) {
                String currentCountryCode = "unknown";

                Geocoder gcd = new Geocoder(this);
                // Only one address is asked for, since only its country code is read.
                List<Address> addresses = gcd.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1);
                // An address without a country, e.g. at sea, leaves it unknown.
                if (addresses != null && addresses.size() > 0 && addresses.get(0).getCountryCode() != null) {
                    currentCountryCode = addresses.get(0).getCountryCode();
                }
                // A fix with no resolvable country is not reported at all.
                if(!currentCountryCode.equals("unknown")) {
                    reportLocation(mCurrentLocation, currentCountryCode);
                }
            } else {
                geocodeCountry(mCurrentLocation);
            }
        } catch (IOException ex) {
            geocodeCountry(mCurrentLocation);
        }
    }

    @Override
    protected void showLoadingDialog() {
        super.showLoadingDialog();
        if (placeMainFragment != null && placeMainFragment.isVisible()) {
            placeMainFragment.showLoading();
        }
    }

    @Override
    protected void hideLoadingDialog() {
        super.hideLoadingDialog();
        if (placeMainFragment != null && placeMainFragment.isVisible()) {
            placeMainFragment.hideLoading();
        }
    }

    public void closePlaceMainFragment() {
        // Records the panel close for analytics before hiding it; hidePlaceMainFragment hides
        // without that record.
        placeMainFragment.setAnalyticsCloseFullInfoPlace();
        // INVISIBLE keeps the container's layout space, and this visibility is what onBackPressed
        // and onPause test.
        placeMainFragmentContainer.setVisibility(View.INVISIBLE);
    }

    public void hidePlaceMainFragment() {
        placeMainFragmentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (placeMainFragmentContainer.getVisibility() == View.VISIBLE) {
            closePlaceMainFragment();
        } else if(isList){
            viewPager.setCurrentItem(0);
        } else {
            finish();
            // Ending the process also discards the static list, distance and location, so the next
            // start begins empty.
            System.exit(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes an open panel, so it is also recorded as closed for analytics.
        if (placeMainFragmentContainer.getVisibility() == View.VISIBLE) {
            closePlaceMainFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both results must be granted, in the order askForNewLocation requested fine then coarse.
        // If only one is granted, this method starts no location request and posts no event.
        if (requestCode == REQUEST_CODE && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            askForNewLocation();

            EventBus.getDefault().post(new LocationPermissionsGranted());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the location settings dialog raised by the provider; it is forwarded so the
        // provider can continue or stop, and the loading indicator is ended.
        if (requestCode == LocationGooglePlayServicesWithFallbackProvider.REQUEST_CHECK_SETTINGS) {
            if (locationProvider != null) {
                EventBus.getDefault().post(new ApiLoadingEnd());
                locationProvider.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == SELECT_FILTERS_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Example: {"x": true, "y": false} yields ["x"] and turns the filters button
                // app_strong, while an all-false map yields [] and app_color_blue.
                selectedFilters = (HashMap<String, Boolean>) data.getSerializableExtra("SELECTED_FILTERS");
                selectedFilterKeys = new ArrayList<>();
                for (String key : selectedFilters.keySet()) {
                    if (selectedFilters.get(key)) {
                        selectedFilterKeys.add(key);
                    }
                }
                filtersButton.setColorNormalResId(selectedFilterKeys.size() == 0 ? R.color.app_color_blue : R.color.app_strong);
                // As with refresh: before any search the filters apply to the first one.
                if (SavedData.getLastSearchedLocation() != null) {
                    // Page 0, distance 0 and "-1" make this a fresh search that replaces the list
                    // instead of paging it.
                    getPlaces(SavedData.getLastSearchedLocation(), 0, 0, "-1");
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The reservation screen returns an "action": "coupon" opens the ticket, and any
                // other value asks to cancel the unused reservation.
                if (data.getStringExtra("action").equals("coupon")) {
                    Navigation.goToCalriraTicket(this);
                } else {
                    confirmCancelReservation(SavedData.getUser().getUnusedReservation());
                }
            }
            // The showcase is shown whenever the reservation screen returns, whatever its result.
            ShowCaseDialog.showStateAction(this);
        }
    }

    /**
     * Asks for confirmation and then deletes the reservation on the server behind a waiting
     * dialog, which is dismissed on every outcome. Only success clears the local reservation
     * flags, redraws both pages and greys the state button.
     */
    private void confirmCancelReservation(final Reservation reservation) {
        CalriraPrompt.showPrompt(getString(R.string.alert_delete_reservation_title),
                getString(R.string.alert_delete_reservation),
                getString(R.string.yes),
                getResources().getString(R.string.no), this, new IPrompt() {
                    @Override
                    public void onPositiveClicked() {
                        final Dialog dialog = WaitingFragmentDialog.createDialog(PlacesActivity.this);
                        dialog.show();
                        API.getApi(false).deleteReservation(reservation.get_id()).enqueue(new NetCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                dialog.dismiss();
                                String distance = "unknown";
                                if (getCalriraApplication().currentLocation != null && reservation.getVenue().getLocation() != null) {
                                    // Distance from the device to the venue in km, for example
                                    // 2500 m becomes 2.5 and is sent as "2.5". It stays "unknown"
                                    // without a current location or venue location.
                                    float toKm = getCalriraApplication().currentLocation.distanceTo(reservation.getVenue().getGpsLocation()) / 1000;
                                    distance = String.valueOf(toKm);
                                }
                                Analytics.unreserve(reservation.getVenue(), reservation.getVieno_type(), distance, reservation.get_id());
                                Toast.makeText(PlacesActivity.this, R.string.mainticketactivity_delete_ticket, Toast.LENGTH_LONG).show();
                                // clear reservation flags
                                SavedData.getUser().setUnusedReservation(null);
                                SavedData.getUser().setCompleted(false);
                                SavedData.setLastInteractedVenue(null);
                                SavedData.clearPendingCompletion();
                                SavedData.updateUser();
                                if (getListFragment() != null) {
                                    getListFragment().redraw(mPlacesList);
                                }
                                if (getMapFragment() != null) {
                                    getMapFragment().redraw(mPlacesList);
                                }
                                stateActionButton.clearAnimation();
                                stateActionButton.setColorNormalResId(R.color.app_inactive);
                            }

                            @Override
                            public void onApiError(ApiErrorResult result) {
                                dialog.dismiss();
                                // skip
                            }

                            @Override
                            public void onGeneralError() {
                                super.onGeneralError();
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onNegativeClicked() {
                        // skip
                    }
                });
    }

    public void askForNewLocation() {
        // Requests both permissions only when neither is granted; the flow then continues in
        // onRequestPermissionsResult. With at least one granted, it starts the provider with
        // BEST_EFFORT_FAST behind a loading indicator.
        if (ActivityCompat.checkSelfPermission(
                PlacesActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                PlacesActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PlacesActivity.this, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, REQUEST_CODE);
        } else {
            EventBus.getDefault().post(new ApiLoadingStart(true));

            if (locationProvider == null) {
                // The provider is created once and re-initialised on every call.
                locationProvider = new LocationGooglePlayServicesWithFallbackProvider(this);
            }
            locationProvider.init(this);
            locationProvider.start(location -> {
                // The first non-null fix refreshes the map, marks a location as found, is handled
                // by onLocationChanged and stops the provider, so each call yields at most one
                // fix.
                if (location != null) {
                    if (getMapFragment() != null) {
                        getMapFragment().forceRefresh();
                    }
                    locationFound = true;
                    onLocationChanged(location);
                    locationProvider.stop();
                }
            }, LocationParams.BEST_EFFORT_FAST, true);
        }
    }

    private PlacesMapFragment getMapFragment() {
        // Index 0 is the map page; null until the adapter has registered that fragment, so every
        // caller checks it.
        return (PlacesMapFragment) pagerAdapter.getRegisteredFragment(0);
    }

    private PlacesListFragment getListFragment() {
        // Index 1 is the list page, with the same null rule as the map.
        return (PlacesListFragment) pagerAdapter.getRegisteredFragment(1);
    }

    /**
     * The position is an index into mPlacesList, as carried by a suggestion row.
     */
    public void goToListItem(int position) {
        if (getListFragment() != null) {
            getListFragment().goToItemInList(position);
        }
    }

    /**
     * Scrolls the map's list to the place and opens that place's info window.
     */
    public void goToMapListItem(int position) {
        if (getMapFragment() != null) {
            getMapFragment().goToItemInList(position);
            getMapFragment().showInfoWindowOfListItemPosition(position);
        }
    }

    /**
     * Opens the filters screen for a country: the one from the last non-empty result, or else the
     * saved client's last known country. The previous selection is passed along, and the result
     * returns under SELECT_FILTERS_REQUEST.
     */
    private void openFilters() {
        Intent goToFilters = new Intent(this, FiltersActivity.class);
        if(country == null || country.isEmpty()){
            country = SavedData.getUser().getClient().getLastKnownLocation().country;
        }
        goToFilters.putExtra("country", country);
        goToFilters.putExtra("lastSelectedFilters", selectedFilters);
        overridePendingTransition(0, 0);
        ActivityCompat.startActivityForResult(this, goToFilters, SELECT_FILTERS_REQUEST,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, filtersButton, "filters_transition").toBundle());
    }

    @Override
    public void getPlaces(LatLng location, final int page, final float distance, String lastPlaceId) {
        // The list and the map page the same venues, and both ask for the next page: it is asked once.
        if (distance != 0 && page == pageAsked) {
            return;
        }
        pageAsked = page;
        final LatLng currentLocation = location;

        // The shared parameter map is rewritten before the request, so analytics and announcements
        // see the latest search.
        lastSearchParams.put("lat", String.valueOf(location.latitude));
        lastSearchParams.put("lng", String.valueOf(location.longitude));

        // Saved so refresh and filter changes can repeat this search.
        SavedData.setLastSearchedLocation(currentLocation);

        EventBus.getDefault().post(new ApiLoadingStart());

        // Each request carries the selected filter keys and whether a device location has been
        // found.
        API.getApi(false).getPlaces(lastSearchParams, 50000.0, page, distance, lastPlaceId, selectedFilterKeys, locationFound).
                enqueue(new NetCallback<ApiResult<PlacesResult>>() {
                    @Override
                    public void onSuccess(ApiResult<PlacesResult> result) {
                        // A result carrying an error leaves the list and pages unchanged; the
                        // message is shown and logged to Crashlytics.
                        if (result.getError()!= null) {
                            Toast.makeText(PlacesActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
                            Crashlytics.getInstance().core.log(Log.ERROR, "TOAST", result.getError());
                            return;
                        }
                        // A fresh search takes the response's list as the new list, while paging
                        // appends to the existing one.
                        if (distance == 0) {
                            mPlacesList.clear();
                            mPlacesList = (ArrayList<PlaceLite>) result.getResult().getPlaces();
                        } else {
                            mPlacesList.addAll(result.getResult().getPlaces());
                        }

                        // The country is only updated from a non-empty result, so openFilters
                        // keeps the previous one otherwise.
                        if(mPlacesList.size() == 0){
                            Toast.makeText(getApplicationContext(), R.string.no_venues_found, Toast.LENGTH_SHORT).show();
                        } else {
                            country = result.getResult().getCountry();
                        }

                        Location fromSearchedLocation = new Location("");
                        fromSearchedLocation.setLatitude(currentLocation.latitude);
                        fromSearchedLocation.setLongitude(currentLocation.longitude);

                        if (result.getResult().isShowFilters()) {
                            filtersButton.setVisibility(View.VISIBLE);
                        } else {
                            filtersButton.setVisibility(View.GONE);
                        }

                        // Distance from the device to the searched point in km, for example 1500 m
                        // gives 1.5. It is 0 without a device location or when both locations are
                        // equal.
                        if (mCurrentLocation != null && !mCurrentLocation.equals(fromSearchedLocation)) {
                            userLocationDiffFromSearchedLocation = mCurrentLocation.distanceTo(fromSearchedLocation) / 1000f; //value in KM
                        } else {
                            userLocationDiffFromSearchedLocation = 0;
                        }

                        if (getMapFragment() != null) {
                            // The last argument tells the page that this response added no places.
                            getMapFragment().updateData(mPlacesList, userLocationDiffFromSearchedLocation, result.getResult().getPlaces().size() == 0);
                        }

                        if (getListFragment() != null) {
                            getListFragment().updateData(mPlacesList, userLocationDiffFromSearchedLocation, result.getResult().getPlaces().size() == 0);
                        }

                        // Count of places in this response alone, not of the accumulated list.
                        int places = 0;

                        if(result != null && result.getResult() != null){
                            places = result.getResult().getPlaces().size();
                        }

                        Analytics.getPlacesInMap(lastSearchParams, places, result.getResult().getTotalFrinksCount(), selectedFilterKeys, "no error");
                    }

                    @Override
                    public void onApiError(ApiErrorResult result) {
                        Toast.makeText(PlacesActivity.this, R.string.something_went_wrong_with_server, Toast.LENGTH_SHORT).show();
                        Analytics.getPlacesInMap(lastSearchParams, -1, -1, selectedFilterKeys, result.getError());
                    }

                    @Override
                    public void onGeneralError() {
                        super.onGeneralError();
                        Log.e(TAG, "general error");
                        Analytics.getPlacesInMap(lastSearchParams, -1, -1, selectedFilterKeys, "general error");
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.placesActivity_filtersToggle:
                openFilters();
                break;

            case R.id.placesActivity_announcements:
                // Announcements need at least one venue, and use the first venue's country with
                // the last search parameters.
                if(mPlacesList == null || mPlacesList.size() == 0){
                    CenterToast.makeText(this, R.string.no_venues_found, Toast.LENGTH_SHORT).show();
                } else {
                    Navigation.goToAnnouncements(this, lastSearchParams, mPlacesList.get(0).getLocation().getCountry(), userLocationDiffFromSearchedLocation);
                }
                Analytics.clickAnnouncementsButton();
                break;

            case R.id.placesActivity_goToViewToggle:
                // Switches to the other page; onPageSelected then updates isList and the button.
                viewPager.setCurrentItem(isList ? 0 : 1);
                break;

            case R.id.placesActivity_locateMeMapAction:
                askForNewLocation();
                Analytics.clickLocateMeButton();
                break;

            case R.id.placesActivity_refreshPlaces:
                // Refresh repeats the last search from page 0; before any search it only logs the
                // click.
                if (SavedData.getLastSearchedLocation() != null) {
                    getPlaces(SavedData.getLastSearchedLocation(), 0, 0, "-1");
                }
                Analytics.clickRefreshButton();
                break;

            case R.id.placesActivity_stateActionButton:
                // Checks the states in order: an unused reservation opens the ticket. A completion
                // opens the thank-you screen when the state loaded during this activity's life;
                // otherwise the cached completion is used only if its validUntil is already past,
                // and any other case forces an online login. Neither state shows a toast.
                if (SavedData.getUser().getUnusedReservation() != null) {
                    Navigation.goToCalriraTicket(this);
                    Analytics.clickStateActionButton("reservation");
                } else if(SavedData.getUser().getCompleted()){
                    Analytics.clickStateActionButton("validation");
                    if(stateLoaded) {
                        Navigation.gotToThankYouActivityFromMap(this, SavedData.getUser().getCompleteReservation());
                    } else {
                        if (SavedData.getUser().getCompleteReservation().getValidUntil().before(new Date())) {
                            Navigation.gotToThankYouActivityFromMap(this, SavedData.getUser().getCompleteReservation());
                        } else {
                            Navigation.gotToLandingRegisterLoginActivityForceOnline(this);
                        }
                    }
                } else {
                    Analytics.clickStateActionButton("no_reservation");
                    CenterToast.makeText(this, R.string.places_no_reservation_found, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBranchDeepLinkEvent(BranchDeepLinkEvent event) {
        EventBus.getDefault().removeStickyEvent(BranchDeepLinkEvent.class);
        BranchUniversalObject object = event.getBranchUniversalObject();
        if (object != null) {
            final HashMap<String, String> metadata = object.getMetadata();
            if (metadata.containsKey("route")) {
                switch (metadata.get("route")) {
                    case "venue":
                        if (metadata.containsKey("venue_id")) {
                            // The Handler is created on the main thread, since this subscriber
                            // runs there, so the delayed runnable already runs on it and
                            // runOnUiThread executes its body straight away.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PlacesActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent goToVenue = new Intent(PlacesActivity.this, PlaceInfoActivity.class);
                                            goToVenue.putExtra(PlaceInfoActivity.ARG_FROM_WHERE, "link");
                                            goToVenue.putExtra(PlaceInfoActivity.ARG_PLACE_ID, metadata.get("venue_id").trim());

                                            if (metadata.containsKey("venue_photo")) {
                                                goToVenue.putExtra(PlaceInfoActivity.ARG_VENUE_PHOTO, metadata.get("venue_photo").trim());
                                            }
                                            goToVenue.putExtra(PlaceInfoActivity.ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS, userLocationDiffFromSearchedLocation);
                                            startActivity(goToVenue);
                                        }
                                    });
                                }
                            }, 700);
                        }
                        break;
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotificationDeepLinkEvent(NotificationDeepLinkEvent event) {
        EventBus.getDefault().removeStickyEvent(NotificationDeepLinkEvent.class);
        final NotificationDeepLinkData data = event.getNotificationDeepLinkData();
        if (data != null) {
            if (data.getRoute() != null) {
                switch (data.getRoute()) {
                    case "venue":
                        if (data.getVenueId() != null) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PlacesActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent goToVenue = new Intent(PlacesActivity.this, PlaceInfoActivity.class);
                                            goToVenue.putExtra(PlaceInfoActivity.ARG_FROM_WHERE, "notification");
                                            goToVenue.putExtra(PlaceInfoActivity.ARG_PLACE_ID, data.getVenueId().trim());

                                            if (data.getVenuePhoto() != null) {
                                                goToVenue.putExtra(PlaceInfoActivity.ARG_VENUE_PHOTO, data.getVenuePhoto().trim());
                                            }
                                            goToVenue.putExtra(PlaceInfoActivity.ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS,
                                                    userLocationDiffFromSearchedLocation);
                                            startActivity(goToVenue);
                                        }
                                    });
                               }
                            }, 700);
                        }
                        break;
                    case "ticket":
                        startActivity(new Intent(this, TicketActivity.class));
                        break;
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        isList =position == 1;
        viewToggleButton.setImageResource(isList ? R.drawable.fab_map : R.drawable.fab_list);
        viewToggleButton.setLabelText(getString(isList ? R.string.action_map_view : R.string.action_list_view));
        locateMeButton.setVisibility(isList ? View.GONE : View.VISIBLE);
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_places;
    }

    /**
     * Shows the panel each time, but loads the place only when it is a different object from the
     * one already shown.
     */
    public void openPlace(PlaceLite place, String fromWhere){
        placeMainFragmentContainer.setVisibility(View.VISIBLE);
        if(selectedPlace != place){
            placeMainFragment.startNewVenue(place, fromWhere, userLocationDiffFromSearchedLocation);
            selectedPlace = place;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search.clearFocus();
        search.setQuery("", false);
        search.setIconified(true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Suggestions start at two characters; shorter text leaves the previous adapter in place.
        if (newText.length() > 1) {
            showSuggestions(newText);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Column 2 of a suggestion row holds the place name.
        String name = ((Cursor) search.getSuggestionsAdapter().getItem(position)).getString(2);
        search.setQuery(name, false);
        search.clearFocus();
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Column 1 holds the index into mPlacesList. setQuery with submit true runs
        // onQueryTextSubmit, and then the view is cleared and collapsed again after the place is
        // selected.
        Cursor cursor = (Cursor) search.getSuggestionsAdapter().getItem(position);
        String name = cursor.getString(2);
        search.setQuery(name, true);
        selectSuggestion(cursor.getInt(1), name);
        search.clearFocus();
        search.setQuery("", false);
        search.setIconified(true);
        return true;
    }

    private void selectSuggestion(int position, String name) {
        // Focuses the place on whichever page is showing and records the search for analytics.
        if (isList) {
            goToListItem(position);
        } else {
            goToMapListItem(position);
        }
        search.setIconified(true);
        Analytics.useSearchFeature(name, true);
    }

    // fills the search suggestions with the places whose name contains the text
    private void showSuggestions(String text) {
        // With no venues loaded it shows a toast and keeps the previous suggestions.
        if (mPlacesList.size() == 0) {
            Toast.makeText(this, R.string.no_venues_found, Toast.LENGTH_SHORT).show();
            return;
        }
        int counter = 0;
        // CursorAdapter needs the "_id" column. The one row array is reused because addRow copies
        // its values into the cursor.
        String[] columns = new String[]{"_id", "pos", "text"};
        Object[] row = new Object[]{0, 0, "default"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);

        for (int i = 0; i < mPlacesList.size(); i++) {
            // Case-insensitive substring match. Example: places ["Blue Bar", "Red", "Bluebird"]
            // with text "blu" give rows (0, 0, "Blue Bar") and (1, 2, "Bluebird").
            if (mPlacesList.get(i).getName().toLowerCase().contains(text.toLowerCase())) {
                row[0] = counter;
                row[1] = i;
                row[2] = mPlacesList.get(i).getName();
                matrixCursor.addRow(row);
                counter++;
            }
        }
        // A new adapter replaces the old one on every qualifying keystroke.
        search.setSuggestionsAdapter(new SuggestionsAdapter(matrixCursor));
    }

    /**
     * Builds suggestion rows from the cursor built in showSuggestions. Automatic requery is
     * off.
     */
    class SuggestionsAdapter extends CursorAdapter {

        /**
         * Holds the name view of the most recently inflated row.
         */
        private TextView nameView;

        public SuggestionsAdapter(Cursor c) {
            super(PlacesActivity.this, c, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The bound row's own name view: a recycled row is not the last one inflated.
            ((TextView) view.findViewById(R.id.searchview_item_name)).setText(cursor.getString(2));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.searchview_item, parent, false);
            nameView = (TextView) view.findViewById(R.id.searchview_item_name);
            return view;
        }
    }
}
