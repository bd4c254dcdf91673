// Stand-in for the Facebook SDK (served only as an Android AAR; fronts the Facebook service), for running the app here.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Hands the login screen's result to the callback registered with LoginManager. */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Claims LoginManager.REQUEST_CODE; false for any other request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == LoginManager.REQUEST_CODE && LoginManager.getInstance().onActivityResult(this, resultCode, data);
    }
}
