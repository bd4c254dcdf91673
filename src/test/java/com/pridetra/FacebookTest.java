/*
 * Drives Facebook sign-in through the bridge and answers the login screen with shadow activity
 * results. Message 15 signs in, 13 signs out, and 14 signs out and then signs in again; the tests
 * send message 9 first.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pridetra.ext.FacebookSdkImpl;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in, sign-out and again, its statics, like us. */
public class FacebookTest extends AppTestBase {
    /**
     * Login opens a screen for result with request code 64206 and the com.facebook.LOGIN action,
     * and the assertions fail if it does not.
     */
    private Intent loginScreen() {
        Intent screen = startedForResult(64206);
        assertEquals("com.facebook.LOGIN", screen.getAction());
        return screen;
    }

    private void logIn() {
        send(9, "p1", "s1");
        send(15);
        // A successful sign-in returns the user id and the token as extras.
        Intent result = new Intent().putExtra("user_id", "u1").putExtra("access_token", "t1");
        shadowOf(app).receiveResult(loginScreen(), Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void loginGivesTheTokenToTheScriptsAndLogoutDropsIt() {
        logIn();
        assertTrue(scripts().contains("JoyE.SDKManager.Facebook.LoginResult(\"u1\", \"t1\");"));
        assertEquals("t1", FacebookSdkImpl.getAccessToken());
        assertEquals("u1", FacebookSdkImpl.getUserID());
        assertEquals(1, FacebookSdkImpl.isSignedIn());
        // With a signed-in user, the like check asks the graph API for that user's likes.
        app.theFacebook.checkLike();
        idle();
        assertTrue(log("GraphRequest").contains("/u1/likes"));
        send(13);
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        assertEquals("", FacebookSdkImpl.getAccessToken());
        assertEquals("", FacebookSdkImpl.getUserID());
    }

    @Test
    public void cancelAndErrorShowAToastAndAgainLogsInAfterSigningOut() {
        send(9, "p1", "s1");
        send(15);
        // A cancel shows a CANCELED toast, and an OK result without a token shows an error toast.
        shadowOf(app).receiveResult(loginScreen(), Activity.RESULT_CANCELED, null);
        assertEquals("CANCELED", ShadowToast.getTextOfLatestToast());
        send(15);
        shadowOf(app).receiveResult(loginScreen(), Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no access token"));

        logIn();
        send(14);
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        // Running the main looper for 500 ms lets the delayed sign-in open the login screen again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        loginScreen();
    }

    @Test
    public void likeUsOpensTheFacebookAppOrTheWebPage() {
        send(9, "p1", "s1");
        send(13);
        app.theFacebook.checkLike();
        idle();
        // After signing out, the like check makes no graph request.
        assertFalse(log("GraphRequest").contains("likes"));

        // Like us opens the web page, or, once the Facebook app is installed, the same page
        // through its facewebmodal link.
        app.theFacebook.doLikeUs();
        assertEquals("https://www.facebook.com/examplegamepage", shadowOf(app).getNextStartedActivity().getDataString());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(fb);
        app.theFacebook.doLikeUs();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplegamepage",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
