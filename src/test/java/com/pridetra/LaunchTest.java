/*
 * Starts the activity through the base class and checks what launch, lifecycle changes and bridge
 * messages do to the engine view, the store client, the SDKs, the dialogs and the process. Deep
 * links are tested by building a second activity with a link in its intent and reading the debug
 * log it leaves.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.android.inapp.BillingClientPurchase;
import com.pridetra.ext.NativeHelper;
import com.pridetra.strike3.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Launch, lifecycle, restart and exit, logout, payer prediction, deep links. */
public class LaunchTest extends AppTestBase {
    @Test
    public void launchSetsUpEngineAndSdks() throws Exception {
        // The engine's GL surface view is the first child of the content view.
        ViewGroup content = app.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // System info is JSON holding the package name, the version code and the channel.
        JSONObject info = new JSONObject(NativeHelper.getSystemInfo());
        assertEquals("com.pridetra.strike3", info.getString("PackageName"));
        assertEquals(21093, info.getInt("VersionCode"));
        assertEquals("arab2", info.getString("ChannelName"));
        assertTrue(log("BillingClient").contains("startConnection"));
        assertTrue(log("debug").contains("onBillingSetupFinished"));
        assertTrue(log("FirebaseAnalytics").contains("logEvent app_open"));
        // Remote config defaults will_pay to false and fetches at launch; with nothing else set,
        // no prediction_payer event follows.
        assertTrue(log("FirebaseRemoteConfig").contains("defaults set: {will_pay=false}"));
        assertTrue(log("FirebaseRemoteConfig").contains("fetchAndActivate"));
        assertTrue(log("AppsFlyer").contains("launch sent"));
        assertTrue(log("Helpshift").contains("install com.pridetra.strike3"));
        assertTrue(log("AppEventsLogger").contains("activateApp"));
    }

    @Test
    public void payerPredictionStaysOffByDefault() {
        assertTrue(log("FirebaseRemoteConfig").contains("fetchAndActivate"));
        assertFalse(log("FirebaseAnalytics").contains("prediction_payer"));
        assertFalse(log("AppsFlyer").contains("Prediction_payer"));
    }

    @Test
    public void resumeQueriesPurchasesAndDestroyEndsTheProcess() {
        // Resume queries purchases only while the store client exists; after dispose, it
        // reconnects instead.
        ShadowLog.clear();
        controller.pause().resume();
        assertTrue(log("BillingClient").contains("queryPurchasesAsync"));

        controller.pause();
        BillingClientPurchase.dispose();
        ShadowLog.clear();
        controller.resume();
        idle();
        assertTrue(log("BillingClient").contains("startConnection"));
        assertFalse(log("BillingClient").contains("queryPurchasesAsync"));

        // Destroy ends the store connection, clears its instance and kills the process.
        controller.pause().stop().destroy();
        assertNull(BillingClientPurchase.instance);
        assertTrue(log("BillingClient").contains("endConnection"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restartRelaunchesInANewTaskAndExitFinishes() {
        // Message 1 restarts: AppMainUI starts again with exactly NEW_TASK and CLEAR_TASK, and
        // then the process is killed.
        send(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMainUI.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Killed processes are cleared so that the check after message 2 sees only its own kill.
        ShadowProcess.clearKilledProcesses();
        send(2);
        assertTrue(app.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void logoutAsksAndItsPositiveButtonExits() {
        // Message 3 asks for confirmation; the positive button finishes the activity and kills the
        // process, as exit does.
        send(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.logout_confirm_title), shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Clearing the log first leaves only the new activity's deep link handling in the returned
     * debug log.
     */
    private String launchWithLink(String link) {
        ShadowLog.clear();
        Intent intent = launchIntent().setData(Uri.parse(link));
        Robolectric.buildActivity(AppMainUI.class, intent).setup();
        idle();
        return log("debug");
    }

    @Test
    public void deepLinkRoutesToItsValueWithTheReferrer() {
        // The launch with no link has already logged that none was found.
        assertTrue(log("debug").contains("Deep link not found"));
        // deep_link_value gives the route, and deep_link_sub2 gives the referrer id.
        String log = launchWithLink("https://game.example/l?deep_link_value=shop&deep_link_sub2=ref1");
        assertTrue(log.contains("The referrerID is: ref1"));
        assertTrue(log.contains("The DeepLink will route to: shop"));
    }

    @Test
    public void deepLinkFallsBackToFruitNameThenStops() {
        // Without deep_link_value the route falls back to fruit_name; with neither, no route is
        // logged, and a mailto link logs an error.
        String log = launchWithLink("https://game.example/l?fruit_name=apple");
        assertTrue(log.contains("deep_link_sub2/Referrer ID not found"));
        assertTrue(log.contains("The DeepLink will route to: apple"));

        log = launchWithLink("https://game.example/l?other=1");
        assertTrue(log.contains("deep_link_value returned null"));
        assertFalse(log.contains("The DeepLink will route to"));

        log = launchWithLink("mailto:someone");
        assertTrue(log.contains("There was an error getting Deep Link data"));
    }
}
