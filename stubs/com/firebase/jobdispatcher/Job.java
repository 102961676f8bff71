// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// a job to run once, built with Job.Builder (FirebaseJobDispatcher.newJobBuilder()).
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Holds one job's settings, copied from Job.Builder, which FirebaseJobDispatcher schedules by tag
 * and runs once its window opens and any network constraint holds.
 */
public final class Job implements JobParameters {

    final Class<? extends JobService> service;
    final String tag;
    final Trigger trigger;
    final boolean replaceCurrent;
    final int[] constraints;
    private final Bundle extras;
    /**
     * When the window opens (SystemClock.elapsedRealtime), set by FirebaseJobDispatcher.
     */
    long opensAt;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    boolean needsNetwork() {
        for (int constraint : constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recurring jobs, lifetimes and retry strategies are taken but not acted on: this stand-in
     * runs each job once, in memory.
     */
    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private int[] constraints = new int[0];
        private Bundle extras = new Bundle();

        Builder() {

        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Builds without any check, so a missing service or tag passes here, unlike the library,
         * whose build validates the job and throws.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
