/*
 * Checks the device, store and file helpers that the scripts reach through NativeHelper and
 * Toolkits, using Robolectric's shadows. Each test first sets shadow state (installed packages,
 * resolvable intents, locale, SIM, network, permissions, storage state) and then asserts on the
 * helper's result, so the order of steps within a test matters. Several checks compare
 * NativeHelper with Toolkits to show that both give the same answer.
 */
package com.pridetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pridetra.ext.NativeHelper;
import com.pridetra.game.common.Toolkits;
import com.pridetra.strike3.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Store page and review, device and app info, saved values, files and clipboard. */
public class DeviceTest extends AppTestBase {
    /**
     * The store web page that rating opens when no app can handle the market link.
     */
    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=com.babilgames.androidstrike";

    @Test
    public void rateOpensTheMarketAndTheReviewFlowAndUrlsOpen() {
        // Message 8003 opens the market link; the review flow and URL opening are called on
        // NativeHelper directly.
        send(8003);
        assertEquals("market://details?id=com.babilgames.androidstrike", shadowOf(app).getNextStartedActivity().getDataString());
        NativeHelper.showStarAppariseView();
        idle();
        assertTrue(log("PlayCore").contains("launchReviewFlow"));
        NativeHelper.openUrl("https://game.example/news");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://game.example/news", opened.getDataString());
        // Opened links carry FLAG_ACTIVITY_NO_HISTORY, so the opened screen is not kept in the
        // back stack.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void rateFallsBackToTheWebPageAndNoStoreMeansNoReview() {
        // With activity checking on, only intents that have a registered resolver can start; only
        // the web page gets one, so rating falls back to it.
        shadowOf(app.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), browser);
        send(8003);
        assertEquals(WEB_PAGE, shadowOf(app).getNextStartedActivity().getDataString());

        // Without the Play Store installed, the review is still requested but is not launched.
        setInstalled("com.android.vending", false);
        NativeHelper.showStarAppariseView();
        idle();
        assertTrue(log("PlayCore").contains("requestReviewFlow"));
        assertFalse(log("PlayCore").contains("launchReviewFlow"));
    }

    @Test
    public void deviceAndAppInfoComeFromTheDevice() throws Exception {
        assertEquals(NativeHelper.strSysInfo, NativeHelper.getSystemInfo());
        assertEquals(NativeHelper.assetsPath, NativeHelper.prefixSearchPath());
        assertEquals(Locale.getDefault().getCountry(), NativeHelper.getCountry());
        assertEquals("en", NativeHelper.getLanguage());
        assertEquals("1.8.128", NativeHelper.getVersionName());
        assertEquals(21093, NativeHelper.getVersionCode());
        assertEquals("arab2", NativeHelper.getMetaData("ChannelName"));
        assertEquals(android.os.Build.MODEL, NativeHelper.getDeviceName());
        assertEquals(android.os.Build.VERSION.RELEASE, NativeHelper.getDeviceVersion());
        assertEquals(R.string.logout_confirm_cancel, NativeHelper.getResId("com.pridetra.strike3", "string", "logout_confirm_cancel"));
        assertEquals(R.string.app_name, NativeHelper.getResId(R.string.class, "app_name"));
        assertEquals("Cancel", app.getString("logout_confirm_cancel"));
        // The Android id is compared with an empty-string fallback, because the shadow settings
        // may hold no value for it.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null ? ""
                : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), NativeHelper.getAndroidId());
        // The default shadow network counts as reachable and as Wi-Fi.
        assertEquals(1, NativeHelper.networkReachable());
        assertTrue(NativeHelper.isWifiEnabled());
        // The SIM type is the operator code with a SIM_ prefix.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        assertEquals("SIM_310260", NativeHelper.getSimType());
        NativeHelper.fbToken = "tok";
        assertEquals("tok", NativeHelper.getFirebaseToken());
    }

    @Test
    public void infoFallsBackWhenTheDeviceHasNone() throws Exception {
        // Each lookup that finds nothing gives an empty string or zero rather than null: no IMEI,
        // unknown meta-data or resource, no SIM, no active network, no token.
        assertEquals("", NativeHelper.getIMEI());
        assertEquals("", NativeHelper.getMetaData("missing"));
        assertEquals(0, NativeHelper.getResId("com.pridetra.strike3", "string", "missing"));
        assertEquals("", app.getString("missing"));
        assertEquals("SIM_TYPE_NOCARD", NativeHelper.getSimType());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, NativeHelper.networkReachable());
        NativeHelper.fbToken = null;
        assertEquals("", NativeHelper.getFirebaseToken());
    }

    @Test
    public void chineseMapsToTwoVariants() {
        // The default locale is JVM-wide state, so it is restored in finally to keep later tests
        // in English.
        Locale before = Locale.getDefault();
        try {
            // Chinese splits in two: mainland China gives zh-CN, while Hong Kong gives zh-TW, and
            // Toolkits agrees.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-CN", NativeHelper.getLanguage());
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals("zh-TW", NativeHelper.getLanguage());
            assertEquals("zh-TW", Toolkits.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void savedValuesAndTheMachineCodeStay() {
        // A saved value is also stored in the engine's key store under its key with an [S] prefix.
        NativeHelper.setValue("ww3.level", "12");
        assertEquals("12", NativeHelper.getValue("ww3.level"));
        assertEquals("12", Cocos2dxHelper.getStringForKey("[S]ww3.level", ""));
        // The machine code is created on first read as a UUID, which fromString would otherwise
        // reject, and the same code comes back on the next read.
        String code = NativeHelper.getValue("ww3.saved.machinecode");
        UUID.fromString(code);
        assertEquals(code, NativeHelper.getValue("ww3.saved.machinecode"));
    }

    @Test
    public void savedValuesSkipSystemSettingsDuringAPermissionTip() {
        // Values are also written to and read from system settings, and a null value reads back as
        // an empty string.
        Settings.System.putString(app.getContentResolver(), "ww3.sys", "from-settings");
        assertEquals("from-settings", NativeHelper.getValue("ww3.sys"));
        NativeHelper.setValue("ww3.none", null);
        assertEquals("", NativeHelper.getValue("ww3.none"));
        NativeHelper.setValue("ww3.a", "1");
        assertEquals("1", Settings.System.getString(app.getContentResolver(), "ww3.a"));
        // While a permission tip is showing, a saved value skips system settings but can still be
        // read back.
        Cocos2dxWebViewHelper.inPermissionTips = true;
        NativeHelper.setValue("ww3.b", "2");
        Cocos2dxWebViewHelper.inPermissionTips = false;
        assertEquals(null, Settings.System.getString(app.getContentResolver(), "ww3.b"));
        assertEquals("2", NativeHelper.getValue("ww3.b"));
    }

    @Test
    public void filesFoldersAndClipboard() throws Exception {
        // createDir makes every missing parent folder: three levels here, and two more through
        // Toolkits.
        String dir = app.getFilesDir() + "/a/b/c";
        assertTrue(NativeHelper.createDir(dir));
        assertTrue(new File(dir).isDirectory());
        assertTrue(Toolkits.createDir(dir + "/d/e"));
        assertTrue(new File(dir + "/d/e").isDirectory());

        // saveBitmap writes into a folder under the app files dir and returns the absolute path;
        // the first four bytes checked are the PNG signature, so the file was encoded as PNG.
        String png = NativeHelper.saveBitmap("h.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 100, "pics");
        assertEquals(new File(app.getFilesDir(), "pics/h.png").getAbsolutePath(), png);
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            in.read(magic);
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);

        // The image cache sits in a head folder with a .nomedia file, which keeps media scanners
        // from listing its images.
        String cache = NativeHelper.getImageCachePath();
        assertEquals(new File(app.getFilesDir(), "head").getAbsolutePath(), cache);
        assertTrue(new File(cache, ".nomedia").exists());

        // md5 gives 32 lowercase hex digits, and both helpers agree.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeHelper.md5("abc"));
        assertEquals(NativeHelper.md5("abc"), Toolkits.md5("abc"));

        // Write permission is reported as 0, and as 1 only after the shadow application grants it.
        assertEquals(0, NativeHelper.checkWritePermission());
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, NativeHelper.checkWritePermission());

        // Copying puts the text in the first item of the primary clip.
        assertTrue(NativeHelper.onCopyClick("room 42"));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("arab2", Toolkits.getMetaData(app, "ChannelName"));
        assertEquals(21093, Toolkits.getVersionCode(app));
    }

    @Test
    public void fileHelpersRefuseWhatTheyCannotDo() {
        // A path under /proc cannot be created, so both helpers return false; a null bitmap gives
        // an empty path, and null text is not copied.
        assertFalse(NativeHelper.createDir("/proc/none/x"));
        assertFalse(Toolkits.createDir("/proc/none/x"));
        assertEquals("", NativeHelper.saveBitmap("h.png", null, 100, "pics"));
        assertFalse(NativeHelper.onCopyClick(null));
        // The SD card counts as available only in the mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(NativeHelper.isAvaiableSDcard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(NativeHelper.isAvaiableSDcard());
    }
}
