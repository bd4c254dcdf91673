/*
 * Receives Firebase Cloud Messaging token and message callbacks. Each push token is sent to a
 * static field, an analytics user property, the game's JavaScript layer and Helpshift. The
 * constructor asks for the current token asynchronously, and onNewToken handles tokens issued
 * later; both run the same steps. Messages whose data has origin helpshift go to Helpshift before
 * the default handling.
 */
package com.pridetra.ext;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;
import com.pridetra.AppMainUI;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MyFirebaseIdService extends FirebaseMessagingService{

    public MyFirebaseIdService() {
        // Each construction starts an asynchronous token fetch, so the current token is passed on
        // even without a refresh event.
        onTokenRefresh();
    }

    public static void onTokenRefresh() {
        // Get updated token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed fetch is only logged, and no one receives a token.
            if (!task.isSuccessful()) {
                NativeHelper.log("getInstanceId failed: " + task.getException());
                return;
            }

            // Get new token
            final String theToken = task.getResult();

            // Stored even when no activity exists, so other code can read the latest token from
            // NativeHelper.
            NativeHelper.fbToken = theToken;

            AppMainUI anAppMain = AppMainUI.getInstance();
            if (anAppMain != null && anAppMain.mFirebaseAnalytics != null)
            {
                NativeHelper.log("setUserProperty: " + theToken);
                anAppMain.mFirebaseAnalytics.setUserProperty("Token", theToken);

                // JavaScript is told only once the activity has both a session ID and a server ID.
                // The token is placed inside a single-quoted string literal and evaluated on the
                // GL thread.
                if (anAppMain.theSessionId != null && anAppMain.theServerId != null)
                {
                    //Call Javascript
                    anAppMain.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("ww3logic.role.pushToken('" + theToken+ "');");
                        }
                    });
                }
            }

            // Helpshift gets the token whether or not the activity or analytics exist.
            Helpshift.registerPushToken(theToken);
        });
    }

    /**
     * Same steps as the fetch listener in onTokenRefresh, for tokens Firebase issues later.
     */
    @Override
    public void onNewToken(final String theToken) {
        NativeHelper.fbToken = theToken;

        AppMainUI anAppMain = AppMainUI.getInstance();
        if (anAppMain != null && anAppMain.mFirebaseAnalytics != null)
        {
            NativeHelper.log("setUserProperty: " + theToken);
            anAppMain.mFirebaseAnalytics.setUserProperty("Token", theToken);

            if (anAppMain.theSessionId != null && anAppMain.theServerId != null)
            {
                //Call Javascript
                anAppMain.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("ww3logic.role.pushToken('" + theToken+ "');");
                    }
                });
            }
        }

        Helpshift.registerPushToken(theToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        final String origin = data.get("origin");
        // Only data marked with origin helpshift goes to Helpshift, which also refreshes its
        // unread count. Every message still reaches the base implementation.
        if(origin != null && origin.equals("helpshift")) {
            Helpshift.handlePush(data);
            Helpshift.requestUnreadMessageCount(true);
        }
        super.onMessageReceived(remoteMessage);
    }
}
