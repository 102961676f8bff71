/*
 * Keeps the app's persisted state behind static getters and setters: simple values go in a private
 * SharedPreferences file, and objects such as the user, a venue and locations go in Storo.
 * initialise must be called with a Context before any method that touches prefs. Most getters
 * cache their value in a static field on first read, using -1 or null to mean not yet loaded, and
 * setters update the cache and storage together. The object getters also read older JSON copies
 * left in preferences into the cache and delete those keys.
 */
package com.calrira.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.calrira.android.eventbus.UserUpdated;
import com.calrira.android.models.User;
import com.calrira.android.server.HMAC;
import com.calrira.android.server.models.PlaceInReservation;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

import st.lowlevel.storo.Storo;

public class SavedData {

    /**
     * Null until initialise runs; a call that uses it before then fails with a
     * NullPointerException.
     */
    private static SharedPreferences prefs;
    private static String udid;
    private static String token;
    private static String idChecksum;
    /**
     * For these two longs, -1 means not yet loaded from preferences.
     */
    private static long lastStateUpdate = -1;
    private static long minimumDateBeforeCompletion = -1;
    private static User user;
    private static PlaceInReservation lastInteractedVenue;
    private static Location lastLocation;
    private static HashSet<String> notifications;
    private static LatLng lastSearchedLocation;
    /**
     * Boxed so that null can mean not yet read from preferences.
     */
    private static Boolean rateUs;
    private static Boolean registrationIdChanged;
    private static Boolean showLikeButton;

    private SavedData() {

    }

    @SuppressWarnings("CodeBlock2Expr")
    public static void initialise(Context context) {
        prefs = context.getSharedPreferences("calrira_prefs", Context.MODE_PRIVATE);
    }

    private static void storeIdChecksum(String fbId) {
        // The checksum is an HMAC-SHA256 of the user id keyed with Defaults.PRIVATE_KEY, and it is
        // cached and persisted at once.
        idChecksum = HMAC.hmacDigest(fbId, Defaults.PRIVATE_KEY, "HmacSHA256");
        prefs.edit().putString("IDCHECKSUM", idChecksum).apply();
    }

    public static String getIdChecksum() {
        if (idChecksum == null) {
            idChecksum = prefs.getString("IDCHECKSUM", "");
        }

        return idChecksum;
    }

    public static long getLastStateUpdate() {
        if (SavedData.lastStateUpdate == -1) {
            // With nothing stored, the current time is returned and cached but not saved, so later
            // reads keep that first time.
            SavedData.lastStateUpdate = prefs.getLong("LAST_STATE_UPDATE", new Date().getTime());
        }

        return SavedData.lastStateUpdate;
    }

    public static void setLastStateUpdate() {
        SavedData.lastStateUpdate = new Date().getTime();
        prefs.edit().putLong("LAST_STATE_UPDATE", SavedData.lastStateUpdate).apply();
    }

    public static int getCompletionCount() {
        return prefs.getInt("COMPLETION_COUNT", 0);
    }

    public static void setCompletionCount(int completionCount) {
        prefs.edit().putInt("COMPLETION_COUNT", completionCount).apply();
    }

    public static int getBarsCount() {
        return prefs.getInt("BARS_COUNT", 0);
    }

    public static void setBarsCount(int barsCount) {
        prefs.edit().putInt("BARS_COUNT", barsCount).apply();
    }

    public static void setPendingCompletion(JsonObject completionData) {
        // The whole completion is stored as its JSON text under one key.
        prefs.edit().putString("PENDING_RESERVATION_ID", completionData.toString()).apply();
    }

    public static void clearPendingCompletion() {
        // Putting null removes the key in SharedPreferences, so getPendingCompletion then parses
        // its default "{}" and returns an empty object.
        prefs.edit().putString("PENDING_RESERVATION_ID", null).apply();
    }

    public static JsonObject getPendingCompletion()
    {
        // The cast holds as long as the stored text came from setPendingCompletion, which writes a
        // JsonObject.
        return (JsonObject) new JsonParser().parse(prefs.getString("PENDING_RESERVATION_ID", "{}"));
    }

    public static void updateUser(User user) {
        SavedData.user = user;
        // The checksum is refreshed from the new user's id before the user is saved and announced.
        storeIdChecksum(SavedData.user.getUserId());
        updateUser();
    }

    public static void updateUser() {
        // Writes the cached user to Storo and posts UserUpdated on the default EventBus, so
        // subscribers see each change.
        Storo.put("USER_obj", user).execute();
        EventBus.getDefault().post(new UserUpdated(user));
    }

    public static User getUser() {
        if (SavedData.user == null) {
            // Storo is tried first. Only if it has no user is the older JSON copy in preferences
            // read, cached and deleted; a parse error keeps that key and leaves user null.
            SavedData.user = Storo.get("USER_obj", User.class).execute();

            if (user == null && prefs.contains("USER_obj")) {
                try {
                    SavedData.user = new Gson().fromJson(prefs.getString("USER_obj", ""), User.class);
                    prefs.edit().remove("USER_obj").apply();
                } catch (Exception ignored) {

                }
            }
        }
        return SavedData.user;
    }

    private static void clearStoredUser() {
        Storo.delete("USER_obj");
        SavedData.user = null;
        // Reloading after the delete leaves user null unless a preferences copy still exists.
        getUser();
    }

    public static void clearUser() {
        setToken(null);
        // The checksum is replaced with one computed from an empty id, not removed.
        storeIdChecksum("");
        clearStoredUser();
    }

    public static String getToken() {
        // The in-memory token serves only as the default when preferences hold no token.
        return prefs.getString("calrira_jwt_token", token);
    }

    public static void setToken(String jwtToken) {
        prefs.edit().putString("calrira_jwt_token", jwtToken).apply();
        token = jwtToken;
    }

    public static void setShaker(String shaker) {
        prefs.edit().putString("shaker_url", shaker).apply();
    }

    public static String getShaker() {
        // Falls back to the literal "shaker" when nothing is stored.
        return prefs.getString("shaker_url", "shaker");
    }

    public static void setUDID(String udid) {
        prefs.edit().putString("udid_string", udid).apply();
        SavedData.udid = udid;
    }

    public static String getUDID() {
        if (udid == null) {
            // With no stored value this returns null, and the next call reads preferences again.
            udid = prefs.getString("udid_string", udid);
        }

        return udid;
    }

    public static void setLastInteractedVenue(PlaceInReservation venue) {
        Storo.put("last_interacted_venue", venue).execute();
        lastInteractedVenue = venue;
    }

    public static void setMinimumDateBeforeCompletion(long futureDate)
    {
        minimumDateBeforeCompletion = futureDate;
        prefs.edit().putLong("MINIMUM_DATE_BEFORE_COMPLETION", minimumDateBeforeCompletion).apply();
    }

    public static long getMinimumDateBeforeCompletion()
    {
        if (minimumDateBeforeCompletion == -1) {
            // As with getLastStateUpdate, a missing value yields the current time, cached but not
            // persisted.
            minimumDateBeforeCompletion = prefs.getLong("MINIMUM_DATE_BEFORE_COMPLETION", new Date().getTime());
        }

        return minimumDateBeforeCompletion;
    }

    public static PlaceInReservation getLastInteractedVenue() {
        if (lastInteractedVenue == null) {
            // Same lookup as getUser: Storo first, then a legacy JSON copy in preferences that is
            // removed after a successful parse.
            lastInteractedVenue = Storo.get("last_interacted_venue", PlaceInReservation.class).execute();

            if (lastInteractedVenue == null && prefs.contains("last_interacted_venue")) {
                try {
                    lastInteractedVenue = new Gson().fromJson(prefs.getString("last_interacted_venue", null), PlaceInReservation.class);
                    prefs.edit().remove("last_interacted_venue").apply();
                } catch (Exception ignored) {

                }
            }
        }

        return lastInteractedVenue;
    }

    public static void setLastLocation(Location location) {
        Storo.put("last_location", location).execute();
        lastLocation = location;
    }

    public static Location getLastLocation() {
        if (lastLocation == null) {
            // Same Storo-then-preferences lookup as getLastInteractedVenue.
            lastLocation = Storo.get("last_location", Location.class).execute();

            if (lastLocation == null && prefs.contains("last_location")) {
                try {
                    lastLocation = new Gson().fromJson(prefs.getString("last_location", null), Location.class);
                    prefs.edit().remove("last_location").apply();
                } catch (Exception ignored) {

                }
            }
        }

        return lastLocation;
    }

    public static void setLastSearchedLocation(LatLng location) {
        Storo.put("last_searched_location", location).execute();
        lastSearchedLocation = location;
    }

    public static LatLng getLastSearchedLocation() {
        if (lastSearchedLocation == null) {
            // Same Storo-then-preferences lookup as getLastInteractedVenue.
            lastSearchedLocation = Storo.get("last_searched_location", LatLng.class).execute();

            if (lastSearchedLocation == null && prefs.contains("last_searched_location")) {
                try {
                    lastSearchedLocation = new Gson().fromJson(prefs.getString("last_searched_location", null), LatLng.class);
                    prefs.edit().remove("last_searched_location").apply();
                } catch (Exception ignored) {

                }
            }
        }

        return lastSearchedLocation;
    }

    public static void setRateUs() {
        prefs.edit().putBoolean("rate_us", true).apply();
        rateUs = true;
    }

    public static boolean hasRateUs() {
        if (rateUs == null) {
            // False until setRateUs has run.
            rateUs = prefs.getBoolean("rate_us", false);
        }

        return rateUs;
    }

    public static void setRegistrationIdChanged(boolean changed) {
        registrationIdChanged = changed;
        prefs.edit().putBoolean("registration_changed", registrationIdChanged).apply();
    }

    public static boolean isRegistrationIdChanged() {
        if (registrationIdChanged == null) {
            // Defaults to true, so a fresh install reports the registration id as changed.
            registrationIdChanged = prefs.getBoolean("registration_changed", true);
        }

        return registrationIdChanged;
    }

    public static HashSet<String> getNotifications() {
        if (notifications == null) {
            // Loaded lazily and shared by getNotifications, clearNotification and
            // setNewNotification. A copy, since the set that preferences return must not be
            // changed.
            notifications = new HashSet<>(prefs.getStringSet("notification", new HashSet<>()));
        }

        return notifications;
    }

    public static void clearNotification(String id) {
        if (notifications == null) {
            // Loads the set the same way as getNotifications, so all three methods share one
            // instance.
            notifications = new HashSet<>(prefs.getStringSet("notification", new HashSet<>()));
        }

        if (notifications.contains(id)) {
            notifications.remove(id);
            // Written only when the id was present, so removing an unknown id touches nothing.
            prefs.edit().putStringSet("notification", notifications).apply();
        }
    }

    public static void setNewNotification(String id) {
        if (notifications == null) {
            notifications = new HashSet<>(prefs.getStringSet("notification", new HashSet<>()));
        }

        notifications.add(id);
        // Adding a duplicate id leaves the set as it is but still writes it.
        prefs.edit().putStringSet("notification", notifications).apply();
    }

    public static void setShowLikeButton(Boolean showLikeButton) {
        SavedData.showLikeButton = showLikeButton;
        prefs.edit().putBoolean("show_like_button", showLikeButton).apply();
    }

    public static Boolean getShowLikeButton() {
        if (showLikeButton == null) {
            showLikeButton = prefs.getBoolean("show_like_button", false);
        }

        return showLikeButton;
    }

    public static void showRatingWhenPossible() {
        // Only sets the flag; nothing here clears it.
        prefs.edit().putBoolean("showRatingWhenPossible", true).apply();
    }

    public static Boolean getShowRatingWhenPossible()
    {
        // Read from preferences on every call, with no cached copy.
        return prefs.getBoolean("showRatingWhenPossible", false);
    }
}
