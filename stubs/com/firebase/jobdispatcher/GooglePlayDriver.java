// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// the driver only carries the context; FirebaseJobDispatcher does the scheduling itself on what
// Android offers (a connectivity broadcast and the main looper), no Google Play services needed.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
