// Stand-in for Google Play services (served only as an Android AAR; needs the Play services app), for running the app here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * connect() succeeds when the Play services app is installed (onConnected), else it fails with
 * SERVICE_MISSING (onConnectionFailed); either answer comes on the main thread.
 */
public final class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failed = new ArrayList<>();
    private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
    private final List<Scope> scopes = new ArrayList<>();
    private boolean connected;
    private boolean signedIn;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** Does nothing while already connected. */
    public void connect(int signInMode) {
        if (connected) {
            return;
        }
        Log.d("GoogleApiClient", "connect mode=" + signInMode + " apis=" + apis + " scopes=" + scopes);
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == ConnectionResult.SUCCESS) {
                connected = true;
                callbacks.forEach(c -> c.onConnected(null));
            } else {
                failed.forEach(l -> l.onConnectionFailed(new ConnectionResult(code)));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** As in SIGN_IN_MODE_OPTIONAL: an API other than sign-in itself is connected only while an account is signed in. */
    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.containsKey(api) && (signedIn || api == Auth.GOOGLE_SIGN_IN_API);
    }

    /** Set by Auth.GoogleSignInApi when its sign-in screen returns an account, cleared by its signOut. */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void disconnect() {
        Log.d("GoogleApiClient", "disconnect");
        connected = false;
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            client.callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            client.failed.add(l);
            return this;
        }

        public Builder addApi(Api<?> api) {
            return addApi(api, null);
        }

        public <O> Builder addApi(Api<O> api, O options) {
            client.apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            client.scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
