/*
 * Intercepts incoming OneSignal notifications. When the payload's extra data has an action of
 * latest_news, it records that action as a new notification in SavedData.
 */
package com.calrira.android.core;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Read properties from result.
        OSNotificationPayload payload = receivedResult.payload;
        if(payload != null &&
                payload.additionalData != null &&
                payload.additionalData.has("action"))
        {
            try{
                // SavedData needs its preferences before setNewNotification writes to them.
                SavedData.initialise(getApplicationContext());
                String action = payload.additionalData.getString("action");
                switch (action)
                {

                    case "latest_news":
                        SavedData.setNewNotification(action);
                        break;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        // False lets OneSignal go on to show the notification as usual.
        return false;
    }
}
