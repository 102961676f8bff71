package com.calrira.android.eventbus;

/**
 * Sticky: a push notification arrived (nothing reads its message).
 */
public class NotificationEvent {

    public NotificationEvent(String message) {

    }
}
