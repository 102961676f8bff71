// Stand-in for Google Maps (com.google.android.gms.maps), whose MapView needs Google Play services,
// which this host lacks: a plain in-memory map with no tiles. Where the my-location layer gets positions from;
// GoogleMap activates it while that layer is enabled.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
