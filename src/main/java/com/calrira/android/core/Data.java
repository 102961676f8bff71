package com.calrira.android.core;

/**
 * This contains static data that could be used across the app
 */
public class Data {

    /**
     * A compile-time constant, so code guarded by it is compiled out while it is false.
     */
    public static final boolean DEBUG = false;
    /**
     * Shared log tag.
     */
    public static final String TAG = "CalriraActivity";

    // bounds to be considered before updating the location on places map
    public static final int UPDATES_PER_METER = 500;

    // bounds to be considered before updating the location on places map in milliseconds
    public static final int UPDATES_IN_MILLIS = 1000;
    // max 5 images included in the slide show
    public static final int MAXIMUM_SLIDESHOW_IMAGES = 5;

}
