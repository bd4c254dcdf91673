/*
 * Static helpers that answer device, locale, network, package and manifest meta-data queries, and
 * that forward requests to the UI side by posting Message objects to CommonActivity.theMsgHandler.
 * Nearly every call reaches the platform through CommonActivity.getInstance(), so that activity
 * has to exist before these methods are used. Key-value storage goes through setValue and
 * getValue, which keep a Cocos2dx copy under a "[S]" prefix and, when permitted, a Settings.System
 * copy. For machine-code keys, getValue falls back to genMCode, which keeps its value in the image
 * cache directory or in a MediaStore Downloads entry. Shared static state includes metaData,
 * strMcode, fbToken, assetsPath and the sys* fields filled by checkSys.
 */
package com.pridetra.ext;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;
import com.pridetra.game.common.Toolkits;
import com.pridetra.strike3.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

public class NativeHelper {
	/**
	 * Returned as is by getSystemInfo; no code in this class assigns it, so it stays null unless
	 * set from outside.
	 */
	public static String strSysInfo;

	public static String prefixSearchPath() {
		return assetsPath;
	}
	
	public static String getSystemInfo() {
		return strSysInfo;
	}

	/**
	 * Returns fbToken when it is non-empty and "" otherwise, so a null token also comes back as
	 * "".
	 */
	public static String getFirebaseToken() {
		try {
			if(!TextUtils.isEmpty(fbToken)) {
				return fbToken;
			}
		}
		catch(Exception ex) {
			log(ex);
		}
		return "";
	}

	public static void openUrl(String url) {
		if(!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity out of the back stack once the
			// user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			CommonActivity.getInstance().startActivity(intent);
		}
	}

	/**
	 * Returns 1 only when an active network exists and reports isAvailable(); no active network or
	 * any exception gives 0.
	 */
	public static int networkReachable() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager)CommonActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork != null)
				result = activeNetwork.isAvailable();
		} catch (Exception e) {
			log("Fail to check network status", e);
		}

		log("NetWork reachable : " + result );
		return result ? 1 : 0;
	}

	public static String fbToken = "";

	/**
	 * Posts data as Message.obj with what set to iCode; if the handler is not set yet, the call is
	 * dropped without notice.
	 */
	public static void sendMessage(int iCode, Object data) {
		if (CommonActivity.theMsgHandler != null) {
			Message m = Message.obtain(CommonActivity.theMsgHandler, iCode, data);
			CommonActivity.theMsgHandler.sendMessage(m);
		}
	}

	/**
	 * Posts only the code, with no payload.
	 */
	public static void invoke(int iCode) {
		if (CommonActivity.theMsgHandler != null) {
			CommonActivity.theMsgHandler.sendEmptyMessage(iCode);
		}
	}

	/**
	 * The string overloads pack their arguments into a Bundle under msg1..msgN and set "count" to
	 * N, so the handler can read count to know how many keys to fetch; e.g. invoke(5, "a", "b")
	 * posts what=5 with count=2, msg1="a", msg2="b".
	 */
	public static void invoke(int iCode, String msg1) {
		Bundle b = new Bundle();
		b.putInt("count", 1);
		b.putString("msg1", msg1);

		sendMessage(iCode, b);
	}

	public static void invoke(int iCode, String msg1, String msg2) {
		Bundle b = new Bundle();
		b.putInt("count", 2);
		b.putString("msg1", msg1);
		b.putString("msg2", msg2);

		sendMessage(iCode, b);
	}

	public static void invoke(int iCode, String msg1, String msg2, String msg3) {
		Bundle b = new Bundle();
		b.putInt("count", 3);
		b.putString("msg1", msg1);
		b.putString("msg2", msg2);
		b.putString("msg3", msg3);

		sendMessage(iCode, b);
	}

	public static void invoke(int iCode, String msg1, String msg2, String msg3, String msg4) {
		Bundle b = new Bundle();
		b.putInt("count", 4);
		b.putString("msg1", msg1);
		b.putString("msg2", msg2);
		b.putString("msg3", msg3);
		b.putString("msg4", msg4);

		sendMessage(iCode, b);
	}

	public static void invoke(int iCode, String msg1, String msg2, String msg3, String msg4, String msg5) {
		Bundle b = new Bundle();
		b.putInt("count", 5);
		b.putString("msg1", msg1);
		b.putString("msg2", msg2);
		b.putString("msg3", msg3);
		b.putString("msg4", msg4);
		b.putString("msg5", msg5);

		sendMessage(iCode, b);
	}



	// Finishes every paused or stopped activity found in ActivityThread via reflection.
	private static void closeActivities() {
		try {
			Log.d("debug", "closeActivities");
			// Reads the hidden mActivities map of the current ActivityThread by reflection; any
			// failure, such as a field missing on a given platform build, is caught below and the
			// method just returns.
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread",
					new Class[] {}).invoke(activityThreadClass, new Object[] {});
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			HashMap<Object, Object> activities = (HashMap<Object, Object>) activitiesField.get(activityThread);

			for (Map.Entry<Object, Object> entry : activities.entrySet()) {
				Object activityRecord = entry.getValue();
				Class<?> activityRecordClass = null;
				// The record class is found by simple name, accepting either ActivityRecord or
				// ActivityClientRecord, and is searched again for each entry; if neither exists,
				// the getDeclaredField call below throws and ends the whole loop in the catch.
				for (Class<?> cls : activityThreadClass.getDeclaredClasses()) {
					if (cls.getSimpleName().equals("ActivityRecord") || cls.getSimpleName().equals("ActivityClientRecord")) {
						activityRecordClass=cls;
						break;
					}
				}
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				boolean paused = (Boolean) pausedField.get(activityRecord);

				Field stoppedField = activityRecordClass.getDeclaredField("stopped");
				stoppedField.setAccessible(true);
				boolean stopped = (Boolean) stoppedField.get(activityRecord);
				// Only paused or stopped activities are finished; a resumed activity is left
				// running.
				if (paused || stopped) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					Log.d("debug", "finish:" + activity.toString());
					activity.finish();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes background activities, starts the launcher intent in a fresh task, then kills this
	 * process so the app comes back in a new one.
	 */
	public static void restart() {
		Log.d("debug", "restart");
		closeActivities();
		Context c = CommonActivity.getInstance();
		if (c != null) {
			PackageManager pm = c.getPackageManager();
			Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());

			// iver defaults to 11, so the first branch is taken if reading SDK_INT fails.
			int iver = 11;
			try {
				iver = Build.VERSION.SDK_INT;
			} catch(Exception ex) {
			}

			if(iver >= 11) {
				// NEW_TASK together with CLEAR_TASK discards the existing task before the launcher
				// activity starts; because killProcess follows directly, the closing log is not
				// expected to run on this path.
				mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				c.startActivity(mStartActivity);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			else {
				ActivityManager mgr = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
				mgr.restartPackage(c.getPackageName());
			}
			Log.d("debug", "----------------reload-----------------");
		}
	}

	public static void reInitCocos2dx() {
		CommonActivity.getInstance().initCocos2dx();
	}

	public static void exitApp() {
		try {
			Log.d("debug", "exitApp");
			// finishAndRemoveTask also drops the task from recents; if it throws, the process is
			// still killed below.
			CommonActivity.getInstance().finishAndRemoveTask();
		} catch (Exception e) {
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getCountry() {
		// The country code can be empty when the default locale has no country.
		String mCountry = Locale.getDefault().getCountry();
		NativeHelper.log("Country is " + mCountry);

		return mCountry;
	}

	public static String getLanguage() {
		String mLanguage = Locale.getDefault().getLanguage();
		// Chinese is split by country: "zh" with CN gives "zh-CN", and any other country, or none,
		// gives "zh-TW"; other languages return the bare code, e.g. "en".
		if (mLanguage.equals("zh")) {
			mLanguage += "-" + Locale.getDefault().getCountry();
			if (!mLanguage.equals("zh-CN"))
				mLanguage = "zh-TW";
		}
		NativeHelper.log("Language is " + mLanguage);
		return mLanguage;
	}

	public static String getIMEI() {
		CommonActivity activity = CommonActivity.getInstance();
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw, for example without phone-state permission; the exception is
			// ignored and the result is normalized to "" below, so callers never see null.
			imei = telephonyManager.getDeviceId();
		}
		catch (Exception ex) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}

	public static String getAndroidId() {
		CommonActivity activity = CommonActivity.getInstance();
		String mAndroidId = null;
		try {
			// Uses the same empty-string normalization as getIMEI.
			mAndroidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception ex) {
		}
		if(TextUtils.isEmpty(mAndroidId))
			mAndroidId = "";

		return mAndroidId;
	}

	public static String getMacAddress() {
		CommonActivity activity = CommonActivity.getInstance();
		String macAddress = null;
		try {
			// Uses the application context's WifiManager; a null manager, null connection info, an
			// exception or an empty value all yield "".
			WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if(wi != null)
					macAddress = wi.getMacAddress();
			}
		}
		catch (Exception ex) {
		}
		if(TextUtils.isEmpty(macAddress))
			macAddress = "";

		return macAddress;
	}


	public static String getDeviceName() {
		String mDevice = android.os.Build.MODEL;
		NativeHelper.log("DeviceName is " + mDevice);
		return mDevice;
	}

	public static String getDeviceVersion() {
		String mVersion = android.os.Build.VERSION.RELEASE;
		NativeHelper.log("DeviceVersion is " + mVersion);
		return mVersion;
	}


	/**
	 * Application meta-data Bundle, loaded on the first getMetaData call and then reused without
	 * refresh.
	 */
	private static Bundle metaData = null;
	public static String getMetaData(String key) {
		try {
			if(metaData == null) {
				CommonActivity activity = CommonActivity.getInstance();
				PackageManager pm = activity.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				metaData = appInfo.metaData;
			}
			String value = "";
			// When the manifest declares no meta-data, appInfo.metaData is null and this get
			// throws; the catch returns "" and the load is retried on the next call. Non-string
			// values come back through toString, e.g. an integer 42 becomes "42".
			Object obj = metaData.get(key);
			if(obj != null)
				value = obj.toString();
			if(value == null) {
				value = "";
			}
			log(key + "=" + value);
			return value;
		}
		catch (Exception ex) {
			return "";
		}
	}


	/**
	 * checkSys fills these with whole build.prop lines, key included, not just the values, and
	 * sets all three to null if reading fails.
	 */
	public static String sysMODEL = "";
	public static String sysFINGERPRINT = "";
	public static String sysPRODUCT = "";

	public static void setValue(String key, String v) {
		try {
			if(v == null)
				v = "";

			if("pridetra_ps3_jsVersion".equals(key)) {
				NativeHelper.log("sv1:" + v);
			}
			// The "[S]" copy is written before the system write is tried, so getValue still finds
			// the value when the Settings.System write is skipped or throws; the writes in the
			// branches below store the same value again. Only the pridetra_ps3_jsVersion key gets
			// the sv logs, which trace the path taken.
			Cocos2dxHelper.setStringForKey("[S]" + key, v);

			CommonActivity activity = CommonActivity.getInstance();
			// The system-wide copy is attempted only when no permission tip is on screen and
			// canWriteSetting(false) reports write access.
			if(!Cocos2dxWebViewHelper.inPermissionTips && activity.canWriteSetting(false)) {
				try {
					Settings.System.putString(activity.getContentResolver(), key, v);
					if("pridetra_ps3_jsVersion".equals(key)) {
						NativeHelper.log("sv2:" + v);
					}
				}
				catch (Exception ex) {
					Cocos2dxHelper.setStringForKey("[S]" + key, v);
					log(ex);
					if("pridetra_ps3_jsVersion".equals(key)) {
						NativeHelper.log("sv4:" + v);
					}
				}
			}
			else {
				Cocos2dxHelper.setStringForKey("[S]" + key, v);
				if("pridetra_ps3_jsVersion".equals(key)) {
					NativeHelper.log("sv3:" + v);
				}
			}
		}
		catch (Exception ex) {
			log(ex);
		}
	}

	public static String getValue(String key) {
		try {
			CommonActivity activity = CommonActivity.getInstance();
			// Lookup order: the Cocos2dx "[S]" copy first, then Settings.System under the bare
			// key.
			String str = Cocos2dxHelper.getStringForKey("[S]" + key, "");
			if(TextUtils.isEmpty(str)) {
				str = Settings.System.getString(activity.getContentResolver(), key);
				if("pridetra_ps3_jsVersion".equals(key)) {
					NativeHelper.log("gv2:" + str);
				}
			}
			if(TextUtils.isEmpty(str)) {
				// For keys ending in ".saved.machinecode" with no stored value, a machine code is
				// loaded or generated, saved through setValue, and read back, with the
				// Settings.System copy preferred; e.g. an empty "x.saved.machinecode" ends up
				// holding the UUID string from genMCode.
				if(!TextUtils.isEmpty(key) && key.endsWith(".saved.machinecode")) {
					if(TextUtils.isEmpty(strMcode))
						genMCode();
					if(!TextUtils.isEmpty(strMcode)) {
						setValue(key, strMcode);
						str = Settings.System.getString(activity.getContentResolver(), key);
						if(TextUtils.isEmpty(str)) {
							str = Cocos2dxHelper.getStringForKey("[S]" + key, "");
						}
					}
				}
			}
			// Null from Settings.System is normalized so callers always receive a non-null string.
			if(TextUtils.isEmpty(str)) {
				str = "";
			}
			if("pridetra_ps3_jsVersion".equals(key)) {
				NativeHelper.log("gv:" + str);
			}

			return str;
		}
		catch (Exception ex) {
			log(ex);
		}
		return "";
	}

	public static boolean isWifiEnabled() {
		try {
			WifiManager wifiManager = (WifiManager) CommonActivity.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifiManager.isWifiEnabled();
		}
		catch (Exception ex) {
			log(ex);
			// A WifiManager that cannot be queried is reported as Wi-Fi enabled.
			return true;
		}
	}

	public static String getSimType() {
		TelephonyManager tm = (TelephonyManager) CommonActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null) {
			// getSimOperator gives the MCC+MNC digits; the result is "SIM_" plus those digits, and
			// "SIM_TYPE_NOCARD" is returned when they are empty or the service is missing.
			String strNet = tm.getSimOperator();
			if(!TextUtils.isEmpty(strNet)) {
				return"SIM_" + strNet;
			}
		}
		return "SIM_TYPE_NOCARD";
	}

	public static String getWifiApnName() {
		String ssid = "";
		WifiManager wifiManager = (WifiManager) CommonActivity.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null) {
			WifiInfo wi = wifiManager.getConnectionInfo();
			if (wi != null) {
				// getSSID may wrap the network name in double quotes; it is returned exactly as
				// the platform gives it.
				ssid = wi.getSSID();
			}
		}
		return ssid;
	}

	public static String getVersionName() {
		try {
			String pkName = CommonActivity.getInstance().getPackageName();
			// Any lookup failure, e.g. NameNotFoundException, is logged and "" is returned.
			String versionName = CommonActivity.getInstance().getPackageManager().getPackageInfo(
					pkName, PackageManager.GET_CONFIGURATIONS).versionName;

			NativeHelper.log("VersionName:" + versionName);
			return versionName;
		} catch (Exception ex) {
			NativeHelper.log(ex);
		}
		return "";
	}

	public static int getVersionCode() {
		try {
			String pkName = CommonActivity.getInstance().getPackageName();
			// Returns 0 on failure, which cannot be told apart from a real version code of 0.
			int versionCode = CommonActivity.getInstance().getPackageManager().getPackageInfo(
					pkName, PackageManager.GET_CONFIGURATIONS).versionCode;
			NativeHelper.log("VersionCode:" + versionCode);
			return versionCode;
		} catch (Exception ex) {
			NativeHelper.log(ex);
		}
		return 0;
	}

	public static int getResId(Class<?> clazz, String id) throws Exception {
		try {
			if (clazz != null) {
				// Reads a public static int field by name, e.g. "icon" on a drawable R class. A
				// null clazz, a missing field or a non-int value gives 0, because exceptions are
				// logged and not rethrown despite the throws clause.
				Field fld = clazz.getField(id);
				if (fld != null) {
					return (int)fld.get(clazz);
				}
			}
		} catch (Exception ex) {
			NativeHelper.log(ex);
		}
		return 0;
	}

	public static int getResId(String strPackName, String strKey, String strId)
			throws Exception {
		try {
			// The class name is package + ".R$" + kind, e.g. ("com.a", "drawable", "icon") loads
			// com.a.R$drawable and reads its icon field.
			Class<?> clazz = Class.forName(strPackName + ".R$" + strKey);
			if (clazz != null) {
				Field fld = clazz.getField(strId);
				if (fld != null) {
					return (int)fld.get(clazz);
				}
			}
		} catch (Exception ex) {
			NativeHelper.log(ex);
		}
		return 0;
	}

	public static void log(String message, Exception ex) {
		if (message != null) {
			// The message is logged directly even when empty; the exception text then goes through
			// log(String), so it also passes that method's trigger checks.
			Log.d("debug", message);
		}
		if (ex != null) {
			log(ex.getMessage());
		}
	}

	public static void log(String message) {
		// Null or empty messages are ignored. Beyond logcat, some messages act as triggers: one
		// starting with "open_" that contains either marker posts empty message 8000 or 8001 to
		// AppMainUI.theMsgHandler, and both can fire for one message; one starting with
		// "GameStart" posts 900001, but only when an AppMainUI instance exists.
		if (!TextUtils.isEmpty(message)) {
			AppMainUI app = AppMainUI.getInstance();
			if(message.startsWith("open_")) {
				// indexOf > 0 excludes a match at index 0, which the "open_" prefix already rules
				// out; a marker right after the prefix sits at index 4 and counts.
				if(message.indexOf("_kacahava") > 0) {
					AppMainUI.theMsgHandler.sendEmptyMessage(8000);
				}
				if(message.indexOf("_appsflyer") > 0) {
					AppMainUI.theMsgHandler.sendEmptyMessage(8001);
				}
			}
			if (app != null) {
				if(message.startsWith("GameStart"))
					AppMainUI.theMsgHandler.sendEmptyMessage(900001);
			}

			Log.d("debug", message);
		}
	}

	public static void log(Exception ex) {
		if (ex != null) {
			log(ex.getMessage());
		}
	}

	/**
	 * Returned by prefixSearchPath; no code in this class assigns it.
	 */
	public static String assetsPath;
	public static void checkSys() {
		try {
			// Scans build.prop and keeps the last matching full line for each fragment. A fragment
			// must not begin the line (indexOf > 0), so "ro.product.model=X" matches while a line
			// starting with ".product.model=" would not; a read error sets all three fields to
			// null, including ones already found.
			File file = new File("/system/build.prop");
			if (file.isFile() && file.exists()) {
				InputStreamReader reader = new InputStreamReader(
						new FileInputStream(file), "ASCII");
				BufferedReader bf = new BufferedReader(reader);
				String line;
				while ((line = bf.readLine()) != null) {
					if (line.indexOf(".product.model=") > 0)
						sysMODEL = line;
					else if (line.indexOf(".build.fingerprint=") > 0)
						sysFINGERPRINT = line;
					else if (line.indexOf(".product.name=") > 0)
						sysPRODUCT = line;
				}
				bf.close();
			}
		} catch (Exception ex) {
			sysMODEL = null;
			sysPRODUCT = null;
			sysFINGERPRINT = null;
		}
	}

	public static void showAlertDialog(String m_DialogTitle,
			String m_DialogMessage, String m_ButtonPositive,
			String m_ButtonNegative) {
		try {
			CommonActivity activity = CommonActivity.getInstance();
			// The dialog uses the app icon, and an empty title falls back to the application
			// label. The positive button exits the whole app through exitApp, while the negative
			// button, back key and cancel only log. Buttons with empty text are left out, and any
			// exception while building or showing is ignored.
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
			AlertDialog alertDialog = builderSingle.create();
			alertDialog.setIcon(R.drawable.icon);
			if (!TextUtils.isEmpty(m_DialogTitle))
				alertDialog.setTitle(m_DialogTitle);
			else {
				PackageManager pm = activity.getPackageManager();
				alertDialog.setTitle(activity.getApplicationInfo().loadLabel(pm).toString());			
			}
			alertDialog.setMessage(m_DialogMessage);
			if (!TextUtils.isEmpty(m_ButtonPositive))
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						m_ButtonPositive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NativeHelper.log("Dialog.OnClickListener.BUTTON_POSITIVE");
								NativeHelper.exitApp();
							}
						});

			if (!TextUtils.isEmpty(m_ButtonNegative))
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						m_ButtonNegative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NativeHelper.log("Dialog.OnClickListener.BUTTON_NEGATIVE");
							}
						});
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						NativeHelper.log("Dialog.OnKeyListener.KEYCODE_BACK");
					}
					// Returning false keeps the dialog's default back-key handling, so back still
					// cancels it and reaches the cancel listener.
					return false;
				}
			});
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					NativeHelper.log("Dialog.OnCancelListener");
				}
			});
			alertDialog.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Kills at most one process: the first one that matches mainProcName, is not this process, and
	 * is not a system app. The importance check also lets background processes through.
	 */
	public static void killOtherApp(Context ctx, String mainProcName) {
		int currentapiVersion = Build.VERSION.SDK_INT;

		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

		int currpid = android.os.Process.myPid();
		int count = appList.size();		
		for (int i = 0; i < count; i++) {
			try {
				ActivityManager.RunningAppProcessInfo appInfo = appList.get(i);
				String processName = appInfo.processName;
				int importance = appInfo.importance;
				// The process name is used as a package name; a process whose name is not an
				// installed package throws NameNotFoundException, and the per-item catch moves on
				// to the next process.
				ApplicationInfo a = ctx.getPackageManager().getApplicationInfo(processName, PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS);

				if ((importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && (currentapiVersion > 8)
						&& (appInfo.pid != currpid) && (processName.equals(mainProcName)) && ((a.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
					am.killBackgroundProcesses(processName);
					Log.v("debug", "kill : " + processName + " , " + importance);
					return;
				}
			} catch (Exception e) {}
		}
	}

	public static boolean createDir(String strPath) {
		// An existing path returns true at once; otherwise every component is created in turn from
		// the root, and the first failed mkdir returns false.
		File filePath = new File(strPath);
		if (filePath.exists()) {
			return true;
		}
		String[] array = strPath.split("/");
		StringBuffer sbPath = new StringBuffer();
		for (int intIdx = 0; intIdx < array.length; intIdx++) {
			// The leading slash of the input produces an empty first segment, so "/a/b" probes
			// "/", "//a", "//a/b", which File collapses to "/", "/a", "/a/b"; a relative "a/b" is
			// treated as "/a", "/a/b".
			filePath = new File(sbPath.append("/").append(array[intIdx]).toString());
			if (!filePath.exists()) {
				if (!filePath.mkdir())
					return false;
			}
		}
		return true;
	}

	public static String md5(String string) {
		try {
			// Returns the 32-character lowercase hex MD5 of the UTF-8 bytes; null input throws
			// inside the try and yields "".
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// The padding keeps bytes below 0x10 at two digits, e.g. 0x0a becomes "0a" rather
				// than "a".
				if ((b & 0xFF) < 0x10) hex.append("0");
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception ex) {
			return "";
		}
	}

	public static String saveBitmap(String strFileName, Bitmap bp, int quality, String dirname) {
		if (strFileName != null && bp != null && dirname != null) {
			File fileDir = new File(CommonActivity.getInstance().getFilesDir(), dirname);
			createDir(fileDir.getAbsolutePath());
			FileOutputStream os = null;
			File file = null;
			try {
				file = new File(fileDir, strFileName);
				os = new FileOutputStream(file);
				// PNG is lossless, so compress ignores quality for this format.
				bp.compress(Bitmap.CompressFormat.PNG, quality, os);
			} catch (Exception ex) {
				log(ex);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception ex) {
						log(ex);
					}
				}
			}
			if (file == null) {
				return "";
			}
			return file.getAbsolutePath();
		}
		return "";
	}

	public static String getSDcardPath() {
		// Always null, so getImageCachePath takes its filesDir branch.
		return null;
	}

	public static String getImageCachePath() {
		String strFilePath = getSDcardPath();
		if(strFilePath == null) {
			// In practice the result is filesDir/head; the other branches apply only when the SD
			// card path is non-null.
			strFilePath = CommonActivity.getInstance().getFilesDir().getAbsolutePath() + File.separator + "head";
		}
		else {
			if (Build.VERSION.SDK_INT >= 29) {
				strFilePath += File.separator + "head";
			}
			else {
				strFilePath += File.separator + "data" + File.separator + "data" + File.separator + CommonActivity.getInstance().getPackageName() + File.separator + "head";
			}
		}
		createDir(strFilePath);
		File nomediaFile = new File(strFilePath, ".nomedia");
		if(!nomediaFile.exists()) {
			// The .nomedia entry is made with mkdir, so it is created as a directory.
			nomediaFile.mkdir();
		}
		log(strFilePath);
		return strFilePath;
	}

	/**
	 * Cached machine code shared by genMCode, genMCodeFromAndroidQ and getValue; genMCode returns
	 * it directly once it is non-empty.
	 */
	private static String strMcode;	
	private static String genMCode() {
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			if (!TextUtils.isEmpty(strMcode))
				return strMcode;
			// From API 29 the work is delegated; below that, mcode.bin in the image cache
			// directory is read, or created holding a fresh random UUID.
			if (Build.VERSION.SDK_INT >= 29) {
				return genMCodeFromAndroidQ();
			}
			else {
				String strFilePath = getImageCachePath();
				File file = new File(strFilePath, "mcode.bin");
				if (file.exists()) {
					try {
						input = new FileInputStream(file);
						int lenght = input.available();
						// Only files of 1 to 127 bytes are accepted, and only if one read returns
						// all of them; a 36-character UUID fits. Any other file leaves strMcode
						// empty, so a new UUID is generated and overwrites it.
						if (lenght > 0 && lenght < 128) {
							byte[] buff = new byte[128];
							int realLen = input.read(buff, 0, lenght);
							if (realLen == lenght) {
								strMcode = new String(buff, 0, realLen);
							}
						}
					} catch (Exception e) {
						Log.d("debug", e.toString());
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (Exception e) {
								Toolkits.log(e);
							}
						}
					}
				}
				if (TextUtils.isEmpty(strMcode)) {
					strMcode = UUID.randomUUID().toString();
					try {
						output = new FileOutputStream(file);
						output.write(strMcode.getBytes());
					} catch (Exception e) {
						Log.d("debug", e.toString());
					} finally {
						if (output != null) {
							try {
								output.close();
							} catch (Exception e) {
								Toolkits.log(e);
							}
						}
					}
				}
			}			
		} catch (Exception ex) {
			Toolkits.log(ex);
		}
		return strMcode;
	}

	private static String genMCodeFromAndroidQ() {
		if (Build.VERSION.SDK_INT >= 29) {
			String strFilePath = getImageCachePath();
			File file = new File(strFilePath, "mcode.bin");

			FileInputStream fis = null;
			// An existing mcode.bin is read under the same 1–127 byte rule; this method never
			// creates that file, and when it is absent the value comes from a MediaStore Downloads
			// entry titled <package>.mcode.
			if (file.exists()) {
				try {
					fis = new FileInputStream(file);
					int lenght = fis.available();
					if (lenght > 0 && lenght < 128) {
						byte[] byteBuffer = new byte[128];
						int realLen = fis.read(byteBuffer, 0, lenght);
						if (realLen == lenght) {
							strMcode = new String(byteBuffer, 0, realLen);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
				String selection = MediaStore.Downloads.TITLE + "=?";
				String[] selectionArg = {CommonActivity.getInstance().getPackageName() + ".mcode"};
				ContentResolver contentResolver = CommonActivity.getInstance().getContentResolver();

				String[] projection = new String[]{MediaStore.Downloads._ID};
				Cursor cursor = contentResolver.query(collection, projection, selection, selectionArg, null);
				boolean isFirst = false;
				// No cursor or no row means no saved entry, so a new Downloads entry is inserted
				// under Download/<package>/ and a fresh UUID is written into it.
				if (cursor == null || !cursor.moveToFirst()) {
					isFirst = true;
				}
				if (isFirst) {
					if (cursor != null) {
						cursor.close();
					}
					ContentValues values = new ContentValues();
					values.put(MediaStore.Downloads.DISPLAY_NAME, CommonActivity.getInstance().getPackageName() + ".mcode");
					values.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
					values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + CommonActivity.getInstance().getPackageName() + "/");
					Uri insertUri = contentResolver.insert(collection, values);
					// The UUID is made only when the insert succeeded and nothing is cached; if
					// insert returns null, strMcode keeps its earlier value, which may be null.
					if (insertUri != null && TextUtils.isEmpty(strMcode)) {
						strMcode = UUID.randomUUID().toString();
						OutputStream output = null;
						try {
							output = contentResolver.openOutputStream(insertUri);
							// length() is used as the byte count, which matches here because a
							// UUID string is ASCII.
							output.write(strMcode.getBytes(), 0, strMcode.length());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (output != null) {
								try {
									output.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					// Column 0 is _ID, the only projected column; the entry's content Uri is built
					// from it and read under the same 1–127 byte rule.
					Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
					try {
						ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
						fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

						int lenght = fis.available();
						if (lenght > 0 && lenght < 128) {
							byte[] byteBuffer = new byte[128];
							int realLen = fis.read(byteBuffer, 0, lenght);
							if (realLen == lenght) {
								strMcode = new String(byteBuffer, 0, realLen);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					cursor.close();
				}
			}
		}
		return strMcode;
	}

	public static String registerPush(String packageName) {
		// Always returns "", whatever packageName is.
		return "";
	}

	public static boolean isAvaiableSDcard() {
		try {
			String sdStatus = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts; a read-only mount is reported as unavailable.
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			}
		} catch (Exception ex) {
			log(ex);
		}
		return false;
	}

	public static int checkWritePermission() {
		int ret = 0;
		// Returns 1 when WRITE_EXTERNAL_STORAGE is granted, else 0.
		if( ContextCompat.checkSelfPermission(CommonActivity.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			ret = 1;
		}
		return ret;
	}

	public static boolean onCopyClick(String text) {
		ClipboardManager clip = (ClipboardManager)CommonActivity.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns false only when the clipboard service or text is null; an empty string is still
		// copied.
		if(clip != null && text != null) {
			ClipData clipData = ClipData.newPlainText("Label", text);
			clip.setPrimaryClip(clipData);
			return true;
		}
		return false;
	}
	public static void showStarAppariseView() {
		// The in-app review flow is launched only after requestReviewFlow succeeds, and its
		// outcome is not reported back to the caller.
		ReviewManager manager = ReviewManagerFactory.create(Objects.requireNonNull(CommonActivity.getInstance()));
		Task<ReviewInfo> requestReviewFlow = manager.requestReviewFlow();
		requestReviewFlow.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(Objects.requireNonNull(CommonActivity.getInstance()), reviewInfo);
				flow.addOnCompleteListener(task2 -> {
				});
			} else {
				((ReviewException) Objects.requireNonNull(task.getException())).getErrorCode();
			}
		});
	}//end showStarAppariseView
}
