// Stand-in for Crashlytics crash reporting (com.crashlytics.sdk.android:crashlytics), which is not
// served: a plain stand-in that sends nothing and writes what the app reports to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    private Crashlytics() {

    }

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier = " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email = " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name = " + name);
    }

    public static final class Core {

        private Core() {

        }

        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    }
}
