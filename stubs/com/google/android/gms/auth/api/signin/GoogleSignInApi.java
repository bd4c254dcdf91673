// Stand-in for Google Play services auth (served only as an Android AAR; needs the Play services app), for running the app here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in screen is the activity for action "com.google.android.gms.auth.GOOGLE_SIGN_IN" in
 * the Play services package. It returns the account in its data intent's String extras
 * "displayName", "email" and "idToken". With none of them (or no data) the result fails with the
 * int extra "statusCode" (default 12501, sign-in cancelled) and the String extra "statusMessage".
 * A returned account signs in the client that asked for the screen.
 */
public final class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private GoogleApiClient signingIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        Log.d("GoogleSignIn", "getSignInIntent");
        signingIn = client;
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Intent d = data == null ? new Intent() : data;
        String name = d.getStringExtra("displayName");
        String email = d.getStringExtra("email");
        String idToken = d.getStringExtra("idToken");
        if (name == null && email == null && idToken == null) {
            Status status = new Status(d.getIntExtra("statusCode", 12501), d.getStringExtra("statusMessage"));
            return new GoogleSignInResult(null, status);
        }
        if (signingIn != null) {
            signingIn.setSignedIn(true);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(name, email, idToken), new Status(0, null));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        Log.d("GoogleSignIn", "signOut");
        client.setSignedIn(false);
        return new PendingResult<>(new Status(0, null));
    }
}
