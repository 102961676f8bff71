// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// a small working replacement. Scheduled jobs are kept in memory by tag; a job runs once, on the
// main thread, when its window has opened and, if it needs a network, when ConnectivityManager
// reports one (checked when the window opens and on every CONNECTIVITY_ACTION broadcast).
// cancel(tag) drops a job so it never runs.
package com.firebase.jobdispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {

    private static final String TAG = "FirebaseJobDispatcher";
    private static final Map<String, Job> jobs = new HashMap<>();
    /**
     * The app the jobs belong to, which listens for connectivity. Another one (a new process)
     * starts with no jobs.
     */
    private static Context app;

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
        if (app != context) {
            app = context;
            jobs.clear();
            listenForNetwork(context);
        }
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * A job whose tag is already scheduled replaces it only with setReplaceCurrent(true);
     * otherwise the earlier job stays.
     */
    public void mustSchedule(final Job job) {
        if (jobs.containsKey(job.tag) && !job.replaceCurrent) {
            return;
        }
        long delay = job.trigger.windowStart * 1000L;
        job.opensAt = SystemClock.elapsedRealtime() + delay;
        jobs.put(job.tag, job);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runIfReady(context, job);
            }
        }, delay);
    }

    public void cancel(String tag) {
        jobs.remove(tag);
    }

    private static void runIfReady(Context context, Job job) {
        // Skipped when cancelled, replaced or already run, before its window, or without a network.
        if (jobs.get(job.tag) != job || SystemClock.elapsedRealtime() < job.opensAt
                || (job.needsNetwork() && !isNetworkAvailable(context))) {
            return;
        }
        jobs.remove(job.tag);
        try {
            job.service.newInstance().start(context, job);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "cannot create " + job.service, e);
        }
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static void listenForNetwork(final Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                for (Job job : new ArrayList<>(jobs.values())) {
                    runIfReady(context, job);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
