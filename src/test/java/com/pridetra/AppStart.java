package com.pridetra;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): Robolectric starts AppMainUI from the manifest's launcher intent on a
 * device with Play services and the Play Store, with the link of -Dlink if one is given, sends the
 * bridge calls of -Dcalls ("code,msg1,msg2;code...") through NativeHelper.invoke, running the
 * main looper after each, and prints the app's log.
 */
public class AppStart extends AppTestBase {
    @Override
    protected Intent launchIntent() {
        // Set here because launchIntent runs before the activity is built, so the launch's own log
        // reaches the output too.
        ShadowLog.stream = System.out;
        Intent launch = super.launchIntent();
        // An absent or empty link leaves the manifest intent without data.
        String link = System.getProperty("link", "");
        return link.isEmpty() ? launch : launch.setData(Uri.parse(link));
    }

    @Test
    public void start() {
        for (String call : System.getProperty("calls", "").split(";")) {
            // Blank entries, from an empty property or a trailing ';', are skipped.
            if (!call.isBlank()) {
                // The limit -1 keeps trailing empty fields, so "5,a," sends code 5 with the
                // messages "a" and "".
                String[] p = call.split(",", -1);
                send(Integer.parseInt(p[0].trim()), Arrays.copyOfRange(p, 1, p.length));
            }
        }
    }
}
