package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pridetra.ext.NativeHelper;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts AppMainUI as Android does, on a device with Play services and the Play Store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;
    protected ActivityController<AppMainUI> controller;
    protected AppMainUI app;

    @Before
    public void launch() {
        context = RuntimeEnvironment.getApplication();
        // Installed before the activity is built, so both packages are present from its first
        // lifecycle call.
        setInstalled("com.google.android.gms", true);
        setInstalled("com.android.vending", true);
        // setup() runs create, start and resume; idle() then runs what those posted to the main
        // looper.
        controller = Robolectric.buildActivity(AppMainUI.class, launchIntent()).setup();
        app = controller.get();
        idle();
    }

    protected Intent launchIntent() {
        // AppStart overrides this to add a link; it is called inside launch(), after context is
        // set.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected void setInstalled(String pkg, boolean installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        if (installed) {
            shadowOf(context.getPackageManager()).installPackage(info);
        } else {
            shadowOf(context.getPackageManager()).deletePackage(pkg);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a bridge message as the scripts do, then runs the main looper. */
    public static void send(int code, String... m) {
        // NativeHelper.invoke is called by the number of messages; past five, the extra messages
        // are dropped.
        switch (m.length) {
            case 0: NativeHelper.invoke(code); break;
            case 1: NativeHelper.invoke(code, m[0]); break;
            case 2: NativeHelper.invoke(code, m[0], m[1]); break;
            case 3: NativeHelper.invoke(code, m[0], m[1], m[2]); break;
            case 4: NativeHelper.invoke(code, m[0], m[1], m[2], m[3]); break;
            default: NativeHelper.invoke(code, m[0], m[1], m[2], m[3], m[4]);
        }
        idle();
    }

    /** The screen that the app started for the request code. */
    protected Intent startedForResult(int requestCode) {
        // Each call takes the next started-for-result intent. If none was started, reading
        // requestCode throws a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** What was logged under the tag, one line a message. */
    protected static String log(String tag) {
        // Gives an empty string when nothing was logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /** The scripts that the app handed to the engine. */
    protected static String scripts() {
        return log("Cocos2dxJavascriptJavaBridge");
    }
}
