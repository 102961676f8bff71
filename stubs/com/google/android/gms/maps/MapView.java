// Stand-in for Google Maps (com.google.android.gms.maps), whose MapView needs Google Play services,
// which this host lacks: a plain in-memory map with no tiles. A plain FrameLayout that hands its one GoogleMap to
// getMapAsync callbacks on the main thread; the lifecycle calls have nothing to start or stop
// but onDestroy, which drops the map's pending callbacks.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        map.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onLowMemory() {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }
}
