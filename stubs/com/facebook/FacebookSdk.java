// Stand-in for the Facebook SDK (served only as an Android AAR; fronts the Facebook service), for running the app here.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static String applicationId;

    public static void setAutoInitEnabled(boolean enabled) {
        Log.d(TAG, "setAutoInitEnabled " + enabled);
    }

    public static void fullyInitialize() {
        Log.d(TAG, "fullyInitialize");
    }

    public static String getApplicationId() {
        // Null until setApplicationId; unlike the SDK, the manifest's application id is never
        // read.
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** Base64 of the SHA-1 of the app's first signing signature, or null when it has none. */
    public static String getApplicationSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return Base64.encodeToString(sha1, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
