package com.calrira.android.eventbus;

import com.calrira.android.models.NotificationDeepLinkData;

/**
 * Sticky: the app was opened from a push notification carrying this deep link.
 */
public class NotificationDeepLinkEvent {

    private final NotificationDeepLinkData notificationDeepLinkData;

    public NotificationDeepLinkEvent(NotificationDeepLinkData notificationDeepLinkData) {
        this.notificationDeepLinkData = notificationDeepLinkData;
    }

    public NotificationDeepLinkData getNotificationDeepLinkData() {
        return notificationDeepLinkData;
    }
}
