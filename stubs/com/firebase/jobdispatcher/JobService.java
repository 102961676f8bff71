// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// the service a job runs. FirebaseJobDispatcher creates an instance, binds it to the app's
// context and calls onStartJob on the main thread.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Returns true while work goes on after returning, until the service calls jobFinished;
     * false when the job is done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Ends a job that went on after onStartJob: the service is destroyed. This stand-in does not
     * reschedule.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        onDestroy();
    }

    /**
     * Never called by this stand-in: a job is not stopped once started.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void start(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) {
            onDestroy();
        }
    }
}
