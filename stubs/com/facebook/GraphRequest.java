// Stand-in for the Facebook SDK (served only as an Android AAR; fronts the Facebook service), for running the app here.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** No Graph server here: the request is logged with tag "GraphRequest" and answers an error. */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public void executeAsync() {
        Log.d("GraphRequest", method + " " + path + " params=" + parameters
                + " user=" + (accessToken == null ? null : accessToken.getUserId()));
        if (callback != null) {
            GraphResponse response = new GraphResponse(new FacebookException("No Graph server for " + path));
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }
}
