// Stand-in for the Facebook SDK (served only as an Android AAR; fronts the Facebook service), for running the app here.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs app activation and events with tag "AppEventsLogger". */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder s = new StringBuilder("logEvent " + name + " {");
        if (params != null) {
            for (String key : params.keySet()) {
                s.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, s.append(" }").toString());
    }
}
