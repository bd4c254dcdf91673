/*
 * Static helpers shared across the game: debug logging under the "debug" tag, device and locale
 * queries, package version and manifest meta-data lookups, MD5 hex digests, directory creation
 * along a path, and restarting or exiting the app. The lookups catch their exceptions and return
 * "" or 0 instead of throwing. Restart and exit first finish paused or stopped activities, which
 * are found by reflection on the framework's activity thread, and then relaunch the app or end the
 * process.
 */
package com.pridetra.game.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

public class Toolkits {
    /**
     * Null or empty messages are skipped, so logging an exception that has no message prints
     * nothing.
     */
    public static void log(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.d("debug", message);
        }
    }

    public static void log(Exception e) {
        if (e != null) {
            log(e.getMessage());
        }
    }
    public static void log(String tag, Exception e) {
        log(tag);
        log(e);
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera returns
     * false here.
     */
    public static boolean hasCameraHardware(Context mContext) {
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) { return true; }
        else { return false; }
    }

    public static String getString(int text, Context mContext) {
        return mContext.getString(text);
    }

    public static void openUrl(Activity instance, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            instance.startActivity(intent);
        }
    }

    public static String getCountry() {
        String country = Locale.getDefault().getCountry();
        log("Country is " + country);
        return country;
    }

    /**
     * Only Chinese is split by country: zh with CN gives "zh-CN", and any other country, or none
     * (which yields "zh-"), gives "zh-TW". Other languages return just the code, for example "en".
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language += "-"+Locale.getDefault().getCountry();
            if (!language.equals("zh-CN")) {
                language = "zh-TW";
            }
        }
        log("Language is " + language);
        return language;
    }

    public static String getDeviceName() {
        String model = android.os.Build.MODEL;
        log("DeviceName is " + model);
        return model;
    }

    public static String getDeviceVersion() {
        String version = android.os.Build.VERSION.RELEASE;
        log("DeviceVersion is " + version);
        return version;
    }

    public static String getVersionName(Activity activity) {
        try {
            String pkName = activity.getPackageName();
            // On any failure this returns "", and getVersionCode likewise returns 0.
            String versionName = activity.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionName;
            log("VersionName:"+versionName);
            return versionName;
        }
        catch (Exception exp) {
            log(exp);
            return "";
        }
    }

    public static int getVersionCode(Activity activity) {
        try {
            String pkName = activity.getPackageName();
            int versionCode = activity.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionCode;
            log("VersionCode:"+versionCode);
            return versionCode;
        }
        catch (Exception exp) {
            log(exp);
            return 0;
        }
    }

    /**
     * The manifest meta-data bundle is read once, cached here, and reused by later calls.
     */
    private static Bundle metaData = null;
    public static String getMetaData(Activity activity, String key) {
        try {
            // If the manifest has no meta-data, the bundle stays null, the get throws and the
            // catch returns "". The lookup is then repeated on the next call.
            if (metaData == null) {
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            }
            Object obj = metaData.get(key);
            // Non-string values come back through toString, so an int 5 gives "5"; a missing key
            // gives "".
            String value = obj!=null ? obj.toString() : "";
            if (value == null) {
                value = "";
            }
            log(key + "=" + value);
            return value;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Each digest byte becomes two lowercase hex digits, zero-padded, so a result is always 32
     * characters; for example, byte 0x0A gives "0a". Any failure, including a null input, returns
     * "".
     */
    public static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(bytes.length*2);
            for (byte aByte : bytes) {
                String h = Integer.toHexString(0xFF & aByte);
                if (h.length() < 2) hexString.append("0");
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception ignored) { }
        return "";
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean createDir(String dirPath) {
        if (!new File(dirPath).exists()) {
            String[] dirArray = dirPath.split("/");
            StringBuilder filePath = new StringBuilder();
            for (int i = 0; i < dirArray.length; i++) {
                filePath.append("/");
                filePath.append(dirArray[i]);
                File file = new File(filePath.toString());
                if (!file.exists()) {
                    if (!file.mkdir()) break;
                }
                if (i == dirArray.length-1) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    private static void closeActivities() {
        try {
            Log.d("debug", "closeActivities");
            @SuppressLint("PrivateApi") Class<?> objectClass = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = objectClass.getMethod("currentActivityThread", new Class[]{}).invoke(objectClass, new Object[]{});
            Field activitiesField = objectClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Map.Entry entry : ((Map<?, ?>) activitiesField.get(currentActivityThread)).entrySet()) {
                Object activityRecord = entry.getValue();
                Class[] classDeclare = objectClass.getDeclaredClasses();
                Class activityRecordClass = null;
                for (Class aClassDeclare : classDeclare) {
                    if (aClassDeclare.getSimpleName().equals("ActivityRecord") || aClassDeclare.getSimpleName().equals("ActivityClientRecord")) {
                        activityRecordClass = aClassDeclare;
                        break;
                    }
                }
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                boolean isPaused = pausedField.getBoolean(activityRecord);
                Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                stoppedField.setAccessible(true);
                boolean isStopped = stoppedField.getBoolean(activityRecord);
                if(isPaused||isStopped) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity)activityField.get(activityRecord);
                    Log.d("debug", "finish:" + activity.toString());
                    activity.finish();
                }
            }
        }
        catch(Exception exp) {
        }
    }

    /**
     * Finishes background activities, starts the package's launch activity in a fresh task, and
     * then kills this process. Below API 11 it calls ActivityManager.restartPackage instead. A
     * null context does nothing beyond closing activities.
     */
    public static void restart(Context context){
        Log.d("debug", "restart");
        closeActivities();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            // The default of 11 means a failed SDK read still takes the new-task branch.
            int currentapiVersion = 11;
            try { currentapiVersion = Build.VERSION.SDK_INT; } catch (Exception ignored) { }

            if (currentapiVersion >= 11) {
                // CLEAR_TASK together with NEW_TASK clears the existing task, so the relaunched
                // activity starts alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                Process.killProcess(Process.myPid());
            }
            else {
                ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(context.getPackageName());
            }
            Log.d("debug", "----------------reload-----------------");
        }
    }

    /**
     * Finishes background activities and the given one, then kills the process even if finishing
     * threw.
     */
    public static void exitApp(Activity instance) {
        try {
            Log.d("debug", "exitApp");
            closeActivities();
            instance.finish();
        }
        catch(Exception exp) {
        }
        Process.killProcess(Process.myPid());
    }
}
