// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// how long a scheduled job is kept.
package com.firebase.jobdispatcher;

public final class Lifetime {

    /**
     * Kept until it has run or is cancelled. This stand-in keeps jobs in memory, so they do not
     * outlive the app's process.
     */
    public static final int FOREVER = 2;

    private Lifetime() {

    }
}
