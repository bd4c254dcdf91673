/*
 * Sends analytics events and log commands through the bridge and reads the last line logged under
 * each SDK's tag. Message 9 with p1 and s1 is sent first where an event needs a logged-in player,
 * since before it some events skip Firebase.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridetra.ext.NativeHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Analytics events and the log commands. */
public class EventsTest extends AppTestBase {
    /**
     * Gives the text after the last newline, which is the event just sent; an empty log gives an
     * empty string.
     */
    private static String lastLine(String tag) {
        String log = log(tag);
        return log.substring(log.lastIndexOf('\n') + 1);
    }

    @Test
    public void eventsGoOutUnderTheirMappedNames() {
        send(9, "p1", "s1");
        send(100, "levelup", "5");
        // The regex accepts the two parameters in either order, since the logged order may vary.
        assertTrue(lastLine("FirebaseAnalytics").matches("logEvent levelup \\{ (message=5 level=5|level=5 message=5) }"));
        // Message 8002 maps game event names: LevelCompletes becomes the Facebook level-achieved
        // event with its level, and it also goes to AppsFlyer and Firebase under its own name.
        send(8002, "LevelCompletes", "7", "p1");
        assertEquals("logEvent fb_mobile_level_achieved { fb_level=7 }", lastLine("AppEventsLogger"));
        assertTrue(log("AppsFlyer").contains("logEvent LevelCompletes"));
        assertTrue(lastLine("FirebaseAnalytics").startsWith("logEvent LevelCompletes {"));
        // JSON events take their name from eventName and use the other keys as parameters;
        // 20191129 goes to Firebase and 20231020 goes to AppsFlyer.
        send(20191129, "{\"eventName\":\"shop_open\",\"n\":1}");
        assertEquals("logEvent shop_open { n=1 }", lastLine("FirebaseAnalytics"));
        send(20231020, "{\"eventName\":\"af_shop\",\"v\":2}");
        assertEquals("logEvent af_shop {v=2}", lastLine("AppsFlyer"));
    }

    @Test
    public void gameEventsMapToFacebookNamesAndFirstPaymentSkipsFirebase() {
        // Before message 9, a game event does not reach Firebase.
        send(8002, "LevelCompletes", "7", "p1");
        assertFalse(log("FirebaseAnalytics").contains("LevelCompletes"));
        send(9, "p1", "s1");
        send(8002, "FinishTutorial", "1", "p1");
        String fb = lastLine("AppEventsLogger");
        assertTrue(fb.startsWith("logEvent fb_mobile_tutorial_completion {"));
        assertTrue(fb.contains("fb_success=1") && fb.contains("fb_content_id=p1"));
        // First_Payment keeps its own name on Facebook and AppsFlyer but does not reach Firebase.
        send(8002, "First_Payment", "3", "p1");
        assertEquals("logEvent First_Payment { fb_level=3 }", lastLine("AppEventsLogger"));
        assertTrue(log("AppsFlyer").contains("logEvent First_Payment"));
        assertFalse(log("FirebaseAnalytics").contains("First_Payment"));
        ShadowLog.clear();
        // Opens has no Facebook mapping, so it reaches only Firebase.
        send(8002, "Opens", "1", "p1");
        assertEquals("", log("AppEventsLogger"));
        assertTrue(log("FirebaseAnalytics").contains("logEvent Opens"));
    }

    @Test
    public void appsFlyerEventsFollowTheSwitchMessages() {
        // 8001 switches AppsFlyer events on, and 8000 switches the other flag off.
        app.isAppsFlyerEnable = false;
        send(20231020, "{\"eventName\":\"af_shop\"}");
        assertFalse(log("AppsFlyer").contains("af_shop"));
        send(8001);
        send(20231020, "{\"eventName\":\"af_shop\"}");
        assertTrue(log("AppsFlyer").contains("logEvent af_shop"));
        app.isKacahavaEnable = true;
        send(8000);
        assertFalse(app.isKacahavaEnable);
    }

    @Test
    public void jsonEventsWithoutANameOrMalformedAreIgnored() {
        // JSON that has no eventName, or that does not parse, is dropped on both channels.
        ShadowLog.clear();
        send(20191129, "{\"n\":1}");
        send(20191129, "not json");
        send(20231020, "{\"v\":2}");
        send(20231020, "{");
        assertEquals("", log("FirebaseAnalytics"));
        assertEquals("", log("AppsFlyer"));
    }

    @Test
    public void loginTickRunsThenTimesOutOrIsOk() {
        send(20171222);
        assertTrue(lastLine("FirebaseAnalytics").contains("mode=running"));
        // Each 20171222 tick adds one: from 98 the next tick is 99 and running, the one after
        // reaches 100 and times out, and after login the tick at 101 reports OK.
        app.loginTimeCounter = 98;
        send(20171222);
        assertTrue(lastLine("FirebaseAnalytics").contains("mode=running"));
        send(20171222);
        String tick = lastLine("FirebaseAnalytics");
        assertTrue(tick.contains("tick=100") && tick.contains("mode=timeout"));
        send(9, "p1", "s1");
        send(20171222);
        tick = lastLine("FirebaseAnalytics");
        assertTrue(tick.contains("tick=101") && tick.contains("mode=OK"));
    }

    @Test
    public void logCommandsSendTheirMessages() {
        app.isAppsFlyerEnable = false;
        app.isKacahavaEnable = true;
        // Log lines act as commands: the two open_ lines become 8001 and 8000, and GameStart
        // becomes 900001; x_kacahava alone adds no second 8000.
        NativeHelper.log("open_x_appsflyer");
        NativeHelper.log("open_x_kacahava");
        NativeHelper.log("GameStart ok");
        NativeHelper.log("x_kacahava");
        idle();
        assertTrue(app.isAppsFlyerEnable);
        assertFalse(app.isKacahavaEnable);
        String handled = log("debug");
        assertTrue(handled.contains("HandleMessage:8001"));
        assertTrue(handled.contains("HandleMessage:8000"));
        assertTrue(handled.contains("HandleMessage:900001"));
        assertEquals(handled.indexOf("HandleMessage:8000"), handled.lastIndexOf("HandleMessage:8000"));
    }
}
