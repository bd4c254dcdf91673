// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games;

/** Result codes the Games screens can return besides RESULT_OK / RESULT_CANCELED. */
public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_LICENSE_FAILED = 10003;
    public static final int RESULT_APP_MISCONFIGURED = 10004;
}
