// Stand-in for Firebase Remote Config (not served; fronts a config server), for running the app here.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the defaults read from the app's XML resource. There is no config server, so a fetch
 * fails and the defaults stay in force.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.d(TAG, "settings: minimumFetchIntervalInSeconds=" + settings.minimumFetchIntervalInSeconds);
    }

    /** Reads {@code <entry><key>k</key><value>v</value></entry>} pairs from the XML resource. */
    public void setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    values.put(key, value);
                    key = null;
                    value = null;
                }
            }
            Log.d(TAG, "defaults set: " + values);
        } catch (Exception e) {
            Log.d(TAG, "defaults not read: " + e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        Log.d(TAG, "fetchAndActivate: no config server, defaults stay " + values);
        Task<Boolean> task = new Task<>();
        task.setException(new Exception("Remote Config fetch failed: no config server"));
        return task;
    }

    /**
     * Only "true", in any case, reads as true here; Remote Config also accepts values such as "1"
     * or "yes".
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }
}
