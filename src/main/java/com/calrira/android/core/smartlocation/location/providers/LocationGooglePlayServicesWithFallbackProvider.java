/*
 * Delivers location readings to one OnLocationUpdatedListener from a source chosen in init: the
 * fused client when Play services report success, otherwise the platform LocationManager. Calls go
 * constructor, init, start, then stop; without init the fused client stays null and start takes
 * the platform path. start keeps the listener, params and single-update flag in fields that both
 * the fused callback and the platform listener read through onLocation. A failed settings check
 * falls back to the platform path unless the settings dialog is shown, whose answer must be passed
 * on to onActivityResult.
 */
package com.calrira.android.core.smartlocation.location.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.calrira.android.core.smartlocation.location.OnLocationUpdatedListener;
import com.calrira.android.core.smartlocation.location.config.LocationParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Location fixes from Google Play services' fused provider where Play services are available, and
 * from the platform LocationManager where they are not. With Play services, location settings that
 * are off are offered to the user under REQUEST_CHECK_SETTINGS; the answer comes back through
 * onActivityResult.
 */
public class LocationGooglePlayServicesWithFallbackProvider {

    /**
     * Request code given to startResolutionForResult; the hosting Activity receives it in its own
     * onActivityResult and must pass it on to this provider.
     */
    public static final int REQUEST_CHECK_SETTINGS = 20001;

    private Context context;
    private FusedLocationProviderClient fusedClient;
    /**
     * Set by init on the platform path, or lazily by startPlatform when the fused path falls back;
     * stop checks it for null because it may never be set.
     */
    private LocationManager locationManager;
    /**
     * Kept from start so onActivityResult can request updates with the same settings after the
     * dialog.
     */
    private LocationRequest request;
    private OnLocationUpdatedListener listener;
    private LocationParams params;
    private boolean singleUpdate;

    /**
     * Both callbacks go through onLocation; the fused one passes only the newest location of each
     * batch.
     */
    private final LocationCallback fusedCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            onLocation(result.getLastLocation());
        }
    };

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
        this.context = context;
    }

    public void init(Context context) {
        this.context = context;
        // Any result other than SUCCESS, such as missing or outdated Play services, selects the
        // platform manager.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        } else {
            fusedClient = null;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate) {
        this.listener = listener;
        this.params = params;
        this.singleUpdate = singleUpdate;
        if (fusedClient == null) {
            startPlatform();
            return;
        }
        // The fastest interval equals the interval, so BEST_EFFORT_FAST asks for a reading about
        // every 1000 ms with no minimum displacement.
        request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(params.getInterval())
                .setFastestInterval(params.getInterval())
                .setSmallestDisplacement(params.getDistance());
        if (singleUpdate) {
            request.setNumUpdates(1);
        }
        LocationServices.getSettingsClient(context)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(request).build())
                .addOnSuccessListener(response -> fusedClient.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper()))
                .addOnFailureListener(e -> {
                    // The resolution dialog can only be started from an Activity; with a
                    // non-Activity context, or a failure the user cannot resolve, the platform
                    // path is used instead.
                    if (e instanceof ResolvableApiException && context instanceof Activity) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException ex) {
                            startPlatform();
                        }
                    } else {
                        startPlatform();
                    }
                });
    }

    public void stop() {
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(fusedCallback);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    /**
     * Answer of the location settings dialog: the fused updates start once the user turned location
     * on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fused updates start only on a positive answer for this request code, and they reuse the
        // request that start has already built.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK && fusedClient != null) {
            fusedClient.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper());
        }
    }

    /**
     * The newest last known fix is delivered at once; a single update ends there. Otherwise every
     * enabled provider reports new fixes.
     */
    private void startPlatform() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        Location last = null;
        // Picks the newest last known location across the enabled providers, e.g. gps at time 100
        // and network at time 200 gives the network one.
        for (String provider : locationManager.getProviders(true)) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            onLocation(last);
            // For a single update a cached location is enough and no provider is registered; with
            // no cached location, the first live reading ends it instead.
            if (singleUpdate) {
                return;
            }
        }
        // Registered with every enabled provider, so readings may come from several of them; the
        // interval is in milliseconds and the distance in metres.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), platformListener, Looper.getMainLooper());
        }
    }

    private void onLocation(Location location) {
        // Stopping before delivery unregisters every source, so after a single update no later
        // reading from another provider reaches the listener.
        if (singleUpdate) {
            stop();
        }
        listener.onLocationUpdated(location);
    }
}
