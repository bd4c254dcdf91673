/*
 * Android entry activity that sets up analytics, attribution, billing, sign-in and support SDKs,
 * then acts as the bridge that the game calls through numeric message ids. onCreate starts
 * Firebase Analytics, Remote Config, AppsFlyer and the Facebook app-events logger; initSDK later
 * records the player's session and server ids once both are known, and creates the Facebook logger
 * used by event messages. handleMessage routes each id to Google Play Games, Facebook, billing,
 * analytics, picture picking or permission requests, and catches any exception so that a bad
 * message is only logged. Activity results go through the Google, Facebook and picture-picker
 * handlers in turn before reaching the base class.
 */
package com.pridetra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.inapp.BillingClientPurchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.GooglePlayGameServices;
import com.pridetra.ext.MyFirebaseIdService;
import com.pridetra.ext.MyHelpshiftImpl;
import com.pridetra.ext.NativeHelper;
import com.pridetra.game.common.PermissionsCheck;
import com.pridetra.game.common.PicturePicker;
import com.pridetra.game.common.Toolkits;
import com.pridetra.strike3.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also serves as the PicturePicker callback, so a picked or captured photo comes back through
 * doPhotoSave.
 */
public class AppMainUI extends CommonActivity implements PicturePicker.Task {

    /**
     * Only ever assigned false, including by message 8000.
     */
    public boolean isKacahavaEnable = false;

    /**
     * Gates each AppsFlyer event sent from this class (remote prediction, game events, JSON
     * purchase events and af_purchase); message 8001 sets it to true.
     */
    public boolean isAppsFlyerEnable = true;

    /**
     * Assigned in onCreate; if AppsFlyer setup throws before the assignment, it stays null and
     * later logEvent calls throw into their surrounding catch blocks.
     */
    public AppsFlyerLib appsFlyerLib;

    /**
     * Facebook app-events logger; created only in initSDK and cleared in onDestroy, and the event
     * branches of message 8002 use it directly.
     */
    public AppEventsLogger logger = null;

    public GooglePlayGameServices theGoogleServices = new GooglePlayGameServices();
    public FacebookSdkImpl theFacebook = new FacebookSdkImpl();
    public FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Paired with WRITE_PERMISSION_CODE: checkWritePermission requests this set under that code,
     * and onRequestPermissionsResult checks the same pair to decide whether to show the denial
     * dialog again.
     */
    public static final String[] PERMS_WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int WRITE_PERMISSION_CODE = 110;

    /**
     * Receives EasyPermissions results and runs the deferred camera or album tasks from message 8
     * once their permission is granted.
     */
    public PermissionsCheck thePermissionsHandle = new PermissionsCheck(this);
    public PicturePicker thePicturePicker = new PicturePicker(this, this);

    /*Remote Config keys*/
    public static final String REMOTE_CONFIG_PREDICT_KEY = "will_pay";

    /**
     * Initialised in onCreate; firebaseRemoteFetch reads the prediction flag from it.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final String SoN_Api_Key = "";
    private static final String SoN_Access_Token= "";

    /**
     * Number of time-tick messages received since onCreate; the tick branch of handleMessage stops
     * reporting "running" once it reaches 100 or a session exists.
     */
    public int loginTimeCounter = 0;
    /**
     * Stays null until initSDK gets non-empty session and server ids; the tick handler treats null
     * as "not logged in yet".
     */
    public String theSessionId = null;
    public String theServerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// When this activity is not the root of its task, every step below is skipped and only the
    	// base class is created.
    	if(!isTaskRoot()){
    		return;
    	}

		NativeHelper.log("new AppMainUI");

		theGoogleServices.init(this);

        // Billing is started here and restarted in onResume if its instance has gone away.
        BillingClientPurchase.initIAB();

		MyHelpshiftImpl.init(getApplication());

    	try{
    		// The APP_OPEN event carries the app's version code and version name so opens can be
    		// split by build.
    		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    		Bundle b = new Bundle();
			b.putInt("VersionCode", NativeHelper.getVersionCode());
			b.putString("VersionName", NativeHelper.getVersionName());
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, b);
        }catch(Exception e){
        	NativeHelper.log(e);
        }

		// Session and server ids are cleared on each creation; initSDK fills them in again after
		// login.
		theSessionId = null;
		theServerId = null;

		loginTimeCounter = 0;

    	//remote config 获取预测是否付费
         try {
             mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
             // A minimum fetch interval of 1800 seconds means a fetch within 30 minutes of the
             // last one is served from the cached values.
             FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                         .setMinimumFetchIntervalInSeconds(1800)
                         .build();
             mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings );
             // Defaults from the XML resource apply until a fetched value is activated, so the
             // will_pay flag always has a value to read.
             mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
             firebaseRemoteFetch();
         }catch(Exception e){
             NativeHelper.log(e);
         }

		//init appsflyer sdk
		try {
			appsFlyerLib = AppsFlyerLib.getInstance();
			appsFlyerLib.setDebugLog(true);
			// A zero interval counts every foreground as a new session.
			appsFlyerLib.setMinTimeBetweenSessions(0); //0 for tracking every session

			// The conversion callbacks only write to the debug log; no conversion data is stored.
			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
				@Override
				public void onConversionDataSuccess(Map<String, Object> conversionData){
					Log.d("appsFlyerLib init", "Launch sent successfully, got 200 response code from server");
				}

				@Override
				public void onConversionDataFail(String errorMessage) {
					Log.d("appsFlyerLib init", "Launch failed to be sent:\n" +
							"Error description: " + errorMessage);
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
				}
			};
			// With this set, AppsFlyer holds back launch reporting until a customer user id is
			// supplied, which the block after start() does.
			appsFlyerLib.waitForCustomerUserId(true);
			appsFlyerLib.setAppInviteOneLink("YOUR_ONELINK_ID");
			// Only logs the routing target: a found link uses deep_link_value, falling back to the
			// fruit_name parameter, and gives up when both are empty; not-found and error results
			// are logged and ignored.
			appsFlyerLib.subscribeForDeepLink(new DeepLinkListener(){
				@Override
				public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult){
					DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
					DeepLink deepLinkObj;

					if (dlStatus == DeepLinkResult.Status.FOUND) {
						NativeHelper.log("Deep link found");
						// Deep link object
						deepLinkObj = deepLinkResult.getDeepLink();

						try {
							// If the deep link object is null, toString throws and the handler
							// stops here.
							NativeHelper.log("The DeepLink data is: " + deepLinkObj.toString());
						} catch (Exception e) {
							NativeHelper.log("DeepLink data came back null");
							return;
						}

						// is the link deferred ?
						if (deepLinkObj.isDeferred() == true) {
							NativeHelper.log("This is a deferred deep link");
						} else {
							NativeHelper.log("This is a direct deep link");
						}

						try {
							String deepLinkStr = deepLinkObj.getDeepLinkValue();
							// The referrer id is looked up in the click event under deep_link_sub2
							// and only logged.
							if (deepLinkObj.getClickEvent().has("deep_link_sub2")) {
								String referrerID = deepLinkObj.getStringValue("deep_link_sub2");
								NativeHelper.log("The referrerID is: " + referrerID);
							} else {
								NativeHelper.log("deep_link_sub2/Referrer ID not found");
							}

							// Example: a link whose deep_link_value is empty but whose fruit_name
							// is "apples" is treated as an old-style link routed to "apples".
							if (deepLinkStr == null || deepLinkStr.equals("")) {
								NativeHelper.log("deep_link_value returned null");
								deepLinkStr = deepLinkObj.getStringValue("fruit_name");
								if (deepLinkStr == null || deepLinkStr.equals("")) {
									NativeHelper.log("deep_link_value returned null");
									return;
								} else {
									NativeHelper.log("fruit_name is " + deepLinkStr + ". This is an old link");
								}
							}
							// The DeepLink will route to deeplinkStr
							NativeHelper.log("The DeepLink will route to: " + deepLinkStr);

						} catch (Exception e) {
							NativeHelper.log("There's been an error: " + e.toString());
							return;
						}
						NativeHelper.log("deepLinkObj" + deepLinkObj);
					} else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
						NativeHelper.log("Deep link not found");
						return;
					} else {
						DeepLinkResult.Error dlError = deepLinkResult.getError();
						NativeHelper.log("There was an error getting Deep Link data: " + dlError.toString());
						return;

					}

				}
			});
			appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
			appsFlyerLib.start(this);
			// When no customer user id has been stored yet, the AppsFlyer device UID is used as
			// the customer id, which also releases the session held back by waitForCustomerUserId.
			if(AppsFlyerProperties.getInstance().getString("AppUserId") == null){
				appsFlyerLib.setCustomerIdAndLogSession(appsFlyerLib.getAppsFlyerUID(this), this);
			}

		}catch(Exception ex){
			NativeHelper.log(ex);
		}

		//init fb
		AppEventsLogger.activateApp(this.getApplication());

    }

    /**
     * Asynchronous; the listener runs on this activity once fetch and activate finish, whether or
     * not the fetch succeeded, so a failed fetch reads the default or last activated value.
     */
    private void firebaseRemoteFetch(){
	    mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this,
				new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(@NonNull Task<Boolean> task) {
						// When the will_pay flag is true the player is reported as a predicted
						// payer to Firebase and, if enabled, to AppsFlyer as Prediction_payer with
						// no parameters.
						if(mFirebaseRemoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY)){
							//上报firebase Analytic
                            mFirebaseAnalytics.logEvent("prediction_payer", new Bundle());
                            if(isAppsFlyerEnable){
								HashMap<String, Object> eventValue = new HashMap<String, Object>();
								// requireNonNull throws if getContext() returns null, and the
								// event is then not sent.
								appsFlyerLib.logEvent(Objects.requireNonNull(getContext()), "Prediction_payer", eventValue, new AppsFlyerRequestListener() {
									@Override
									public void onSuccess() {
										Log.d("appsflyerEvent:", "Event sent successfully");
									}

									@Override
									public void onError(int i, @NonNull String s) {
										Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
												"Error code: " + i + "\n"
												+ "Error description: " + s);
									}
								});
							}


						}
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, thePermissionsHandle);
		if (requestCode == WRITE_PERMISSION_CODE && !EasyPermissions.hasPermissions(this, PERMS_WRITE)) {
			// Ties the user to a loop: the dialog's OK button calls checkWritePermission again,
			// which re-requests under the same code and returns here.
			showDenyPermissionAlert();
		}
	}

	private void showDenyPermissionAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.DenyPermissionAlert))
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								checkWritePermission();
							}
						}).create();
		alertDialog.show();
	}

    @Override
    public void initSDK(String sessionId, String aServerId){
    	super.initSDK(sessionId, aServerId);
    	if(!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(aServerId)){
			theSessionId = sessionId;
			theServerId = aServerId;

            if(mFirebaseAnalytics != null){
            	mFirebaseAnalytics.setUserProperty("UserId", sessionId);
				mFirebaseAnalytics.setUserProperty("ServerId", aServerId);
				// LoginTime is the current time in epoch milliseconds, stored as a string because
				// user properties take strings.
				mFirebaseAnalytics.setUserProperty("LoginTime", String.valueOf((new Date()).getTime()));
				mFirebaseAnalytics.setUserProperty("Country", NativeHelper.getCountry());
				mFirebaseAnalytics.setUserProperty("Language", NativeHelper.getLanguage());
				mFirebaseAnalytics.setUserProperty("DeviceName", NativeHelper.getDeviceName());
				mFirebaseAnalytics.setUserProperty("DeviceVersion", NativeHelper.getDeviceVersion());
				mFirebaseAnalytics.setUserProperty("VersionName", NativeHelper.getVersionName());
				mFirebaseAnalytics.setUserProperty("VersionCode", ""+NativeHelper.getVersionCode());
				String advertisingId = "";
				try {
					// getAdvertisingIdInfo is a blocking call that throws on the main thread; any
					// failure, or limited ad tracking, leaves advertisingId empty, and the empty
					// value is still written as the property.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
					if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
						advertisingId = adInfo.getId();
					} else {
						NativeHelper.log("isLimitAdTrackingEnabled is true");
					}
				} catch (Exception e) {
					NativeHelper.log(e);
				}
				if(TextUtils.isEmpty(advertisingId) == true){
					NativeHelper.log("can not get the AdvertisingId");
				}else{
					NativeHelper.log("AdvertisingId = " + advertisingId);
				}
				mFirebaseAnalytics.setUserProperty("AdvertisingId", advertisingId);

				//login
				Bundle bundle = new Bundle();
				bundle.putString("userid", sessionId);
				bundle.putString("serverid", aServerId);
				mFirebaseAnalytics.logEvent("login", bundle);
			}

    		// Runs whether or not Firebase Analytics was created.
    		MyFirebaseIdService.onTokenRefresh();
    		MyHelpshiftImpl.onGameOpen(sessionId, aServerId);
			theFacebook.initSdk(AppMainUI.this);

    		logger = AppEventsLogger.newLogger(this);
    	}
    }

    /**
     * Casts the instance held by CommonActivity, so it throws ClassCastException if that instance
     * is not an AppMainUI.
     */
    public static AppMainUI getInstance(){
    	return (AppMainUI)CommonActivity.getInstance();
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	Log.d("debug", "----------------onResume-----------------");

        // A null billing instance, for example after onDestroy disposed it, means billing is
        // started fresh; otherwise purchases are queried again on each resume.
        if (BillingClientPurchase.instance == null) {
            BillingClientPurchase.initIAB();
        } else {
            BillingClientPurchase.queryPurchases();
        }
    }

    @Override
    protected void onPause(){
    	super.onPause();
    	Log.d("debug", "----------------onPause-----------------");
    }

    @Override
    protected void onDestroy(){
    	Log.d("debug", "----------------onDestroy-----------------");

        // Billing and the logger are released before the base class tears down the activity.
        BillingClientPurchase.dispose();
    	logger = null;
    	super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("debug", "onActivityResult, request:" + requestCode + ", result:" + resultCode);
		boolean result = theGoogleServices.handleActivityResult(requestCode, resultCode, data);
		Log.d("debug", "GooglePlayGameServices.onActivityResult:" + result + " with " + requestCode);

		if(!result && theFacebook != null){
			result = theFacebook.handleActivityResult(requestCode, resultCode, data);
			Log.d("debug", "FacebookSdkImpl.onActivityResult:" + result + " with " + requestCode);
		}

		// The picture picker always sees the result, even when an earlier handler already consumed
		// it.
		thePicturePicker.onActivityResult(this, requestCode, resultCode, data);

		if(!result){
			Log.d("debug", "At last, call Activity.onActivityResult with " + requestCode);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void doPhotoSave(String uri) {
		photoSaveSuccess(uri);
	}

	/**
	 * Static so it can be called without an instance; an empty or null uri is dropped and only a
	 * non-empty one goes to submitUserHead.
	 */
	public static void photoSaveSuccess(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			submitUserHead(uri);
		}
	}

    /**
     * Parameters arrive as string extras named msg1 to msg4 in the bundle; an exception anywhere,
     * such as a null bundle or a non-numeric score, is caught at the bottom and only logged.
     */
    public void handleMessage(int msgId, Bundle bundle){
		try {
            if(msgId == 10){

    			theGoogleServices.signIn();
    		}else if(msgId == 11){

                theGoogleServices.signOut();
            }else if(msgId == 12){

    			// Id 12 signs out of Google Play Games, then signs in again 500 ms later on
    			// theMsgHandler.
    			theGoogleServices.signOut();
    			theMsgHandler.postDelayed(new Runnable(){
						@Override
						public void run(){
    						theGoogleServices.signIn();
						}
					}, 500);
    		}else if(msgId == 13){

    			theFacebook.signOut();
    		}else if(msgId == 14){

    			theFacebook.signOut();
    			// Id 14 signs out of Facebook and, after 500 ms, sends message 15, the id that
    			// maps to a Facebook sign-in below.
    			theMsgHandler.postDelayed(new Runnable(){
						@Override
						public void run(){
    						theMsgHandler.sendEmptyMessage(15);
						}
					}, 500);
    		}else if(msgId == 15){

    			theFacebook.signIn();
    		}else if(msgId == 16){

                BillingClientPurchase.queryInventory();
    		}else if(msgId == 17){

                BillingClientPurchase.doPurchase(bundle.getString("msg1"), bundle.getString("msg2"));
    		}else if(msgId == 18){

                BillingClientPurchase.doConsume(bundle.getString("msg1"));
    		}else if(msgId == 100){
    			// Id 100 logs a Firebase event named by msg1 with msg2 as its "message" parameter;
    			// for "levelup" the same value is also sent as "level".
    			String eventName = bundle.getString("msg1");
    			String message = bundle.getString("msg2");
    			if(mFirebaseAnalytics != null && eventName != null){
                    Bundle b = new Bundle();
					b.putString("message", message);
					if("levelup".equals(eventName)){
						b.putString("level", message);
					}

					mFirebaseAnalytics.logEvent(eventName, b);
    			}
    		}else if(msgId == 2000){

    		}else if(msgId == 7000){

    			theGoogleServices.signInAndShowLeaderboard();
    		}else if(msgId == 7001){

    			theGoogleServices.signInAndShowAchievements();
    		}else if(msgId == 7002){
    			String achievementId = bundle.getString("msg1");
    			if(!TextUtils.isEmpty(achievementId)){
    				theGoogleServices.unlockAchievement(achievementId);
    			}
    		}else if(msgId == 7003){
    			String achievementId = bundle.getString("msg1");
    			String level = bundle.getString("msg2");
    			if(!TextUtils.isEmpty(achievementId) && !TextUtils.isEmpty(level)){
    				// The level value is only required to be non-empty; it is not passed on.
    				theGoogleServices.unlockAchievement(achievementId);
    			}
    		}else if(msgId == 7004){
    			String achievementId = bundle.getString("msg1");
    			if(!TextUtils.isEmpty(achievementId)){
    				theGoogleServices.incrementAchievement(achievementId);
    			}
    		}else if(msgId == 7005){
    			String leaderboardId = bundle.getString("msg1");
    			String score = bundle.getString("msg2");
    			if(!TextUtils.isEmpty(leaderboardId) && !TextUtils.isEmpty(score)){
    				// Integer.parseInt throws on a non-numeric score, which the outer catch logs
    				// without submitting.
    				theGoogleServices.submitScore(leaderboardId, Integer.parseInt(score));
    			}
    		}else if(msgId == 8000){
    			isKacahavaEnable = false;
    		}else if(msgId == 8001){
    			isAppsFlyerEnable = true;
    		}else if(msgId == 8002){

				// Id 8002 reports one game event to Facebook, then AppsFlyer, then Firebase; the
				// Facebook step needs a session id and level and, except for Opens, maps only the
				// listed names.
				String eventName = bundle.getString("msg1");
				String level = bundle.getString("msg2");
				String sessionId = bundle.getString("msg3");
				NativeHelper.log(eventName);
				NativeHelper.log(level);
				NativeHelper.log(sessionId);
				if("Opens".equals(eventName)){
					// no Facebook event for app opens
				}else if("FinishTutorial".equals(eventName) && sessionId != null && level != null){
                Bundle params = new Bundle();
					params.putString("fb_success", "1");
					params.putString("fb_content_id",sessionId);
					// The tutorial event carries the session id as its content id and sets
					// fb_success to "1".
					logger.logEvent("fb_mobile_tutorial_completion", params);
				}else if("LevelCompletes".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("fb_mobile_level_achieved", params);
				}else if("Level_8_Achieved".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("Level_8_Achieved", params);
				}else if("Level_20_Achieved".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("Level_20_Achieved", params);
				}else if("Level_30_Achieved".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("Level_30_Achieved", params);
				}else if("Completed_Registration".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("Completed_Registration", params);
				}else if("Base_Level_4_Achieved".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("Base_Level_4_Achieved", params);
					}
				else if("First_Payment".equals(eventName) && sessionId != null && level != null){
					Bundle params = new Bundle();
					params.putString("fb_level", level);
					logger.logEvent("First_Payment", params);
				}


				try {
    				if(isAppsFlyerEnable){
						Map<String, Object> eventValue = new HashMap<String, Object>();
						// AppsFlyer gets the event under its game name with sessionid and level
						// parameters, even when either is null.
						eventValue.put("sessionid", sessionId);
    					eventValue.put("level", level);

						appsFlyerLib.logEvent(this, eventName, eventValue, new AppsFlyerRequestListener() {
							@Override
							public void onSuccess() {
								Log.d("appsflyerEvent:", "Event sent successfully");
							}

							@Override
							public void onError(int i, @NonNull String s) {
								Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
										"Error code: " + i + "\n"
										+ "Error description: " + s);
							}
						});

					}
				}catch(Exception ex) {
					NativeHelper.log(ex);
				}

				try{
					// First_Payment ends handling here, so it is not sent to Firebase.
					if("First_Payment".equals(eventName)){
						return;
					}else{
						if(sessionId != null && level != null && eventName != null){
                        Bundle b = new Bundle();
							b.putString("sessionid", sessionId);
							b.putString("level", level);

							// Firebase only gets the event when name, session id and level are all
							// present.
							mFirebaseAnalytics.logEvent(eventName, b);
						}
					}
				}catch(Exception ex){
					NativeHelper.log(ex);
				}
			}else if(msgId == 8003){
				// Id 8003 opens this app's store listing.
				openAppsInMarket();
			}else if(msgId == 20171222){
				//time tick
				loginTimeCounter += 1;
				if (theSessionId == null && loginTimeCounter < 100) {
					try {
	              Bundle b = new Bundle();
						b.putInt("tick", loginTimeCounter);
						b.putString("mode", "running");
	                 mFirebaseAnalytics.logEvent("login_tick", b);
					} catch (Exception ex) {
						NativeHelper.log(ex);
					}
				} else {
					try {
	              Bundle b = new Bundle();
						b.putInt("tick", loginTimeCounter);
						b.putString("mode", (theSessionId == null) ? "timeout" : "OK");
	                 mFirebaseAnalytics.logEvent("login_tick", b);
					} catch (Exception ex) {
						NativeHelper.log(ex);
					}
				}
			} else if (msgId == 8) {
					String filePath = bundle.getString("msg1");
					String fileName = bundle.getString("msg2");
					String width = bundle.getString("msg3");
					String height = bundle.getString("msg4");
					// Both strings must be present and not the literal "undefined"; fileName then
					// picks the source, "1" for the camera and "2" for the album, and any other
					// value does nothing.
					if (filePath == null || filePath.equals("undefined")) {
						return;
					}
					if (fileName == null || fileName.equals("undefined")) {
						return;
					}
					if ("1".equals(fileName)) {
						// The camera picker runs only once CAMERA is granted; the permission
						// handler shows the rationale string when asking.
						thePermissionsHandle.doTask(
								201804201,
								() -> thePicturePicker.showPicturePickerByCamera(CommonActivity.getInstance()),
								Toolkits.getString(R.string.rationale_camera, this),
								new String[]{android.Manifest.permission.CAMERA}
						);
					} else if ("2".equals(fileName)) {
						String permission;
						// From API 33 image reads need READ_MEDIA_IMAGES; older versions use
						// READ_EXTERNAL_STORAGE.
						if (Build.VERSION.SDK_INT < 33) {
							permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
						} else {
							permission = android.Manifest.permission.READ_MEDIA_IMAGES;
						}
						thePermissionsHandle.doTask(
								201804202,
								() -> thePicturePicker.showPicturePickerByAlbum(),
								Toolkits.getString(R.string.rationale_storage, this),
								new String[]{permission}
						);
					}
			} else if (msgId == 900001) {
				return;
			} else if (msgId == 20180930) {
				checkWritePermission();
				return;
			} else if (msgId == 20191129) {
				// Firebase event described as JSON; "eventName" names the event, the other keys become parameters
				Bundle b = new Bundle();
				// Example: {"eventName":"shop_open","tab":"gems"} logs Firebase event shop_open
				// with parameter tab = "gems"; a missing eventName or invalid JSON throws, and
				// nothing is logged.
				String eventJson = bundle.getString("msg1");
				try {
					JSONObject eventObject = new JSONObject(eventJson);
					for(Iterator<String> keys = eventObject.keys(); keys.hasNext();) {
						String keyName = keys.next();
						String value = eventObject.getString(keyName);
						if(keyName.equals("eventName")){
							continue;
						}
						b.putString(keyName, value);
					}
					mFirebaseAnalytics.logEvent(eventObject.getString("eventName"), b);
				}catch(Exception ex) {
					// malformed event data is ignored
				}

			} else if(msgId == 20200610){
				uploadUserHeadImage(bundle.getString("msg1"));
				return;
			} else if(msgId == 20231020){
				// Same JSON layout as the Firebase branch, but the remaining keys become AppsFlyer
				// event values; nothing is sent when AppsFlyer is disabled.
				String purchaseJson = bundle.getString("msg1");
				try {
					if (isAppsFlyerEnable) {
						Map<String, Object> eventValue = new HashMap<String, Object>();
						JSONObject purchaseObject = new JSONObject(purchaseJson);
						for(Iterator<String> keys = purchaseObject.keys(); keys.hasNext();) {
							String keyName = keys.next();
							String value = purchaseObject.getString(keyName);
							if(keyName.equals("eventName")){
								continue;
							}
							eventValue.put(keyName, value);
						}
						appsFlyerLib.logEvent(this, purchaseObject.getString("eventName"), eventValue, new AppsFlyerRequestListener() {
							@Override
							public void onSuccess() {
								Log.d("appsflyerEvent:", "Event sent successfully");
							}

							@Override
							public void onError(int i, @NonNull String s) {
								Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
										"Error code: " + i + "\n"
										+ "Error description: " + s);
							}
						});
					}
				}catch(Exception ex) {
					// malformed event data is ignored
                }
			}

		}catch(Exception ex){
			NativeHelper.log(ex);
		}

    }

	/**
	 * Reports a completed purchase to AppsFlyer as af_purchase in USD; the revenue is taken from
	 * the price tier embedded in the SKU names, not from the purchase itself.
	 */
	public void sendPurchaseEvent(Purchase purchase) {
        if (purchase == null) {
            return;
        }
		float cost = 0.99F;

		try {
          ArrayList<String> args = purchase.getSkus();
			NativeHelper.log("sendPurchaseEvent:" + args);

			// Each SKU overwrites cost, so with several SKUs the last one decides; indexOf(...) >
			// 0 needs the tier after the first character. Example: "gems.24.pack" fails ".0.",
			// ".2.", ".4.", ".9." and ".19.", then matches ".24.", giving 24.99; a SKU with no
			// tier gives 0.99.
			for(int i = 0; i < args.size(); i++) {
				if(args.get(i).indexOf(".0.") > 0) {
					cost = 0.99F;
				}else if(args.get(i).indexOf(".2.") > 0) {
					cost = 2.99F;
				}else if(args.get(i).indexOf(".4.") > 0) {
					cost = 4.99F;
				}else if(args.get(i).indexOf(".9.") > 0) {
					cost = 9.99F;
				}else if(args.get(i).indexOf(".19.") > 0) {
					cost = 19.99F;
				}else if(args.get(i).indexOf(".24.") > 0) {
					cost = 24.99F;
				}else if(args.get(i).indexOf(".49.") > 0) {
					cost = 49.99F;
				}else if(args.get(i).indexOf(".99.") > 0) {
					cost = 99.99F;
				}else{
					cost = 0.99F;
				}
			}

			try {
				if (isAppsFlyerEnable) {
					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("af_currency", "USD");
					eventValue.put("af_revenue", cost);
					// The order id goes with the revenue event.
					eventValue.put("af_order_id", purchase.getOrderId());
					appsFlyerLib.logEvent(this, "af_purchase", eventValue, new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
                            Log.d("appsflyerEvent:", "Event sent successfully");
						}

						@Override
						public void onError(int i, @NonNull String s) {
                            Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
                                    "Error code: " + i + "\n"
                                    + "Error description: " + s);
						}
					});
				}
			}catch(Exception ex) {
				NativeHelper.log(ex);
			}
		}catch(Exception ex) {
			NativeHelper.log(ex);
		}
	}

	/**
	 * Opens the store app through a market URI; if starting that intent throws, for example when
	 * no app handles the scheme, the same listing is opened as a web page.
	 */
	public void openAppsInMarket(){
    	try{
    		Uri uri = Uri.parse("market://details?id=com.babilgames.androidstrike");
    		Intent it = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(it);
    	}catch(Exception ex){
    		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.babilgames.androidstrike");
    		Intent it = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(it);
    	}
    }

    /**
     * Requests write storage only if it is missing, with the denial text as rationale; the answer
     * arrives in onRequestPermissionsResult under WRITE_PERMISSION_CODE.
     */
    private void checkWritePermission() {
		if (!EasyPermissions.hasPermissions(this, PERMS_WRITE)) {
			EasyPermissions.requestPermissions(this, getString(R.string.DenyPermissionAlert), WRITE_PERMISSION_CODE, PERMS_WRITE);
		}
    }
}
