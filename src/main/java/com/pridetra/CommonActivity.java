/*
 * Hosts the Cocos2d-x game and gathers its startup environment. onCreate records the application
 * context and a weak reference to itself, then calls initCocos2dx. initCocos2dx collects device,
 * app and install details into one JSON object and stores it as the string
 * NativeHelper.strSysInfo. The static getInstance and getContext let code without an activity
 * reference reach the live instance, and both return null once onDestroy has cleared it. The
 * lifecycle overrides mostly log; onNewIntent also stores the new intent, and onDestroy also ends
 * the process through Cocos2dxHelper.
 */
package com.pridetra;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridetra.ext.InvokeHandler;
import com.pridetra.ext.MyHelpshiftImpl;
import com.pridetra.ext.NativeHelper;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CommonActivity extends Cocos2dxActivity {
    /**
     * One InvokeHandler is shared by all code using the class; it is created when the class loads,
     * before any activity exists.
     */
    public static final InvokeHandler theMsgHandler = new InvokeHandler();
    /**
     * Held weakly so the static field does not keep a destroyed activity reachable; getInstance
     * returns null after collection or after onDestroy sets it to null.
     */
    private static WeakReference<CommonActivity> self = null;
    private static Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NativeHelper.log("new CommonActivity");
        FirebaseCrashlytics.getInstance().log("Activity created");
        context = this.getApplicationContext();
        NativeHelper.killOtherApp(this, getPackageName());
        // Set before initCocos2dx runs, so getInstance and getContext already return this activity
        // during that setup.
        self = new WeakReference<CommonActivity>(this);
        initCocos2dx();

    }

    /**
     * Resolves through the weak self-reference, so it returns null whenever no activity is alive
     * instead of a stale context.
     */
    public static Context getContext() {
        CommonActivity a = CommonActivity.getInstance();
        if (a == null) {
            return null;
        } else {
            return a.getApplicationContext();
        }
    }

    public void initSDK(final String sessionId, final String serverId) {
        NativeHelper.log("initSDK");
        FirebaseCrashlytics.getInstance().log("initSDK");
        NativeHelper.log(NativeHelper.getValue("ww3.saved.machinecode"));
    }

    /**
     * Looks up a string resource by its name: NativeHelper.getResId finds the id for type string
     * in this package, and the int overload of getString reads the text. Any failure, such as an
     * unknown name, is logged and yields an empty string, which FacebookSdkImpl tests with
     * TextUtils.isEmpty.
     */
    public String getString(String name) {
        try {
            int stringID = NativeHelper.getResId(getPackageName(), "string", name);
            String s = getString(stringID);
            NativeHelper.log(name + "=" + s);
            return s;
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        return "";
    }

    public static native void uploadUserHeadImage(String userID);

    public static native void submitUserHead(String uid);

    /**
     * Each step sits in its own try block, so a failure in one source drops only its own fields
     * and the later steps still run.
     */
    public void initCocos2dx() {
        try {
            NativeHelper.checkSys();
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        // jo stays null only if the constructor throws; later blocks check for null and are
        // skipped then. A failure after construction keeps the object with the fields already put.
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("FINGERPRINT", NativeHelper.sysFINGERPRINT);
            jo.put("MODEL", NativeHelper.sysMODEL);
            jo.put("PRODUCT", NativeHelper.sysPRODUCT);

            jo.put("PackageName", getPackageName());
            jo.put("VersionCode", NativeHelper.getVersionCode());
            jo.put("VersionName", NativeHelper.getVersionName());
            jo.put("SDK", Build.VERSION.SDK_INT);
            jo.put("DeviceName", NativeHelper.getDeviceName());
            jo.put("DeviceVersion", NativeHelper.getDeviceVersion());
            jo.put("Country", NativeHelper.getCountry());
            jo.put("Language", NativeHelper.getLanguage());
            jo.put("ChannelName", NativeHelper.getMetaData("ChannelName"));
            jo.put("SDK_INT", Build.VERSION.SDK_INT);
            // The Helpshift properties share this try block, so an exception from an earlier put
            // skips them as well.
            MyHelpshiftImpl.addProperty("Country", NativeHelper.getCountry());
            MyHelpshiftImpl.addProperty("Language", NativeHelper.getLanguage());
            MyHelpshiftImpl.addProperty("Version", NativeHelper.getVersionName());
            // WRITE_EXTERNAL is added only when the permission is held; without it the key is
            // absent rather than holding a negative value.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                jo.put("WRITE_EXTERNAL", "OK");
            }
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        try {
            String firebaseToken = NativeHelper.getFirebaseToken();
            // The token is added only when it is non-empty, so a missing token leaves the key out
            // instead of writing a blank.
            if (jo != null && !TextUtils.isEmpty(firebaseToken)) {
                jo.put("firebase", firebaseToken);
            }
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        if (jo != null) {
            try {
                jo.put("ImageCache", NativeHelper.getImageCachePath());
                String s = NativeHelper.getValue("psreferrer");
                if (!TextUtils.isEmpty(s)) {
                    jo.put("referrer", s);
                }
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        if (jo != null) {
            try {
                // The JSON is serialised once at this point; strSysInfo does not change until
                // initCocos2dx runs again.
                NativeHelper.strSysInfo = jo.toString();
                NativeHelper.log(NativeHelper.strSysInfo);
            } catch (Exception e) {
                NativeHelper.log(e);
            }

        }

        try {
            String path = this.getPackageResourcePath();
            // Derives a split APK path from the base APK path by replacing the text base, e.g.
            // .../base.apk becomes .../split_libAssetsMultidex.apk.
            path = path.replace("base", "split_libAssetsMultidex");
            NativeHelper.assetsPath = path;
        } catch (Exception e) {
            NativeHelper.log(e);
        }

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 5-6-5 RGB colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    public static CommonActivity getInstance() {
        return self == null ? null : self.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("debug", "----------------Base.onResume-----------------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("debug", "----------------Base.onPause-----------------");
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "----------------Base.onDestroy-----------------");
        super.onDestroy();
        // Cleared before terminateProcess so that getInstance returns null for any code still
        // running during shutdown.
        self = null;
        Cocos2dxHelper.terminateProcess();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("debug", "----------------Base.onNewIntent-----------------");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch data, not the
        // intent that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        Log.d("debug", "----------------AppMainUI.onStart-----------------");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("debug", "----------------AppMainUI.onStop-----------------");
        super.onStop();
    }

    /**
     * Checks WRITE_SETTINGS through EasyPermissions first. On API 23 and later it then asks
     * Settings.System.canWrite, which reflects the special system-settings grant; on older
     * releases it falls back to a normal permission check.
     */
    public boolean canWriteSetting(boolean promptWrite) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_SETTINGS))
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                return true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
