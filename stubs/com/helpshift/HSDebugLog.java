// Stand-in for the Helpshift SDK (support service; the served 4.x API does not match), for running the app here.
package com.helpshift;

import android.util.Log;

public class HSDebugLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
