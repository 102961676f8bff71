// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// the constraints a job can wait for.
package com.firebase.jobdispatcher;

public final class Constraint {

    /**
     * The job runs only while a network connection is available.
     */
    public static final int ON_ANY_NETWORK = 1;

    private Constraint() {

    }
}
