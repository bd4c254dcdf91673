// Stand-in for Firebase Analytics (served only as an Android AAR; fronts a service), for running the app here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs each event and user property with tag "FirebaseAnalytics". */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static class Event {
        public static final String APP_OPEN = "app_open";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Events are only logged here; Firebase would queue and upload them.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder s = new StringBuilder("logEvent " + name + " {");
        if (params != null) {
            for (String key : params.keySet()) {
                s.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, s.append(" }").toString());
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }
}
