// Stand-in for the Helpshift SDK (support service; the served 4.x API does not match), for running the app here.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

/** Logs with tag "Helpshift" what each call is given; the screens refuse before install. */
public class Helpshift {
    private static final String TAG = "Helpshift";
    private static boolean installed;

    public static void install(Application application, String appId, String domain, Map<String, Object> config) {
        installed = true;
        Log.d(TAG, "install " + application.getPackageName() + " appId=" + appId + " domain=" + domain + " config=" + text(config));
    }

    public static void setLanguage(String language) {
        Log.d(TAG, "setLanguage " + language);
    }

    public static void login(Map<String, String> identifiers) {
        Log.d(TAG, "login " + text(identifiers));
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show("showFAQs " + text(config));
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config) {
        show("showSingleFAQ " + faqId + " " + text(config));
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("showConversation " + text(config));
    }

    public static void registerPushToken(String token) {
        Log.d(TAG, "registerPushToken " + token);
    }

    public static void handlePush(Map<String, String> data) {
        Log.d(TAG, "handlePush " + text(data));
    }

    /**
     * Only logs, so no count ever arrives, whereas the Helpshift SDK reports the count to its
     * events listener.
     */
    public static void requestUnreadMessageCount(boolean fromServer) {
        Log.d(TAG, "requestUnreadMessageCount " + fromServer);
    }

    /**
     * No screen ever opens, even after install; the Helpshift SDK starts its own support activity
     * from the one given.
     */
    private static void show(String what) {
        Log.d(TAG, installed ? what : "not installed, refused: " + what);
    }

    private static String text(Map<String, ?> map) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object v = e.getValue();
            s.append(s.length() > 1 ? ", " : "").append(e.getKey()).append('=')
                    .append(v instanceof String[] a ? Arrays.toString(a) : v);
        }
        return s.append('}').toString();
    }
}
