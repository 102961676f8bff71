/*
 * Wraps the Mixpanel push receiver, adding icon-name and color extras to each incoming intent on
 * Lollipop and newer before always passing it to the parent.
 */
package com.calrira.android.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mixpanel.android.mpmetrics.GCMReceiver;

public class CustomMixpanelGCMReceiver extends GCMReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("mp_icnm", "notification_logo_silhuette");
            intent.putExtra("mp_color", "#121e2b");
        }
        super.onReceive(context, intent);
    }
}
