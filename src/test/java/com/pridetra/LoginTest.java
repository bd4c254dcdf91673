/*
 * Tests that numbered messages sent with send drive login setup, the support screens, the chat
 * button and GL size, and push handling. Each test checks the effects afterwards by reading what
 * was logged under a tag with log, the script calls with scripts, or the static fields of
 * Cocos2dxGLSurfaceView. The push-token test creates MyFirebaseIdService itself and calls it
 * directly. The static fields keep their values across tests, so tests that use them reset them
 * first.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.RemoteMessage;
import com.pridetra.ext.MyFirebaseIdService;
import com.pridetra.ext.NativeHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Login SDK init, support, chat button and GL size, push messages. */
public class LoginTest extends AppTestBase {
    @Test
    public void loginInitSetsUpTheSdksAndSendsThePushToken() {
        // Message 9 carries a player id and a server id. With both set, the test expects Firebase
        // user properties, a login event, a Helpshift login, Facebook initialisation and a logger
        // on the app.
        send(9, "p1", "s1");
        String analytics = log("FirebaseAnalytics");
        assertTrue(analytics.contains("setUserProperty UserId=p1"));
        assertTrue(analytics.contains("setUserProperty ServerId=s1"));
        assertTrue(analytics.contains("logEvent login"));
        // The expected advertising id is read from the same AdvertisingIdClient call the app uses,
        // so the test does not pin a fixed value.
        assertTrue(analytics.contains("setUserProperty AdvertisingId=" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId()));
        // The token held by NativeHelper must reach the scripts wrapped in single quotes inside a
        // pushToken call.
        assertTrue(scripts().contains("ww3logic.role.pushToken('" + NativeHelper.getFirebaseToken() + "');"));
        assertTrue(log("Helpshift").contains("login {User ID=p1, Server ID=s1, System=android}"));
        assertTrue(log("FacebookSdk").contains("fullyInitialize"));
        assertNotNull(app.logger);
    }

    @Test
    public void loginInitWithAnEmptyIdRunsOnlyTheBase() {
        // With an empty player id, only the base setup runs: "initSDK" is logged, but there is no
        // login event and no Helpshift login, and the logger and session id stay null.
        send(9, "", "s1");
        assertTrue(log("debug").contains("initSDK"));
        assertFalse(log("FirebaseAnalytics").contains("logEvent login"));
        assertFalse(log("Helpshift").contains("login"));
        assertNull(app.logger);
        assertNull(app.theSessionId);
    }

    @Test
    public void supportShowsFaqsAndConversationWithTheMetadata() {
        // Message 104 stores one metadata key and value for later support screens. The key
        // "hs-tags" ends up as a tags list, and a value of "undefined" is dropped, as the Guild
        // check below shows.
        send(104, "hs-tags", "vip");
        send(104, "Level", "12");
        send(104, "Guild", "undefined");
        // Message 4 with an empty id shows the FAQ list, while an id such as faq7 shows that one
        // FAQ. Both screens carry the stored metadata.
        send(4, "");
        String shown = log("Helpshift");
        assertTrue(shown.contains("showFAQs {"));
        assertTrue(shown.contains("tags=[vip]"));
        assertTrue(shown.contains("Level=12"));
        assertFalse(shown.contains("Guild"));
        send(4, "faq7");
        assertTrue(log("Helpshift").contains("showSingleFAQ faq7 {customMetadata={"));
        // Message 6 takes no arguments and opens a conversation, which also carries the metadata.
        send(6);
        assertTrue(log("Helpshift").contains("showConversation {customMetadata={"));
    }

    @Test
    public void chatButtonRectAndGlSizeFollowTheMessages() {
        // theGLSize is static and survives other tests, so it is cleared here. Otherwise the
        // first-size-wins check below could see an older value.
        Cocos2dxGLSurfaceView.theGLSize = null;
        // The four fields are x, y, width and height, so the Rect is left 10, top 20, right
        // 10+30=40 and bottom 20+40=60.
        send(105, "10", "20", "30", "40");
        assertEquals(new Rect(10, 20, 40, 60), Cocos2dxGLSurfaceView.theCharBtnPos);
        send(106);
        assertNull(Cocos2dxGLSurfaceView.theCharBtnPos);
        send(107, "100", "200");
        // A second size message does not replace the first: after 100x200 and then 1x2, the size
        // stays 100x200.
        send(107, "1", "2");
        assertEquals(new Point(100, 200), Cocos2dxGLSurfaceView.theGLSize);
    }

    @Test
    public void chatButtonAndGlSizeIgnoreEmptyFields() {
        Cocos2dxGLSurfaceView.theCharBtnPos = null;
        Cocos2dxGLSurfaceView.theGLSize = null;
        // One empty field is enough for message 105 or message 107 to leave its static field
        // unset.
        send(105, "10", "", "30", "40");
        send(107, "", "5");
        assertNull(Cocos2dxGLSurfaceView.theCharBtnPos);
        assertNull(Cocos2dxGLSurfaceView.theGLSize);
    }

    @Test
    public void pushTokenIsKeptAndReachesTheScriptsOnceIdsExist() {
        MyFirebaseIdService service = Robolectric.buildService(MyFirebaseIdService.class).create().get();
        idle();
        // The clear drops whatever was logged while the service was created, so the checks below
        // see only what onNewToken logs.
        ShadowLog.clear();
        service.onNewToken("tok1");
        idle();
        assertEquals("tok1", NativeHelper.getFirebaseToken());
        assertTrue(log("FirebaseAnalytics").contains("setUserProperty Token=tok1"));
        assertTrue(log("Helpshift").contains("registerPushToken tok1"));
        // Before any login the token is kept, given to analytics and registered with Helpshift,
        // but not passed to the scripts.
        assertFalse(scripts().contains("tok1"));

        // Once a login has set the ids, the next token also reaches the scripts.
        send(9, "p1", "s1");
        service.onNewToken("tok2");
        idle();
        assertTrue(scripts().contains("ww3logic.role.pushToken('tok2');"));
    }

    @Test
    public void onlyHelpshiftPushesGoToHelpshift() {
        MyFirebaseIdService service = Robolectric.buildService(MyFirebaseIdService.class).create().get();
        // The message is built from a Bundle, and its "origin" value decides the routing. Only
        // "helpshift" goes to Helpshift, which then also requests the unread message count with
        // true.
        Bundle push = new Bundle();
        push.putString("origin", "other");
        service.onMessageReceived(new RemoteMessage(push));
        assertFalse(log("Helpshift").contains("handlePush"));
        push.putString("origin", "helpshift");
        service.onMessageReceived(new RemoteMessage(push));
        assertTrue(log("Helpshift").contains("handlePush {origin=helpshift}"));
        assertTrue(log("Helpshift").contains("requestUnreadMessageCount true"));
    }
}
