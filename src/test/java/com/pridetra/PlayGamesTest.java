/*
 * Tests the Play Games messages. Message 10 starts sign-in (request code 31125), message 11
 * disconnects, and message 12 signs in again. Messages from 7000 up open the leaderboard or
 * achievement screens or send achievements and scores. Helpers answer the sign-in screen by hand
 * and read the latest alert, so each test can check what reaches the scripts, the logs or a
 * started screen depending on whether sign-in has completed.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Play Games sign-in, its screens, achievements and scores. */
public class PlayGamesTest extends AppTestBase {
    /**
     * Answers the pending sign-in screen with the given result code and data, then calls idle()
     * before returning.
     */
    private void answerSignIn(int resultCode, Intent data) {
        shadowOf(app).receiveResult(startedForResult(31125), resultCode, data);
        idle();
    }

    /**
     * Extras returned as a successful sign-in: the email and id token are the two values that must
     * reach the scripts.
     */
    private static Intent account() {
        return new Intent().putExtra("displayName", "Ann").putExtra("email", "ann@example.com").putExtra("idToken", "id-1");
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void signInHandsTheAccountToTheScriptsAndSignsInAgain() {
        // After message 12, the sign-in screen is expected only once the main looper has run 500
        // ms ahead.
        send(10);
        answerSignIn(Activity.RESULT_OK, account());
        assertTrue(scripts().contains("JoyE.SDKManager.Googleplay.onLoginResult(\"ann@example.com\", \"id-1\");"));
        send(11);
        assertTrue(log("GoogleApiClient").contains("disconnect"));
        send(12);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", startedForResult(31125).getAction());
    }

    @Test
    public void signInFailureShowsTheStatusMessageOrSignsOut() {
        send(10);
        // A cancel whose data holds statusMessage shows that text and does not disconnect.
        answerSignIn(Activity.RESULT_CANCELED, new Intent().putExtra("statusMessage", "Network error"));
        assertEquals("Network error", alert());
        assertFalse(log("GoogleApiClient").contains("disconnect"));
        send(11);
        // Message 11 disconnects, and the log is cleared afterwards, so the disconnect checked
        // below can only come from the cancel with no data.
        ShadowLog.clear();
        send(10);
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertTrue(log("GoogleApiClient").contains("disconnect"));
        send(10);
        // Result code 10002 shows the sign_in_failed string instead of a status message.
        answerSignIn(10002, null);
        assertEquals(app.getString(com.pridetra.strike3.R.string.sign_in_failed), alert());
    }

    @Test
    public void missingPlayServicesShowsItsErrorAndNoScreen() {
        // With the Play services package marked not installed, sign-in shows "SERVICE_MISSING" and
        // message 7000 shows its own alert, and no screen is started.
        setInstalled("com.google.android.gms", false);
        send(10);
        assertEquals("SERVICE_MISSING", alert());
        send(7000);
        assertEquals("Leaderboards are not available.", alert());
        assertEquals(null, shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void screensStartWhenSignedInOrAfterSignIn() {
        // Message 7001 while signed out leads first to sign-in; after success, the achievements
        // screen (32129) follows. Message 7000, sent once signed in, opens the leaderboards
        // (32128) directly.
        send(7001);
        answerSignIn(Activity.RESULT_OK, account());
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", startedForResult(32129).getAction());
        send(7000);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", startedForResult(32128).getAction());
    }

    @Test
    public void achievementsAndScoresGoToPlayGamesWhenSignedIn() {
        // Achievement and score messages sent before sign-in, or after sign-in has only been
        // started, reach nothing; the empty Games log proves it.
        send(7002, "ach1");
        send(10);
        send(7002, "ach1");
        send(7004, "ach2");
        send(7005, "lb1", "42");
        assertEquals("", log("Games"));
        answerSignIn(Activity.RESULT_OK, account());
        send(7002, "ach1");
        // Message 7003 takes an id and a number, yet it is expected to log an unlock for ach3,
        // just like message 7002.
        send(7003, "ach3", "5");
        send(7004, "ach2");
        send(7005, "lb1", "42");
        String debug = log("debug");
        assertTrue(debug.contains("unlockAchievement success with ach1"));
        assertTrue(debug.contains("unlockAchievement success with ach3"));
        assertTrue(debug.contains("incrementAchievement success with ach2"));
        assertTrue(log("Games").contains("submitScore lb1 42"));
    }

    @Test
    public void achievementMessagesIgnoreEmptyFieldsAndLogABadScore() {
        send(10);
        answerSignIn(Activity.RESULT_OK, account());
        ShadowLog.clear();
        // Empty ids or numbers are skipped without logging a Games call.
        send(7002, "");
        send(7003, "ach4", "");
        send(7004, "");
        send(7005, "lb1", "");
        assertEquals("", log("Games"));
        // A score that is not a number logs the parse error's message to "debug" and submits
        // nothing.
        send(7005, "lb1", "x");
        assertTrue(log("debug").contains("For input string: \"x\""));
        assertEquals("", log("Games"));
    }
}
