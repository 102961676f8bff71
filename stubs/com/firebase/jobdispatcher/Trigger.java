// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// when a job may run.
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    /**
     * The job may run from windowStart seconds after it is scheduled, once its constraints hold.
     * windowEnd is not enforced by this stand-in.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
