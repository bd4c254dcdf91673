// Stand-in for Google Play services auth (served only as an Android AAR; needs the Play services app), for running the app here.
package com.google.android.gms.auth.api.signin;

/** What the sign-in asks for: the email and/or an id token for a server client id. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean email;
    private final String idTokenClientId;

    private GoogleSignInOptions(boolean email, String idTokenClientId) {
        this.email = email;
        this.idTokenClientId = idTokenClientId;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{games, email=" + email + ", idTokenClientId=" + idTokenClientId + "}";
    }

    public static final class Builder {
        private boolean email;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions base) {
            email = base.email;
            idTokenClientId = base.idTokenClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, idTokenClientId);
        }
    }
}
