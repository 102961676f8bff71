/*
 * Runs once as the process starts, before any screen. It loads three fonts from the assets into
 * static fields, starts the local stores and the API client, makes sure a device id is stored,
 * then starts the third-party SDKs. Screens read the fonts through the static getters and share
 * the last location through this instance.
 */
package com.calrira.android.activities;

import android.app.Application;
import android.graphics.Typeface;
import android.location.Location;
import android.provider.Settings;

import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.SavedData;
import com.calrira.android.core.Utils;
import com.calrira.android.server.API;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.rollbar.android.Rollbar;

import io.branch.referral.Branch;
import st.lowlevel.storo.Storo;

/**
 * Starts the app's stores and outside services, holds the app fonts and the last known location.
 */
public class CalriraApplication extends Application {

    /**
     * Set only in onCreate, so the getters return null if read before the application is created.
     */
    private static Typeface motlowTypeface;
    private static Typeface myriadTypeface;
    private static Typeface garageGothicTypeface;

    /**
     * The latest location fix, null until the first one arrives.
     */
    public Location currentLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        motlowTypeface = Typeface.createFromAsset(getAssets(), "fonts/Motlow.ttf");
        myriadTypeface = Typeface.createFromAsset(getAssets(), "fonts/Myriad.ttf");
        garageGothicTypeface = Typeface.createFromAsset(getAssets(), "fonts/GarageGothic.ttf");

        // The stores come first because getUDID below and every later setLastLocation call go
        // through SavedData.
        SavedData.initialise(this);
        Storo.initialise(this);
        API.init(this);
        // The Android id is stored only when no id is saved yet, so later launches keep the first
        // value.
        if (SavedData.getUDID() == null) {
            SavedData.setUDID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        FirebaseApp.initializeApp(this);
        Branch.getAutoInstance(this);
        OneSignal.startInit(this).init();
        Rollbar.init(this, getString(R.string.rollbar_access_token), "production");
        // Last, because it uses Firebase and Facebook.
        Analytics.initialize(this);
    }

    public static Typeface getMotlowTypeface() {
        return motlowTypeface;
    }

    public static Typeface getMyriadTypeface() {
        return myriadTypeface;
    }

    public static Typeface getGarageGothicTypeFace() {
        return garageGothicTypeface;
    }

    /**
     * Keeps the fix in memory for the running process and also saves it through SavedData.
     */
    public void setLastLocation(Location location) {
        currentLocation = location;
        SavedData.setLastLocation(location);
    }

    public boolean isOffline() {
        return !Utils.isNetworkAvailable(this);
    }
}
