package com.calrira.android.eventbus;

import android.os.Bundle;

/**
 * Sticky: a Facebook in-app notification card arrived with this payload.
 */
public class NotificationFbCardEvent {

    private final Bundle payload;

    public NotificationFbCardEvent(Bundle payload) {
        this.payload = payload;
    }

    public Bundle getPayload() {
        return payload;
    }
}
