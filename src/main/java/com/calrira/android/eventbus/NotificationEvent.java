package com.calrira.android.eventbus;

/**
 * Sticky: a push notification with this message arrived.
 */
public class NotificationEvent {

    private final String message;

    public NotificationEvent(String message) {
        this.message = message;
    }
}
