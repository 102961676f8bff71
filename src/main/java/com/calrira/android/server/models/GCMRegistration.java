package com.calrira.android.server.models;

/**
 * Request body that sends this device's push token to the server.
 */
public class GCMRegistration {
    private String registrationId;

    public GCMRegistration(String registrationId) {
        this.registrationId = registrationId;
    }
}
