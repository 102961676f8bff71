package com.calrira.android.core.smartlocation.location.config;

/**
 * How often and after which displacement a provider reports a new fix.
 */
public class LocationParams {

    /**
     * A fix as soon as one is available, at balanced power and accuracy.
     */
    public static final LocationParams BEST_EFFORT_FAST = new LocationParams(1000, 0);

    private final long interval;
    private final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }
}
