/*
 * A static facade that sends the app's analytics to Mixpanel, the Facebook app-events logger,
 * Firebase Analytics and OneSignal tags. initialize must run before anything else. It creates the
 * three SDK handles held in static fields, caches the push token and the saved user's age, and
 * switches the shared timestamp format to UTC. Event methods stage properties in the shared
 * eventProperties map through addKey and addKeyList, then call track. track appends common fields,
 * sends the map to Mixpanel as one event and empties it, and most event methods also build their
 * own Bundles for Facebook and Firebase. identify, the private mark methods, setState and the
 * location methods write profile properties and tags instead of events, and UTM data captured from
 * incoming links is held until identify applies it.
 */
package com.calrira.android.core;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.PlaceInReservation;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.Report;
import com.calrira.android.server.models.SurveyQuestion;
import com.calrira.android.server.models.VienoType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.onesignal.OneSignal;

import io.branch.indexing.BranchUniversalObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Null until initialize runs; every method that reaches Mixpanel dereferences it, so calling
     * them earlier throws NullPointerException.
     */
    private static MixpanelAPI mixpanel;
    private static AppEventsLogger facebookLogger;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Sent as "userage" with every tracked event. It stays "undefined" unless initialize finds a
     * saved age or buildPeopleProperties recomputes it.
     */
    private static String userAge = "undefined";
    /**
     * Token used by identify. It is filled from Firebase at initialize, from the client record, or
     * by setRegistrationId, which overwrites any earlier value.
     */
    private static String pushRegistrationId;
    /**
     * Set-once profile properties, "r_"-prefixed. They are built by setUtmTags or addUtmTags, or
     * filled with organic defaults by identify; only identify sends them.
     */
    private static JSONObject utmOnceProperties;
    /**
     * Super properties that identify registers, so Mixpanel attaches them to every later event;
     * null until a link supplies UTM data.
     */
    private static JSONObject utmSuperProperties;
    /**
     * Epoch time in seconds, with a millisecond fraction, set by timeOpenFullInfoPlace;
     * openFullInfoPlace subtracts it to get time_spent.
     */
    private static double viewStartTime;
    /**
     * Staging area shared by every event method. Keys added with addKey stay here until the next
     * track call sends and clears them, so a key added without a following track leaks into
     * whichever event is tracked next.
     */
    protected final static Map<String, Object> eventProperties = new HashMap<>();
    /**
     * Becomes true only in setUtmTags and never resets in this class, so every later event in the
     * process carries coming_from_link=true.
     */
    private static Boolean comingFromLink = false;
    /**
     * One shared formatter for all timestamps, giving a value such as 2000-01-01T00:00:00 with no
     * zone suffix. Its zone is the device default until initialize switches it to UTC.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static void initialize(Context context) {
        // Must run before any tracking call, since the Mixpanel, Firebase and Facebook handles
        // assigned here are used unchecked everywhere else.
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
        // Can be null if no token exists yet; identify then falls back to the client's stored
        // registration id.
        pushRegistrationId = FirebaseInstanceId.getInstance().getToken();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        facebookLogger = AppEventsLogger.newLogger(context);
        // Each link of the chain is null-checked so a missing user, client or details leaves
        // userAge at "undefined" instead of throwing.
        if(SavedData.getUser() != null && SavedData.getUser().getClient() != null
                && SavedData.getUser().getClient().getDetails() != null
                && SavedData.getUser().getClient().getDetails().getAge() != null){
            userAge = Utils.getCurrentAge(SavedData.getUser().getClient().getDetails().getAge());
        }
        // Runs after the handles are created. Timestamps formatted before initialize use the
        // device zone.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /*
        Tracking user
     */

    public static void setUserId(String userId){
        // String.valueOf turns a null id into the literal "null", so a null argument identifies
        // the user as that string instead of failing.
        mixpanel.identify(String.valueOf(userId));
    }

    /**
     * Attaches the client to every backend in turn: the Mixpanel profile and push token, the
     * pending UTM properties, Facebook user properties, the Firebase user id and OneSignal tags.
     * Calling it again overwrites the profile but not the set-once values already stored.
     */
    public static void identify(Client client){
        mixpanel.getPeople().identify(String.valueOf(client.get_id()));
        // Also refreshes userAge as a side effect, so events tracked after this line carry the
        // client's current age.
        JSONObject properties = buildPeopleProperties(client);
        mixpanel.getPeople().set(properties);
        // The cached token wins over the client's stored one. The client's id is used only when
        // nothing was cached, and it is then cached for later calls.
        if (pushRegistrationId != null){
            mixpanel.getPeople().setPushRegistrationId(pushRegistrationId);
        } else if(client.getRegistrationId() != null){
            pushRegistrationId = client.getRegistrationId();
            mixpanel.getPeople().setPushRegistrationId(pushRegistrationId);
        }

        // Registered only when link data arrived through setUtmTags or addUtmTags; otherwise no
        // utm_ super properties are set.
        if (utmSuperProperties!=null)
            mixpanel.registerSuperProperties(utmSuperProperties);
        // setOnce never overwrites existing values, so the first attribution recorded for a
        // profile sticks even if later links carry other UTM values.
        if (utmOnceProperties!=null)
            mixpanel.getPeople().setOnce(utmOnceProperties);
        else {
            // Without any link data the profile is marked organic, and the object is kept, so
            // later identify calls send the same defaults.
            utmOnceProperties = new JSONObject();
            try {
                utmOnceProperties.put("r_utm_link", "none");
                utmOnceProperties.put("r_utm_campaign", "organic");
                utmOnceProperties.put("r_utm_source", "organic");
                utmOnceProperties.put("r_utm_term", "organic");
                utmOnceProperties.put("r_utm_medium", "organic");
                utmOnceProperties.put("r_utm_content", "organic");
                mixpanel.getPeople().setOnce(utmOnceProperties);
            } catch (JSONException e) {
            }
        }

        // Facebook's user id is the raw client id, while Mixpanel receives String.valueOf of it; a
        // null id therefore behaves differently in the two.
        AppEventsLogger.setUserID(client.get_id());


        // Mirrors the Mixpanel profile into Facebook user properties as strings, so Facebook and
        // Mixpanel share the same keys.
        if(properties != null && properties.keys() != null) {
            Bundle facebookParams = new Bundle();
            // A key whose value cannot be read as a string throws JSONException, which is
            // swallowed, so only that key is left out of the Bundle.
            for (Iterator<String> keysIter = properties.keys(); keysIter.hasNext();) {
                String key = keysIter.next();
                try {
                    facebookParams.putString(key, properties.getString(key));
                } catch (JSONException ignore) {

                }
            }

            // The empty callback discards the Graph response, so a failed property update goes
            // unnoticed; the same pattern repeats in every updateUserProperties call below.
            AppEventsLogger.updateUserProperties(facebookParams, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                }
            });
        }

        // Firebase gets only the id here; other profile data goes to Mixpanel, Facebook and
        // OneSignal.
        firebaseAnalytics.setUserId(client.get_id());

        // The tags read from the details are sent only when the client has them.
        OneSignal.sendTag("user_id", client.get_id());
        if (client.getDetails() != null) {
            OneSignal.sendTag("realname", client.getDetails().getName());
            OneSignal.sendTag("user_name", client.getDetails().getUsername());
            OneSignal.sendTag("gender", client.getDetails().getSexNormalized());
            OneSignal.sendTag("birthday", client.getDetails().getBirthdayForOneSignal());
            OneSignal.sendTag("age", client.getDetails().getCurrentAge());
        }
        // The email is passed only when present, so a client without details or email syncs no
        // hashed email.
        if(client.getDetails() != null && client.getDetails().getEmail() != null) OneSignal.syncHashedEmail(client.getDetails().getEmail());
    }

    /**
     * Order matters: the Logout event is tracked and flushed while the old identity is still
     * active, and only then does reset drop the distinct id and super properties. Reversing it
     * would file the event under a fresh anonymous id.
     */
    public static void logout(){
        track("Logout");
        clearPushRegistration();
        flush();
        mixpanel.reset();
        AppEventsLogger.clearUserID();
    }

    //region Push notifications

    private static void clearPushRegistration(){
        // Removes every push token from the current Mixpanel profile, so a logged-out device stops
        // receiving that user's pushes.
        mixpanel.getPeople().clearPushRegistrationId();
    }

    /**
     * Replaces the token everywhere at once. The Mixpanel profile is cleared first so only the new
     * token remains, then flushed immediately instead of waiting for the next batch.
     */
    public static void setRegistrationId(String registrationId) {
        AppEventsLogger.setPushNotificationsRegistrationId(registrationId);
        pushRegistrationId = registrationId;
        clearPushRegistration();
        mixpanel.getPeople().setPushRegistrationId(registrationId);
        mixpanel.flush();
    }

//endregion

    //region User states

    private static void markReserved(){
        // Profile-level updates only; none of the mark methods touches eventProperties, so they
        // can run between addKey and track without changing the event being built.
        setState(Reserved);
        // Each backend formats its own new Date(), so the three timestamps written by this method
        // can differ if a second boundary passes between the calls.
        mixpanel.getPeople().set("reservedNotValidated", timestampFormat.format(new Date()));

        Bundle facebookParams = new Bundle();
        facebookParams.putString("state", Reserved);
        facebookParams.putString("reservedNotValidated", timestampFormat.format(new Date()));
        AppEventsLogger.updateUserProperties(facebookParams, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });

        OneSignal.sendTag("reservedNotValidated", timestampFormat.format(new Date()));
    }

    private static void markUnreserved(){
        // Unlike the other two mark methods, this one records no timestamp and sends no OneSignal
        // tag beyond the state set by setState.
        setState(Unreserved);

        Bundle facebookParams = new Bundle();
        facebookParams.putString("state", Unreserved);
        AppEventsLogger.updateUserProperties(facebookParams, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });
    }

    private static void markValidated(){
        // Called after the validation event is tracked, so the profile becomes validated only once
        // the event has been queued.
        setState(Validated);
        mixpanel.getPeople().set("validated", timestampFormat.format(new Date()));

        Bundle facebookParams = new Bundle();
        facebookParams.putString("state", Validated);
        facebookParams.putString("validated", timestampFormat.format(new Date()));
        AppEventsLogger.updateUserProperties(facebookParams, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });

        OneSignal.sendTag("validated", timestampFormat.format(new Date()));
    }

    /**
     * Overwrites the previous values on all three backends, so only the most recent reservation is
     * kept.
     */
    private static void setLastReservation(String vienoTypeName, String placeName){
        mixpanel.getPeople().set("last_reservation_vieno_type_name", vienoTypeName);
        mixpanel.getPeople().set("last_reservation_place_name", placeName);

        Bundle facebookParams = new Bundle();
        facebookParams.putString("last_reservation_vieno_type_name", vienoTypeName);
        facebookParams.putString("last_reservation_place_name", placeName);
        AppEventsLogger.updateUserProperties(facebookParams, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });

        OneSignal.sendTag("last_reservation_vieno_type_name", vienoTypeName);
        OneSignal.sendTag("last_reservation_place_name", placeName);
    }

    /**
     * The three values setState writes as the "state" property; they are compile-time constants,
     * so using them above their declaration works.
     */
    private static final String Reserved = "reserved";
    private static final String Unreserved = "unreserved";
    private static final String Validated = "validated";

    //endregion

    public static void getDailyState(String errorMessage){
        // The message is sent as given; a null message puts a null "error" value into the event.
        addKey("error", errorMessage);
        track("Get Daily State");
    }

    /**
     * The flag goes to Mixpanel as a boolean but to OneSignal as the string "true" or "false". The
     * userId argument is not read.
     */
    public static void setUserPropNotification(String userId, Boolean isActive){
        mixpanel.getPeople().set("notifications.general", isActive);
        OneSignal.sendTag("notifications.general", String.valueOf(isActive));
    }

    public static void showNotificationIfAvailable(Activity activity){
        // Needs a live Activity because Mixpanel may draw an in-app notification over it.
        mixpanel.getPeople().showNotificationIfAvailable(activity);
    }

    /**
     * The same search is reported three ways. Mixpanel gets the term and success as the string
     * "true"/"false", Facebook gets success as 1 or 0 under its standard search event, and
     * Firebase gets only the term.
     */
    public static void useSearchFeature(String searched, boolean success){
        addKey("searched", searched);
        addKey("searched_success", String.valueOf(success));
        track("Search on map with searchbox");

        Bundle facebookparams = new Bundle();
        facebookparams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE ,"product");
        facebookparams.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searched);
        facebookparams.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);


        // Uses the literal event name instead of a constant; the parameter keys above are
        // Facebook's standard ones.
        facebookLogger.logEvent("fb_mobile_search", facebookparams);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.SEARCH_TERM, searched);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, firebaseParams);
    }

    public static void openApp(){
        // Sends only the common fields that track appends.
        track("Open app");
    }

    public static void goToLatestNews(){
        track("Calrira latest news");
        // Facebook receives the same event name with no parameters.
        facebookLogger.logEvent("Calrira latest news", null);
    }

    /**
     * Mixpanel gets the full report including distance and the list of reported issues, while
     * Facebook gets only the place, the postValidation flag and the message.
     */
    public static void sendReport(Report report, Boolean postValidation){
        addKey("distance", String.valueOf(report.getDistance()));
        addKey("place_name", report.getVenueName());
        addKey("place_id", report.getVenueId());
        addKey("postValidation", String.valueOf(postValidation));
        addKey("report_message", report.getMessage());
        // Stores the report's list itself, not a copy, so it is serialized in whatever state it
        // has when track runs on the next line.
        addKeyList("report", report.getReports());
        track("Calrira report a problem");

        Bundle facebookParams = new Bundle();
        facebookParams.putString("place_name", report.getVenueName());
        facebookParams.putString("place_id", report.getVenueId());
        facebookParams.putString("postValidation", String.valueOf(postValidation));
        facebookParams.putString("report_message", report.getMessage());
        facebookLogger.logEvent("Calrira report a problem", facebookParams);
    }

    /**
     * A null location sends nothing, leaving the previous coordinates on the profile; OneSignal
     * takes them as strings, Mixpanel as numbers.
     */
    private static void setLocationProperties(Location location){
        if(location != null){
            mixpanel.getPeople().set("latitude", location.getLatitude());
            mixpanel.getPeople().set("longitude", location.getLongitude());

            OneSignal.sendTag("latitude", String.valueOf(location.getLatitude()));
            OneSignal.sendTag("longitude", String.valueOf(location.getLongitude()));
        }
    }

    public static void goToMyProfile(){
        track("My Profile");
    }

    /**
     * Map-screen load report. The filter list and error go only to Mixpanel, while Facebook and
     * Firebase get just the two counts, with Firebase also tagging the venue category and content
     * type.
     */
    public static void getPlacesInMap(Map<String, String> coordinateBounds, int venues, int vienos, List<String> filters, String error){
        // The bounds map is sent as its toString() form. The error goes under the "Error" key.
        addKey("LatLng", coordinateBounds.toString());
        addKey("Number of venues", String.valueOf(venues));
        addKey("Number of vienos", String.valueOf(vienos));
        addKeyList("Selected Filters", filters);
        addKey("Error", error);
        track("Look venues in map");

        Bundle facebookParams = new Bundle();
        facebookParams.putString("Number of venues", String.valueOf(venues));
        facebookParams.putString("Number of vienos", String.valueOf(vienos));
        facebookLogger.logEvent("Look venues in map", facebookParams);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "venues");
        firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
        firebaseParams.putString("number_of_venues", String.valueOf(venues));
        firebaseParams.putString("number_of_vienos", String.valueOf(vienos));
        firebaseAnalytics.logEvent("look_venues_in_map", firebaseParams);
    }

    public static void updatePassword(){
        track("Update Password");
    }

    public static void updateName(){
        track("Update Name");
    }

    public static void updateUsername(){
        track("Update Username");
    }

    public static void goToUsersRecentFrinks(){
        track("Recent Frinks");
    }

    /**
     * This overload tracks the text of an app notification; the Bundle overload below handles
     * Facebook pushes.
     */
    public static void openedNotification(String message){
        addKey("message", message);
        track("Opened Notification");
    }

    /**
     * Tags the event type so Mixpanel can separate Facebook pushes, and forwards the raw payload
     * so Facebook can attribute the open to its campaign.
     */
    public static void openedNotification(Bundle pushPayload){
        addKey("type", "fb_notification");
        track("Opened Notification");
        facebookLogger.logPushNotificationOpen(pushPayload);
    }

    //region Reserve

    private static Currency currencyForCountry(String country){
        // Only the exact lowercase code "ae" maps to dirhams; "AE" or any other country falls back
        // to euros, and a null country throws NullPointerException.
        String currencyCode = "EUR";
        if(country.equals("ae")) currencyCode = "AED";
        return Currency.getInstance(currencyCode);
    }

    /**
     * Must keep the same mapping as currencyForCountry, because validations put this code into the
     * parameters while logPurchase receives the Currency object, and the two should agree.
     */
    private static String currencyCodeForCountry(String country){
        String currencyCode = "EUR";
        if(country.equals("ae")) currencyCode = "AED";
        return currencyCode;
    }

    /**
     * Writes the state to the Mixpanel profile and as a OneSignal tag; Facebook's copy of the
     * state is written separately by each mark method.
     */
    public static void setState(String state){
        mixpanel.getPeople().set("state", state);
        OneSignal.sendTag("state", state);
    }

    //endregion

    //region Validate

    public static void completeReservation(PlaceInReservation placeInReservation, VienoType vienoType,
                                           boolean validateDistance, float distance, String reservationId) {
        // The reservation's location must be non-null, as it is dereferenced here and in every
        // Bundle below.
        addKey("place_name", placeInReservation.getName());
        addKey("place_id", placeInReservation.get_id());
        addKey("place_address", placeInReservation.getLocation().getAddress());
        addKey("place_country", placeInReservation.getLocation().getCountry());
        addKey("udid", SavedData.getUDID());
        addKey("current_user_distance", String.valueOf(distance));
        addKey("vieno_type_id", vienoType.get_id());
        addKey("vieno_type_name", vienoType.getName());
        addKey("vieno_type_price", String.valueOf(vienoType.getPrice()));
        addKey("vieno_type_type", vienoType.getType());
        addKey("validate_distance", String.valueOf(validateDistance));
        addKey("reservation_id", reservationId);
        // Tracked before markValidated and the counter increment, so the event is built from the
        // keys above alone.
        track("Validate reservation");
        markValidated();
        // Adds one to the profile's running count of validations; the no-internet path increments
        // the same counter.
        mixpanel.getPeople().increment("validations", 1);

        Bundle facebookParams = new Bundle();
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, placeInReservation.get_id());
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCodeForCountry(placeInReservation.getLocation().getCountry()));
        facebookParams.putString("place_id", placeInReservation.get_id());
        facebookParams.putString("place_name", placeInReservation.getName());
        facebookParams.putString("place_address", placeInReservation.getLocation().getAddress());
        facebookParams.putString("place_country", placeInReservation.getLocation().getCountry());
        facebookParams.putString("vieno_type_id", vienoType.get_id());
        facebookParams.putString("vieno_type_name", vienoType.getName());
        facebookParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
        facebookParams.putString("vieno_type_type", vienoType.getType());
        facebookParams.putString("current_user_distance", String.valueOf(distance));
        // Logged as a purchase of value 0 in the country's currency, so Facebook counts the
        // conversion without recording revenue.
        facebookLogger.logPurchase(BigDecimal.valueOf(0),
                currencyForCountry(placeInReservation.getLocation().getCountry()), facebookParams);

        Bundle facebookAchievementParams = new Bundle();
        facebookAchievementParams.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "validated");
        facebookLogger.logEvent("fb_mobile_achievement_unlocked", facebookAchievementParams);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, placeInReservation.get_id());
        firebaseParams.putString("place_name", placeInReservation.getName());
        firebaseParams.putString("place_address", placeInReservation.getLocation().getAddress());
        firebaseParams.putString("place_country", placeInReservation.getLocation().getCountry());
        firebaseParams.putString("current_user_distance", String.valueOf(distance));
        firebaseParams.putString("vieno_type_id", vienoType.get_id());
        firebaseParams.putString("vieno_type_name", vienoType.getName());
        firebaseParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
        firebaseParams.putString("vieno_type_type", vienoType.getType());
        firebaseAnalytics.logEvent("validate", firebaseParams);
    }

    /**
     * Same reporting as completeReservation, with a few differences. Mixpanel gets a "time" key
     * with the local moment of validation but no reservation id. Firebase additionally gets
     * validate_distance, under the same "validate" event name, so both paths land in one Firebase
     * event.
     */
    public static void completeReservationWithNoInternet(PlaceInReservation placeInReservation, VienoType vienoType, boolean validateDistance, float realDistance) {

        addKey("place_name", placeInReservation.getName());
        addKey("place_id", placeInReservation.get_id());
        addKey("udid", SavedData.getUDID());
        addKey("place_address", placeInReservation.getLocation().getAddress());
        addKey("place_country", placeInReservation.getLocation().getCountry());
        addKey("vieno_type_id", vienoType.get_id());
        addKey("vieno_type_name", vienoType.getName());
        addKey("vieno_type_price", String.valueOf(vienoType.getPrice()));
        addKey("vieno_type_type", vienoType.getType());
        // Records when the validation happened on the device, separate from the createdAt that
        // track adds when the event is built.
        addKey("time", timestampFormat.format(new Date()));
        addKey("current_user_distance", String.valueOf(realDistance));
        addKey("validate_distance", String.valueOf(validateDistance));
        track("Validate reservation with no internet");
        markValidated();
        mixpanel.getPeople().increment("validations", 1);

        Bundle facebookParams = new Bundle();
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, placeInReservation.get_id());
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCodeForCountry(placeInReservation.getLocation().getCountry()));
        facebookParams.putString("place_id", placeInReservation.get_id());
        facebookParams.putString("place_name", placeInReservation.getName());
        facebookParams.putString("place_address", placeInReservation.getLocation().getAddress());
        facebookParams.putString("place_country", placeInReservation.getLocation().getCountry());
        facebookParams.putString("vieno_type_id", vienoType.get_id());
        facebookParams.putString("vieno_type_name", vienoType.getName());
        facebookParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
        facebookParams.putString("vieno_type_type", vienoType.getType());
        facebookParams.putString("current_user_distance", String.valueOf(realDistance));
        facebookLogger.logPurchase(BigDecimal.valueOf(0),
                currencyForCountry(placeInReservation.getLocation().getCountry()), facebookParams);

        Bundle facebookAchievementParams = new Bundle();
        facebookAchievementParams.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "validated");
        facebookLogger.logEvent("fb_mobile_achievement_unlocked", facebookAchievementParams);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, placeInReservation.get_id());
        firebaseParams.putString("place_name", placeInReservation.getName());
        firebaseParams.putString("place_address", placeInReservation.getLocation().getAddress());
        firebaseParams.putString("place_country", placeInReservation.getLocation().getCountry());
        firebaseParams.putString("current_user_distance", String.valueOf(realDistance));
        firebaseParams.putString("vieno_type_id", vienoType.get_id());
        firebaseParams.putString("vieno_type_name", vienoType.getName());
        firebaseParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
        firebaseParams.putString("vieno_type_type", vienoType.getType());
        firebaseParams.putString("validate_distance", String.valueOf(validateDistance));
        firebaseAnalytics.logEvent("validate", firebaseParams);
    }

    /**
     * Reports a request for a place the user wants listed. The same place fields go to Mixpanel,
     * Facebook and Firebase, and the place's location must be non-null.
     */
    public static void requestListing(PlaceLite place) {
        addKey("place_name", place.getName());
        addKey("place_id", place.getId());
        addKey("place_country", place.getLocation().getCountry());
        addKey("place_address", place.getLocation().getAddress());
        track("Request Listing");

        Bundle facebookParams = new Bundle();
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, place.getId());
        facebookParams.putString("place_id", place.getId());
        facebookParams.putString("place_name", place.getName());
        facebookParams.putString("place_address", place.getLocation().getAddress());
        facebookParams.putString("place_country", place.getLocation().getCountry());
        facebookLogger.logEvent("Request Listing", facebookParams);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, place.getId());
        firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
        firebaseParams.putString("place_name", place.getName());
        firebaseParams.putString("place_address", place.getLocation().getAddress());
        firebaseParams.putString("place_country", place.getLocation().getCountry());
        firebaseAnalytics.logEvent("request_listing", firebaseParams);
    }

    /**
     * Reports a reservation in two steps. First, openFullInfoPlace tracks the venue-card view at
     * once and consumes its own keys. Then, one second later, the reservation events are logged to
     * Facebook, Firebase and Mixpanel. The arguments are final because the Runnable captures them.
     */
    public static void reserve(final PlaceLite placeLite, final VienoType vienoType, final float distance, final String reservationId, final String fromWhere) {

        openFullInfoPlace(placeLite, fromWhere);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, usually the main thread; the Runnable later runs on that
        // same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle facebookAddToCartParams = new Bundle();
                facebookAddToCartParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, placeLite.getId());
                facebookAddToCartParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                facebookAddToCartParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCodeForCountry(placeLite.getLocation().getCountry()));
                facebookAddToCartParams.putString("place_id", placeLite.getId());
                facebookAddToCartParams.putString("place_name", placeLite.getName());
                facebookAddToCartParams.putString("place_country", placeLite.getLocation().getCountry());
                facebookAddToCartParams.putString("place_address", placeLite.getLocation().getAddress());
                facebookAddToCartParams.putString("vieno_type_id", vienoType.get_id());
                facebookAddToCartParams.putString("vieno_type_name", vienoType.getName());
                facebookAddToCartParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
                facebookAddToCartParams.putString("vieno_type_type", vienoType.getType());
                facebookAddToCartParams.putString("current_user_distance", String.valueOf(distance));
                // Logged as an add-to-cart of value 0, which makes the reservation a funnel step
                // between the viewed-content event and the zero-value purchase logged at
                // validation.
                facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, 0, facebookAddToCartParams);

                Bundle facebookParams = new Bundle();
                facebookParams.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "reserved");
                facebookLogger.logEvent("fb_mobile_achievement_unlocked", facebookParams);

                Bundle firebaseParams = new Bundle();
                firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, placeLite.getId());
                firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
                firebaseParams.putString("place_name", placeLite.getName());
                firebaseParams.putString("place_country", placeLite.getLocation().getCountry());
                firebaseParams.putString("place_address", placeLite.getLocation().getAddress());
                firebaseParams.putString("vieno_type_id", vienoType.get_id());
                firebaseParams.putString("vieno_type_name", vienoType.getName());
                firebaseParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
                firebaseParams.putString("vieno_type_type", vienoType.getType());
                firebaseAnalytics.logEvent("reserve", firebaseParams);

                // All keys for "Reserve calrira" are added inside the Runnable, right before its
                // track call. Keys added outside would be consumed by whatever event is tracked
                // first.
                addKey("place_name", placeLite.getName());
                addKey("place_id", placeLite.getId());
                addKey("place_country", placeLite.getLocation().getCountry());
                addKey("udid", SavedData.getUDID());
                addKey("current_user_distance", String.valueOf(distance));
                addKey("place_address", placeLite.getLocation().getAddress());
                addKey("vieno_type_id", vienoType.get_id());
                addKey("vieno_type_name", vienoType.getName());
                addKey("vieno_type_price", String.valueOf(vienoType.getPrice()));
                addKey("vieno_type_type", vienoType.getType());
                addKey("vienos", String.valueOf(placeLite.getFrinksCount()));
                addKey("fromWhere", fromWhere);
                addKey("reservation_id", reservationId);
                // These profile updates run after the keys are staged but do not touch
                // eventProperties, so they leave the Reserve event's properties as they are.
                markReserved();
                setLastReservation(vienoType.getName(), placeLite.getName());
                mixpanel.getPeople().increment("reservations", 1);
                // Sent last, after the profile already shows the reserved state and the
                // incremented reservations count.
                track("Reserve calrira");
            }
        }, 1000);
    }

    //endregion

    //region Unreserve

    public static void unreserve(PlaceInReservation placeInReservation, VienoType vienoType, String distance, String reservationId) {
        // Unlike the other reservation methods, the distance arrives already formatted as a string
        // and is sent as given.
        addKey("current_user_distance", distance);
        addKey("place_name", placeInReservation.getName());
        addKey("place_id", placeInReservation.get_id());
        addKey("place_address", placeInReservation.getLocation().getAddress());
        addKey("place_country", placeInReservation.getLocation().getCountry());
        addKey("vieno_type_id", vienoType.get_id());
        addKey("vieno_type_name", vienoType.getName());
        addKey("vieno_type_price", String.valueOf(vienoType.getPrice()));
        addKey("vieno_type_type", vienoType.getType());
        addKey("reservation_id", reservationId);
        // Tracked before markUnreserved, matching the order used for validation.
        track("Unreserve calrira");
        markUnreserved();
        mixpanel.getPeople().increment("unreservations", 1);

        // This Bundle carries no standard Facebook content or currency parameters, so Facebook
        // sees the event only under its literal name.
        Bundle facebookUnreserveParams = new Bundle();
        facebookUnreserveParams.putString("place_id", placeInReservation.get_id());
        facebookUnreserveParams.putString("place_name", placeInReservation.getName());
        facebookUnreserveParams.putString("place_address", placeInReservation.getLocation().getAddress());
        facebookUnreserveParams.putString("place_country", placeInReservation.getLocation().getCountry());
        facebookUnreserveParams.putString("vieno_type_id", vienoType.get_id());
        facebookUnreserveParams.putString("vieno_type_name", vienoType.getName());
        facebookUnreserveParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
        facebookUnreserveParams.putString("vieno_type_type", vienoType.getType());
        facebookLogger.logEvent("Unreserve calrira", facebookUnreserveParams);

        Bundle facebookParams = new Bundle();
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "unreserved");
        facebookLogger.logEvent("fb_mobile_achievement_unlocked", facebookParams);

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, placeInReservation.get_id());
        firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
        firebaseParams.putString("place_name", placeInReservation.getName());
        firebaseParams.putString("place_country", placeInReservation.getLocation().getCountry());
        firebaseParams.putString("place_address", placeInReservation.getLocation().getAddress());
        firebaseParams.putString("vieno_type_id", vienoType.get_id());
        firebaseParams.putString("vieno_type_name", vienoType.getName());
        firebaseParams.putString("vieno_type_price", String.valueOf(vienoType.getPrice()));
        firebaseParams.putString("vieno_type_type", vienoType.getType());
        firebaseAnalytics.logEvent("unreserve", firebaseParams);
    }

    //endregion

    //region Venues

    public static void showVenuesDrinks(PlaceLite placeLite) {
        // Mixpanel-only events for the venue's tabs; the two methods differ only in the event
        // name.
        addKey("place_name", placeLite.getName());
        addKey("place_id", placeLite.getId());
        addKey("place_address", placeLite.getLocation().getAddress());
        addKey("place_country", placeLite.getLocation().getCountry());
        addKey("vienos", String.valueOf(placeLite.getFrinksCount()));
        track("Venue Drinks Tab");
    }

    public static void showVenuesInformation(PlaceLite placeLite) {
        addKey("place_name", placeLite.getName());
        addKey("place_id", placeLite.getId());
        addKey("place_address", placeLite.getLocation().getAddress());
        addKey("place_country", placeLite.getLocation().getCountry());
        addKey("vienos", String.valueOf(placeLite.getFrinksCount()));
        track("Venue Information Tab");
    }

    /**
     * timeEvent starts Mixpanel's timer for the venue-card event, so the next track of that name
     * carries a duration. The local start time feeds time_spent for Facebook and Firebase.
     */
    public static void timeOpenFullInfoPlace() {
        mixpanel.timeEvent("View venue card");
        // Dividing by 1000.0 keeps milliseconds as a fraction, so 12345 ms becomes 12.345 s.
        viewStartTime = (System.currentTimeMillis() / 1000.0);
    }

    /**
     * Reports a venue-card view to all backends and records the venue as the user's last viewed.
     * reserve calls it too, so each reservation also counts as a view.
     */
    public static void openFullInfoPlace(PlaceLite place, String fromWhere) {
        addKey("place_name", place.getName());
        addKey("place_id", place.getId());
        addKey("place_address", place.getLocation().getAddress());
        addKey("place_country", place.getLocation().getCountry());
        addKey("vienos", String.valueOf(place.getFrinksCount()));
        addKey("fromWhere", fromWhere);
        track("View venue card");

        Bundle facebookParams = new Bundle();
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, place.getId());
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCodeForCountry(place.getLocation().getCountry()));
        facebookParams.putString("place_id", place.getId());
        facebookParams.putString("place_name", place.getName());
        facebookParams.putString("place_address", place.getLocation().getAddress());
        facebookParams.putString("place_country", place.getLocation().getCountry());
        facebookParams.putString("vienos", String.valueOf(place.getFrinksCount()));
        // Seconds since timeOpenFullInfoPlace: a start of 100.0 and a current time of 112500 ms
        // give 12.5. If the timer was never started, viewStartTime is 0.0 and the value is the
        // full epoch-second count.
        facebookParams.putDouble("time_spent",(System.currentTimeMillis() / 1000.0) - viewStartTime);
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, facebookParams);

        Bundle facebookParamsLastView = new Bundle();
        facebookParamsLastView.putString("last_venue_viewed_id", place.getId());
        facebookParamsLastView.putString("last_venue_viewed_name", place.getName());
        // Also stored as user properties and OneSignal tags, so the last viewed venue can be
        // targeted outside event data.
        AppEventsLogger.updateUserProperties(facebookParamsLastView, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

            }
        });

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, place.getId());
        firebaseParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "venue");
        firebaseParams.putString("place_name", place.getName());
        firebaseParams.putString("place_address", place.getLocation().getAddress());
        firebaseParams.putString("place_country", place.getLocation().getCountry());
        // Recomputed from the clock rather than reusing the Facebook value, so the two time_spent
        // values can differ by the few milliseconds between calls.
        firebaseParams.putDouble("time_spent",(System.currentTimeMillis() / 1000.0) - viewStartTime);
        firebaseParams.putString("vienos", String.valueOf(place.getFrinksCount()));
        firebaseAnalytics.logEvent("select_content", firebaseParams);

        OneSignal.sendTag("last_venue_viewed_id", place.getId());
        OneSignal.sendTag("last_venue_viewed_name", place.getName());
    }

    //endregion

    //region Filters

    public static void toggleAlcoholPlaces(boolean isSelected) {
        // Sent as the strings "true" or "false", like the other Mixpanel flags built by hand in
        // this class.
        addKey("filterAlcohol", isSelected ? "true" : "false");
        track("Alcohol toggle clicked");
    }

    //endregion

    public static void clickLocateMeButton() {
        // Mixpanel-only click events with no properties beyond the common ones track adds.
        track("Click locate me button");
    }

    //region Announcements

    public static void clickAnnouncementsButton() {
        track("Click announcements button");
    }

    //endregion

    //region Refresh

    public static void clickRefreshButton() {
        track("Click refresh button");
    }

    //endregion

    //region Action button

    public static void clickStateActionButton(String state) {
        // Records which state the user was in when pressing the action button; the value is passed
        // through unchecked.
        addKey("state", state);
        track("Click state action button");
    }

    //endregion

    public static void goToFiltersScreen() {
        track("Filters screen");
    }

    /**
     * Tracks Registered under the current, still anonymous distinct id, then links that id to the
     * new user id. The null second argument to alias means Mixpanel uses the current distinct id.
     */
    public static void registered(String provider, String userId) {
        addKey("registeredUDID", SavedData.getUDID());
        addKey("provider", provider);
        track("Registered");
        // Runs after track so the event belongs to the pre-registration identity, which the alias
        // then ties to the new user.
        mixpanel.alias(userId, null);

        Bundle facebookParams = new Bundle();
        facebookParams.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, provider);
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, facebookParams);
    }

    /**
     * Survey answers go only to Mixpanel, one event per answered question.
     */
    public static void sendSurveyAnswer(String surveyId, SurveyQuestion question, String surveyName,
                                        String placeId, String placeName, String placeCountry, String completionId,
                                        String answer) {
        // Keys here use surveyId and venueId naming, not the place_ keys used elsewhere, so
        // reports must query them separately.
        addKey("surveyId", surveyId);
        addKey("surveyName", surveyName);
        addKey("venueId", placeId);
        addKey("country", placeCountry);
        addKey("venueName", placeName);
        addKey("completionId", completionId);
        addKey("questionId", question.get_id());
        addKey("question", question.getQuestion());
        // The question number is stringified, so 3 is sent as "3".
        addKey("question_num", String.valueOf(question.getNum()));
        addKey("questionType", question.getType());
        addKey("answer", answer);
        track("Survey answer");
    }

    //region Utils

    public static void flush() {
        // Forces queued Mixpanel events to send now instead of at the next automatic batch; the
        // other backends are not flushed.
        mixpanel.flush();
    }

    /**
     * A repeated key overwrites the earlier value. A null value is stored as a null entry, not
     * skipped.
     */
    protected static void addKey(String key, String value){
        eventProperties.put(key, value);
    }

    /**
     * Stores the caller's list by reference, so changes to that list before the next track appear
     * in the event.
     */
    protected static void addKeyList(String key, List<String> list){
        eventProperties.put(key, list);
    }

    /**
     * Appends the common keys last, so they overwrite any same-named keys a caller staged. It then
     * sends a single Mixpanel event and clears the map, making each track consume everything
     * staged since the previous one.
     */
    protected static void track(String event){
        // Reads userAge at send time, so an identify call between staging and tracking changes the
        // age reported.
        eventProperties.put("userage", userAge);
        eventProperties.put("coming_from_link", comingFromLink);
        eventProperties.put("createdAt", timestampFormat.format(new Date()));
        mixpanel.trackMap(event, eventProperties);
        //Clear map
        eventProperties.clear();
    }

    /**
     * Builds the people profile and, as a side effect, updates userAge, which every later track
     * call sends. Without details, the values read from them are "undefined". getSex() must be
     * non-null for the equals calls.
     */
    private static JSONObject buildPeopleProperties(Client client){
        JSONObject people = new JSONObject();
        try {
            people.put("id", client.get_id());
            // A client with no provider record is reported as registered through facebook.
            people.put("registration_provider", client.getProvider() != null ? client.getProvider().getType() : "facebook");
            people.put("lannguage", Locale.getDefault().getLanguage());
            people.put("username", client.getDetails() != null ? client.getDetails().getUsername() : "undefined");
            people.put("fullname", client.getDetails() != null ? client.getDetails().getName() : "undefined");
            people.put("name", client.getDetails() != null ? client.getDetails().getDisplayName() : "undefined");
            people.put("$name", client.getDetails() != null ? client.getDetails().getDisplayName() : "undefined");
            people.put("UDID", SavedData.getUDID());
            people.put("email", client.getDetails() != null ? client.getDetails().getEmail() : "undefined");
            people.put("$email", client.getDetails() != null ? client.getDetails().getEmail() : "undefined");
            people.put("$created", client.getCreatedOn());
            people.put("birthdayDate", client.getDetails() != null ? client.getDetails().getBirthday() : "undefined");
            // A client with no notification settings is reported as opted in.
            people.put("notifications.general", client.getNotifications() != null ? client.getNotifications().getGeneral() : true);
            people.put("age", client.getDetails() != null ? Utils.getCurrentAge(client.getDetails().getAge()) : "undefined");
            userAge = client.getDetails() != null ? Utils.getCurrentAge(client.getDetails().getAge()) : "undefined";
            // Sex codes map "2" to male and "1" to female; any other value, or no details, gives
            // unknown.
            if(client.getDetails() != null && client.getDetails().getSex().equals("2")) {
                people.put("sex", "male");
            } else if(client.getDetails() != null &&client.getDetails().getSex().equals("1")) {
                people.put("sex", "female");
            } else {
                people.put("sex", "unknown");
            }
        } catch (JSONException e) {
            // A JSONException stops filling at the failing key, and the partially filled object is
            // still returned and sent.
            e.printStackTrace();
        }

        return people;
    }

    /**
     * Mixpanel-only; records the notification text under the same "message" key that
     * openedNotification uses.
     */
    public static void notificationSent(String message) {
        addKey("message", message);
        track("Notification sent");
    }

    /**
     * The country must be non-null because it is lowercased before being stored, so "AE" becomes
     * "ae", the form currencyForCountry matches.
     */
    public static void sendLocation(String country, Location location) {
        mixpanel.getPeople().set("last_country", country.toLowerCase());
        setLocationProperties(location);
    }

    /**
     * A key that is present returns its stored value even when that value is null; the default
     * applies only when the key is missing.
     */
    private static Object getMetadataValue(HashMap metadata, String key, String defaultValue) {
        if (metadata.containsKey(key))
            return metadata.get(key);
        else
            return defaultValue;
    }

    public static void setUtmTags(BranchUniversalObject branchObject) {
        // Set before the metadata is read, so the link flag holds even if building the properties
        // below fails.
        comingFromLink = true;
        HashMap metadata = branchObject.getMetadata();
        try {
            utmSuperProperties = new JSONObject();
            // Missing keys become empty strings, not absent properties. For example, metadata
            // without utm_term still sends utm_term="" and r_utm_term="".
            utmSuperProperties.put("utm_link", getMetadataValue(metadata, "~referring_link", ""));
            utmSuperProperties.put("utm_campaign", getMetadataValue(metadata, "utm_campaign", ""));
            utmSuperProperties.put("utm_source", getMetadataValue(metadata, "utm_source", ""));
            utmSuperProperties.put("utm_term", getMetadataValue(metadata, "utm_term", ""));
            utmSuperProperties.put("utm_medium", getMetadataValue(metadata, "utm_medium", ""));
            utmSuperProperties.put("utm_content", getMetadataValue(metadata, "utm_content", ""));

            // The once-properties reuse the same metadata under r_-prefixed keys, and take effect
            // only at the next identify call.
            utmOnceProperties = new JSONObject();
            utmOnceProperties.put("r_utm_link", getMetadataValue(metadata, "~referring_link", ""));
            utmOnceProperties.put("r_utm_campaign", getMetadataValue(metadata, "utm_campaign", ""));
            utmOnceProperties.put("r_utm_source", getMetadataValue(metadata, "utm_source", ""));
            utmOnceProperties.put("r_utm_term", getMetadataValue(metadata, "utm_term", ""));
            utmOnceProperties.put("r_utm_medium", getMetadataValue(metadata, "utm_medium", ""));
            utmOnceProperties.put("r_utm_content", getMetadataValue(metadata, "utm_content", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both UTM objects from a plain map, discarding earlier link data. Unlike setUtmTags,
     * it leaves comingFromLink unchanged.
     */
    public static void addUtmTags(Map<String, String> metadataFacebook) {
        utmOnceProperties = new JSONObject();
        utmSuperProperties = new JSONObject();
        // Keys and values must be non-null, because toString is called on each, and only
        // JSONException is caught.
        for (Iterator<Map.Entry<String, String>> entryIterator = metadataFacebook.entrySet().iterator(); entryIterator.hasNext(); ) {
            Map.Entry entry = entryIterator.next();
            try {
                // Each entry is written twice. For example, utm_source=ad becomes r_utm_source=ad
                // for set-once and utm_source=ad as a super property.
                utmOnceProperties.put("r_" + entry.getKey().toString(), entry.getValue().toString());
                utmSuperProperties.put(entry.getKey().toString(), entry.getValue().toString());
            } catch (JSONException e) {
            }
            // Empties the caller's map entry by entry, so the map is empty afterwards. The map
            // must support Iterator.remove, or UnsupportedOperationException is thrown.
            entryIterator.remove();
        }
    }

    //endregion

}
