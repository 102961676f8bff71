// Stand-in for Google Maps (com.google.android.gms.maps), whose MapView needs Google Play services,
// which this host lacks: a plain in-memory map with no tiles. A camera move (CameraUpdateFactory): a new target and,
// when given, a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, zoom != null ? zoom : current.zoom);
    }
}
