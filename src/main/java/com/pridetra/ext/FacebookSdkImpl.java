/*
 * Wraps the Facebook SDK for the game. initSdk must run first: it initialises the SDK, registers
 * the login callback on a CallbackManager and stores the AppMainUI that the other instance methods
 * use. signIn starts a read-permission login, and the result comes back through
 * handleActivityResult to that CallbackManager. A successful login is passed to the JavaScript
 * layer as a call to JoyE.SDKManager.Facebook.LoginResult on the GL thread. The static getters
 * read the SDK's current access token and treat a missing or expired token as signed out.
 */
package com.pridetra.ext;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.pridetra.AppMainUI;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FacebookSdkImpl {
    private static final String TAG = "debug";

    /**
     * Created in initSdk; until then handleActivityResult returns false and login results are not
     * delivered.
     */
    private CallbackManager mHelper = null;

    /**
     * Set by initSdk; the app id fallback and doLikeUs read it, so both need initSdk to have run
     * first.
     */
    private AppMainUI theAppMainUI = null;

    public void initSdk(AppMainUI ui) {
        this.theAppMainUI = ui;

        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        // Fall back to the app id from the string resources when the SDK has none.
        String facebook_app_id = FacebookSdk.getApplicationId();
        if (TextUtils.isEmpty(facebook_app_id)) {
            // getString returns an empty string when the resource is missing, so the isEmpty test
            // below covers that case too.
            facebook_app_id = this.theAppMainUI.getString("facebook_app_id");
            if (!TextUtils.isEmpty(facebook_app_id)) {
                FacebookSdk.setApplicationId(facebook_app_id);
            }
        }

        NativeHelper.log("signatures : " + FacebookSdk.getApplicationSignature(this.theAppMainUI.getApplicationContext()));

        // This must be the same manager that handleActivityResult forwards to, or the callback
        // below never receives the login outcome.
        this.mHelper = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mHelper, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // A missing or expired token is treated as a failed login: nothing is sent to the
                // script side, and only a log line is written.
                if (accessToken != null && !accessToken.isExpired()) {
                    final String token = accessToken.getToken();
                    final String userId = accessToken.getUserId();
                    NativeHelper.log("in LoginResult, accessToken received");
                    // The script call is posted to the GL thread, where Cocos2d-x runs its
                    // JavaScript engine.
                    AppMainUI.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Produces a call such as
                                // JoyE.SDKManager.Facebook.LoginResult("123", "abc"); with the
                                // user id and the token as string literals.
                                String js = "JoyE.SDKManager.Facebook.LoginResult(\"" + userId + "\", \"" + token + "\");";
                                Cocos2dxJavascriptJavaBridge.evalString(js);
                            } catch (Exception e) {
                                NativeHelper.log(e);
                            }
                        }
                    });
                } else {
                    NativeHelper.log("in LoginResult, accessToken.isExpired");
                }
            }

            @Override
            public void onCancel() {
                NativeHelper.log("FB.Login.onCancel");
                // The cancel message comes from the shared Play Games error table.
                String sTips = GooglePlayGameServices.getErrorMessage(ConnectionResult.CANCELED);
                Toast.makeText(AppMainUI.getInstance(), sTips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                NativeHelper.log("FB.Login.onError");
                // A null exception shows no toast; otherwise the SDK's message is shown unchanged.
                if (e != null) {
                    String sTips = e.getMessage();
                    Toast.makeText(AppMainUI.getInstance(), sTips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns an empty string, never null, when there is no current token or it has expired;
     * getUserID follows the same rule, and checkLike relies on it to stop early.
     */
    public static String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            return "";
        } else {
            return accessToken.getToken();
        }
    }

    public static String getUserID() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            return "";
        } else {
            return accessToken.getUserId();
        }
    }

    /**
     * Reports 1 or 0 rather than a boolean and uses the same expiry test as the getters.
     */
    public static int isSignedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            return 0;
        } else {
            return 1;
        }
    }

    public void signIn() {
        AppMainUI activity = AppMainUI.getInstance();
        // Asks for public_profile and email; the outcome arrives later through
        // handleActivityResult and the callback registered in initSdk.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Passes on the callback manager's answer on whether it handled the request, so a false result
     * lets the caller try other handlers.
     */
    public boolean handleActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d(TAG, "ActivityResult.requestCode=" + requestCode);
        Log.d(TAG, "ActivityResult.resultCode=" + responseCode);
        if (mHelper != null) {
            return mHelper.onActivityResult(requestCode, responseCode, intent);
        } else {
            return false;
        }
    }

    public void doLikeUs() {
        try {
            // getPackageInfo throws when the Facebook app is not installed, which sends control to
            // the catch branch and opens the web page instead.
            final PackageInfo fbInfo = this.theAppMainUI.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            String uri = "fb://page/000000000000000";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Newer Facebook app versions open the page through the web modal
            if (fbInfo.versionCode >= 3002850) {
                uri = "https://www.facebook.com/examplegamepage";
                uri = "fb://facewebmodal/f?href=" + uri;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            // Any exception from starting this activity also falls through to the browser fallback
            // below.
            this.theAppMainUI.startActivity(intent);
        } catch (Exception e) {
            String uri = "https://www.facebook.com/examplegamepage";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            this.theAppMainUI.startActivity(intent);
        }
    }

    /**
     * Does nothing without a signed-in user id, since getUserID then returns an empty string;
     * otherwise it sends an asynchronous GET for the user's likes with the current token.
     */
    public void checkLike() {
        String userID = getUserID();
        if (TextUtils.isEmpty(userID)) {
            return;
        }
        Log.d(TAG, userID);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + userID + "/likes", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
            }
        });
        request.executeAsync();
    }
}
