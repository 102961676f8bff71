package com.calrira.android.eventbus;

/**
 * The user granted the location permissions.
 */
public class LocationPermissionsGranted {
}
