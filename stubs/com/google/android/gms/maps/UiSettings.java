// Stand-in for Google Maps (com.google.android.gms.maps), whose MapView needs Google Play services,
// which this host lacks: a plain in-memory map with no tiles. The map's own controls; this stand-in draws none,
// so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {

    }

    public void setZoomControlsEnabled(boolean enabled) {

    }

    public void setCompassEnabled(boolean enabled) {

    }

    public void setMapToolbarEnabled(boolean enabled) {

    }

    public void setMyLocationButtonEnabled(boolean enabled) {

    }
}
