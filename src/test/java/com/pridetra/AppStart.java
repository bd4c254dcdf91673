package com.pridetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.pridetra.ext.NativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): Android, here Robolectric, starts AppMainUI from the manifest's launcher
 * intent on a device with Play services and the Play Store, optionally with a link
 * (-Dlink=...), then sends the bridge calls of -Dcalls ("code,msg1,msg2;code...") through
 * NativeHelper.invoke, running the main looper after each. The app's log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch.setData(Uri.parse(link));
        }
        Robolectric.buildActivity(AppMainUI.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            String[] p = call.split(",", -1);
            int code = Integer.parseInt(p[0].trim());
            switch (p.length) {
                case 1: NativeHelper.invoke(code); break;
                case 2: NativeHelper.invoke(code, p[1]); break;
                case 3: NativeHelper.invoke(code, p[1], p[2]); break;
                case 4: NativeHelper.invoke(code, p[1], p[2], p[3]); break;
                case 5: NativeHelper.invoke(code, p[1], p[2], p[3], p[4]); break;
                default: NativeHelper.invoke(code, p[1], p[2], p[3], p[4], p[5]);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
