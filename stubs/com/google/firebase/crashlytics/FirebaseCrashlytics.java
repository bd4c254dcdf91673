// Stand-in for Firebase Crashlytics (served only as an Android AAR; fronts a service), for running the app here.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only logcat; nothing reaches crash reports.
     */
    public void log(String message) {
        Log.d("FirebaseCrashlytics", message);
    }
}
