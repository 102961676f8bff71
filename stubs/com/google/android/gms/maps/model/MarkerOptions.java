// Stand-in for Google Maps (com.google.android.gms.maps), whose MapView needs Google Play services,
// which this host lacks: a plain in-memory map with no tiles. What a new marker starts with (GoogleMap.addMarker).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    /**
     * This map shows no info window text, so the title is not kept.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
