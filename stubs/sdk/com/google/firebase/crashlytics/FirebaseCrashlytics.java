// Stand-in for Firebase Crashlytics: the served SDK cannot start without the maker's Firebase
// project, so reports go to the log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting that writes each report to the log.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    /** The one shared instance. */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs a caught exception with its stack trace. */
    public void recordException(Throwable throwable) {
        // Only logs, unlike Firebase, which keeps the report for upload.
        Log.e(TAG, "recordException", throwable);
    }

    /** Logs a key/value pair that describes the report. */
    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + " = " + value);
    }
}
