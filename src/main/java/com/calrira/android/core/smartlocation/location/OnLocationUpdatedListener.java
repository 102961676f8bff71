package com.calrira.android.core.smartlocation.location;

import android.location.Location;

/**
 * Receives each location fix of a provider.
 */
public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
