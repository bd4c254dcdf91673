// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    /** Given to calls made while the client has no connected Games API. */
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
}
