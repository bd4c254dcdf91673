// Stand-in for the AppsFlyer SDK (served only as an Android AAR; fronts an attribution service), for running the app here.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Logs with tag "AppsFlyer" what would go to the attribution server. The conversion listener is
 * never called (no attribution server).
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private boolean waitForCustomerUserId;
    private boolean launchHeld;
    private DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean on) {
        Log.d(TAG, "setDebugLog " + on);
    }

    /**
     * Only logged; unlike the AppsFlyer SDK, session counting is not throttled here.
     */
    public void setMinTimeBetweenSessions(int seconds) {
        Log.d(TAG, "setMinTimeBetweenSessions " + seconds);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        Log.d(TAG, "setAppInviteOneLink " + oneLinkId);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init devKey=" + devKey);
    }

    /** Logs the launch (or holds it for a customer user id) and resolves the activity's link. */
    public void start(Context context) {
        if (waitForCustomerUserId && AppsFlyerProperties.getInstance().getString("AppUserId") == null) {
            launchHeld = true;
            Log.d(TAG, "launch held until a customer user id is set");
        } else {
            Log.d(TAG, "launch sent");
        }
        // Only the activity's own intent data is read; unlike the SDK, no server resolves OneLink
        // or deferred links, so a non-Activity context always gives NOT_FOUND.
        Uri uri = context instanceof Activity activity ? activity.getIntent().getData() : null;
        DeepLinkResult result;
        if (uri == null) {
            result = new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null);
        } else if (!uri.isHierarchical()) {
            result = new DeepLinkResult(DeepLinkResult.Status.ERROR, null, DeepLinkResult.Error.UNEXPECTED);
        } else {
            Map<String, String> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            result = new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(new JSONObject(params)), null);
        }
        Log.d(TAG, "deep link " + uri + ": " + result.getStatus());
        if (deepLinkListener != null) {
            DeepLinkListener listener = deepLinkListener;
            new Handler(Looper.getMainLooper()).post(() -> listener.onDeepLinking(result));
        }
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        AppsFlyerProperties.getInstance().set("AppUserId", customerUserId);
        Log.d(TAG, (launchHeld ? "held launch sent" : "session logged") + " for customer user id " + customerUserId);
        launchHeld = false;
    }

    /** The id of this install, kept in the app's preferences "appsflyer". */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent " + name + " " + values);
        if (listener != null) {
            // Every event reports success without being sent; the SDK calls onError when its
            // request fails.
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }
}
