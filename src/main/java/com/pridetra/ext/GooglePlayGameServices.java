/*
 * Signs the player in to Google and Google Play Games through one GoogleApiClient. It opens the
 * leaderboard and achievement screens and sends achievement and score updates for the main
 * activity. init must run first, because every other method uses the client and availability
 * object it stores. signIn connects the client in optional mode, and onConnected then launches the
 * Google sign-in intent under RC_SIGN_IN. The host activity must pass its results to
 * handleActivityResult, which calls handleSignInResult. Two pending flags keep a leaderboard or
 * achievements request across the sign-in round trip, and a successful sign-in with an ID token
 * passes the email and token to the JavaScript layer on the GL thread.
 */
package com.pridetra.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.pridetra.AppMainUI;
import com.pridetra.strike3.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Registered in init as both the connection callback and the failure listener, so every connect,
 * suspend and failure event of the client arrives here.
 */
public class GooglePlayGameServices 
    implements  GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request codes passed to startActivityForResult and to the Play services dialogs.
     * handleActivityResult matches on these values, so each must differ from the others.
     */
    public static final int RC_SIGN_IN = 31125;
    public static final int REQUEST_CODE_TOKEN_AUTH = 31126;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 31127;
    public static final int RC_LEADERBOARDS = 32128;
    public static final int RC_ACHIEVEMENTS = 32129;
    /**
     * Tag used for the android Log calls in this class.
     */
    public static final String TAG = "debug";

    private AppMainUI theAppMainUI = null;

    /**
     * Set while a resolution activity for a connection failure is pending, so repeated
     * onConnectionFailed callbacks do not start a second one. It is cleared by signIn, by any
     * RC_SIGN_IN result, or when no resolution could be started.
     */
    private boolean        mResolvingConnectionFailure = false;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleApiAvailability mGoogleService = null;

    /**
     * Record that the user asked for leaderboards or achievements before being signed in. After a
     * successful sign-in, handleSignInResult consumes at most one of them, and it checks
     * leaderboards first.
     */
    private boolean        bShowLeaderboard = false;
    private boolean        bShowAchievements = false;

    /**
     * Must be called before any other method. It builds the client but does not connect it. The
     * client asks for the email and for an ID token for the server client ID in the string
     * resources, plus the Games scope.
     */
    public void init(AppMainUI act)
    {
        theAppMainUI = act;
        mGoogleService = GoogleApiAvailability.getInstance();
        
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestEmail()
            .requestIdToken(act.getString(R.string.server_client_id))
            .build();
        
        mGoogleApiClient = new GoogleApiClient.Builder(act)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .build();
    }
    
    /**
     * Counts only SUCCESS as available, so any other status, including one the user could fix by
     * updating, gives false.
     */
    public boolean isAvailable(Activity act)
    {
        return mGoogleService.isGooglePlayServicesAvailable(act) == ConnectionResult.SUCCESS;
    }
    
    /**
     * Reports signed in whenever the client is connected, even if the Games API part did not
     * connect. Callers that use Games also check hasConnectedApi.
     */
    public boolean isSignedIn() 
    {
        boolean bRtn = (mGoogleApiClient != null && mGoogleApiClient.isConnected());
        NativeHelper.log("isSignedIn: " + bRtn);
        
        if (bRtn)
        {
            NativeHelper.log("hasConnectedApi(Games.API): " + mGoogleApiClient.hasConnectedApi(Games.API));
        }
        
        return bRtn;
    }
    
    /**
     * Does nothing when the client is null or disconnected. Otherwise it signs out of Games (only
     * if that API connected), then out of Google sign-in, then disconnects. Each step has its own
     * catch, so a throw in one step still lets the later steps run.
     */
    public void signOut()
    {
        try
        {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
            {
                try
                {
                    if (mGoogleApiClient.hasConnectedApi(Games.API))
                    {
                        Games.signOut(mGoogleApiClient);
                    }
                }
                catch (Exception e) {NativeHelper.log(e);}
                
                try { Auth.GoogleSignInApi.signOut(mGoogleApiClient); }
                catch (Exception e) {NativeHelper.log(e);}
                
                if (mGoogleApiClient.isConnected()) { mGoogleApiClient.disconnect(); }
            }
        }
        catch (Exception e) {NativeHelper.log(e);}
    }
    
    /**
     * Connects only when Play services reports SUCCESS. If the error is user-resolvable, it shows
     * the platform's fix-up dialog with REQUEST_GOOGLE_PLAY_SERVICES; otherwise it shows a short
     * toast with the error string. A successful connect continues in onConnected, a failed one in
     * onConnectionFailed.
     */
    public void signIn() 
    {
        // Start with the resolution flag false.
        mResolvingConnectionFailure = false;

        //Make sure Google Play services is installed and up to date before
        //trying to do anything.
        int isAvailable = mGoogleService.isGooglePlayServicesAvailable(theAppMainUI);
        if (isAvailable == ConnectionResult.SUCCESS) 
        {
            Log.d(TAG, "try signIn");
            
            {
                //Connect to Google Play services.
                mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            }
        }
        else
        {
            // Google Play services isn't usable, see if we can fix it.
            if (mGoogleService.isUserResolvableError(isAvailable))
            {
                // showErrorDialogFragment returns false when it could not show a dialog, and the
                // toast in the else branch covers that case.
                boolean isError = mGoogleService.showErrorDialogFragment(theAppMainUI, isAvailable, REQUEST_GOOGLE_PLAY_SERVICES);
                if (isError) {/* Let's make the user fix their Google Play Services*/}
                else {Toast.makeText(theAppMainUI, mGoogleService.getErrorString(isAvailable), Toast.LENGTH_SHORT).show();}
            }
            else
            {
                Toast.makeText(theAppMainUI, mGoogleService.getErrorString(isAvailable), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Returns true only for RC_SIGN_IN and REQUEST_CODE_TOKEN_AUTH, so the caller can tell the
     * result was consumed. For sign-in, both OK and CANCELED are parsed into a GoogleSignInResult,
     * so a cancel is reported through the failure branch of handleSignInResult. Any other sign-in
     * code shows an error dialog and signs out. For other request codes, RESULT_RECONNECT_REQUIRED
     * signs out, and if it came from the leaderboard or achievement screen the app restarts; the
     * method still returns false then.
     */
    public boolean handleActivityResult(int requestCode, final int resultCode, Intent data)
    {
        Log.d(TAG, "ActivityResult.requestCode=" + requestCode);
        Log.d(TAG, "ActivityResult.resultCode=" + resultCode);
        
        if (requestCode == RC_SIGN_IN) {
            // Clearing the flag here lets the next onConnectionFailed start a new resolution.
            mResolvingConnectionFailure = false;
            
            if (resultCode == Activity.RESULT_OK) {
                // Signed in successfully, show authenticated UI.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result, true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Sign in was canceled by the user.
    
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result, true);
            } else {
                // signin_other_error is the message used when neither a known Games result code
                // nor a Play services dialog applies.
                showActivityResultError(theAppMainUI, requestCode, resultCode, R.string.signin_other_error);
                this.signOut();
            }
    
            return true;
        } else if (requestCode == REQUEST_CODE_TOKEN_AUTH) {
            // Runs onConnected again, which relaunches the sign-in intent; onConnected does not
            // read the null hint.
            onConnected(null);
            return true;
        }
        else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
        {
            this.signOut();
            
            if (requestCode == RC_LEADERBOARDS
             || requestCode == RC_ACHIEVEMENTS)
            {
                NativeHelper.restart();    
            }
        }
        
        return false;
    }
   
    /**
     * Every successful connection, including the reconnect after a suspension, launches the Google
     * sign-in intent. Its outcome comes back to handleActivityResult under RC_SIGN_IN.
     */
    @Override
    public void onConnected(Bundle connectionHint) 
    {
        Log.d(TAG, "onConnected");
    
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        theAppMainUI.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Reconnects at once in optional sign-in mode, and a successful reconnect reaches onConnected
     * again.
     */
    @Override
    public void onConnectionSuspended(int n) 
    {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }
    
    /**
     * Starts at most one resolution at a time. The flag stays set while a resolution activity is
     * pending and is cleared at once when none was started, so the next failure can try again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) 
    {
        Log.e(TAG, "error code: " + result.getErrorCode());

        if (mResolvingConnectionFailure) {
            // already resolving
            Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }

        mResolvingConnectionFailure = true;
        boolean success = resolveConnectionFailure(theAppMainUI, mGoogleApiClient, result,
                                                   RC_SIGN_IN, "There was an issue with sign in. Please try again later.");
        if (!success)
        {
            mResolvingConnectionFailure = false;
        }
    }
    
    /**
     * Returns true only when a resolution activity was launched; its result comes back under
     * requestCode. If the intent was cancelled, it reconnects to get a fresh ConnectionResult.
     * Without a resolution, it shows the Play services error dialog, or an alert with
     * fallbackErrorMessage when no dialog exists for that code. All of these other paths return
     * false.
     */
    public boolean resolveConnectionFailure(Activity     act,
                                            GoogleApiClient client,
                                            ConnectionResult result,
                                            int           requestCode,
                                            String        fallbackErrorMessage) 
    {
        
        if (result.hasResolution())
        {
            try
            {
                result.startResolutionForResult(act, requestCode);
                return true;
            }
            catch (IntentSender.SendIntentException e)
            {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                return false;
            }
        }
        else
        {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            Dialog dialog = mGoogleService.getErrorDialog(act, errorCode, requestCode);
            if (dialog != null)
            {
                dialog.show();   
            }
            else
            {
                // no built-in dialog: show the fallback error message
                showAlert(act, fallbackErrorMessage);
            }
            return false;
        }
    }
    
    /**
     * Chooses a dialog by the activity result code. Three known Games codes map to fixed string
     * resources. Any other code falls back to the Play services dialog for the current
     * availability status. If Play services offers none, it falls back to a plain dialog whose
     * text is read from errorCode as a string resource ID. Nothing is shown without an activity.
     */
    public void showActivityResultError(Activity           act, 
                                        int                requestCode,
                                        int                actResp, 
                                        int                errorCode)
    {
        if (act == null)
        {
            Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
            return;
        }

        Dialog errorDialog = null;

        switch (actResp)
        {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = makeSimpleDialog(act, act.getString(R.string.app_misconfigured));
                break;
                
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = makeSimpleDialog(act, act.getString(R.string.sign_in_failed));
                break;
                
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                errorDialog = makeSimpleDialog(act, act.getString(R.string.license_failed));
                break;
                
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                int isAvailable = mGoogleService.isGooglePlayServicesAvailable(act);
                errorDialog = mGoogleService.getErrorDialog(act, isAvailable, requestCode);
                if (errorDialog == null)
                {
                    // get fallback dialog
                    Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
                    errorDialog = makeSimpleDialog(act, act.getString(errorCode));   
                }
        }

        if (errorDialog != null)
        {
            errorDialog.show();
        }
    }

    /**
     * Builds, but does not show, a message dialog with a single OK button that only dismisses it.
     */
    public Dialog makeSimpleDialog(Activity act, String text) 
    {
        return (new AlertDialog.Builder(act)).setMessage(text)
        .setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * Builds and shows the dialog at once, so it must be called on the UI thread.
     */
    public void showAlert(Activity act, String message)
    {
        Dialog dialog = makeSimpleDialog(act, message);
        dialog.show();
    }

    /**
     * Ignores a null result. On success it greets the user by email when there is one. It then
     * runs at most one follow-up: the pending leaderboard, else the pending achievements, else
     * passing email and ID token to the JavaScript login handler when a token exists. Achievements
     * are loaded after every success. On failure it shows the status message, signs out if that
     * message is null, or only logs when there is no status.
     */
    private void handleSignInResult(GoogleSignInResult result, boolean bCallSDK)
    {
        if (result == null)
        {
            return;
        }

        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e(TAG,"display name: " + acct.getDisplayName());
            String personName = acct.getDisplayName();
            String theEmail = acct.getEmail();
            String theIdToken = acct.getIdToken();
            Log.e(TAG,"Name: " + personName + ", email: " + theEmail);
            Log.e(TAG, "idToken: " + (TextUtils.isEmpty(theIdToken) ? "empty" : "present"));

            if (!TextUtils.isEmpty(theEmail))
            {
                Toast.makeText(theAppMainUI, "Welcome " + theEmail, Toast.LENGTH_SHORT).show();
            }

            if (bShowLeaderboard)
            {
                bShowLeaderboard = false;
                onShowLeaderboardsRequested();
            }
            else if (bShowAchievements)
            {
                bShowAchievements = false;
                onShowAchievementsRequested();
            }
            else if (!TextUtils.isEmpty(theIdToken))
            {
                theAppMainUI.runOnGLThread(new Runnable() {

                    @Override
                    public void run() 
                    {
                        try 
                        {
                            Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Googleplay.onLoginResult(\"" + theEmail + "\", \"" + theIdToken + "\");");
                        } 
                        catch (Exception e) 
                        {
                            NativeHelper.log(e);
                        }                   
                    }
                });   
            }
            
            // Runs in every success case, even after a pending screen was just opened; the load
            // only logs each achievement's state.
            loadAchievements();
        } 
        else if (result != null)
        {
            // Sign-in failed: show the status message or sign out.
            Status status = result.getStatus();
            if (status != null)
            {
                int statusCode = status.getStatusCode();
                String statusMsg = status.getStatusMessage();
                
                NativeHelper.log("GoogleSignInResult: " + statusCode + ", " + statusMsg);
                
                // With no message to show, the client is signed out instead of showing an empty
                // alert.
                if (statusMsg != null)
                {
                    showAlert(theAppMainUI, statusMsg);  
                }
                else
                {
                    this.signOut();
                }
            }
            else
            {
                NativeHelper.log("GoogleSignInResult: " + null + ", " + null);
            }
        }
    }
    
    // Converts an Google Play Services error code into a human-readable message.
    public static String getErrorMessage(int errorCode) 
    {
        // Static, so callers need no instance; it uses the shared availability singleton, not the
        // field that init sets.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        return availability.getErrorString(errorCode);
    }
    
    /**
     * Opens leaderboards at once when connected. It shows the not-available dialog when Play
     * services are unavailable. Otherwise it sets the pending flag and starts sign-in, and
     * handleSignInResult opens the screen after success. The flag is cleared first, so it is left
     * set only by the sign-in branch.
     */
    public void signInAndShowLeaderboard()
    {
        bShowLeaderboard = false;
        
        NativeHelper.log("signInAndShowLeaderboard");
        if (isSignedIn()) 
        {
            onShowLeaderboardsRequested();

        } 
        else if (!isAvailable(theAppMainUI))
        {
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.leaderboards_not_available)).show();
        } 
        else 
        {
            bShowLeaderboard = true;
            signIn();
        }
    }
    
    /**
     * Same flow as signInAndShowLeaderboard, but for the achievements screen. If both flags are
     * set, handleSignInResult serves only the leaderboard one, and the achievements flag stays set
     * until a later successful sign-in.
     */
    public void signInAndShowAchievements()
    {
        bShowAchievements = false;
        
        NativeHelper.log("signInAndShowAchievements");
        if (isSignedIn()) 
        {
            onShowAchievementsRequested();

        } 
        else if (!isAvailable(theAppMainUI))
        {
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.achievements_not_available)).show();
        } 
        else 
        {
            bShowAchievements = true;
            signIn();
        }    
    }

    /**
     * Clears the pending flag, then opens the all-leaderboards screen only when connected with the
     * Games API. Its result returns under RC_LEADERBOARDS, where RESULT_RECONNECT_REQUIRED signs
     * out and restarts the app. In any other state it shows the not-available dialog.
     */
    public void onShowLeaderboardsRequested()
    {
    	bShowLeaderboard = false;
    	
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API))
        {
            NativeHelper.log("Try Show Leaderboards");
            theAppMainUI.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_LEADERBOARDS);
        }
        else
        {
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.leaderboards_not_available)).show();
        }
    }
    /**
     * Same checks as onShowLeaderboardsRequested; the achievements screen reports back under
     * RC_ACHIEVEMENTS.
     */
    public void onShowAchievementsRequested() 
    {
    	bShowAchievements = false;
    	
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API))
        {
            NativeHelper.log("Try Show Achievements");
            theAppMainUI.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
        }
        else
        {
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.achievements_not_available)).show();
        }
    }
    
    /**
     * Does nothing, without any callback, when not signed in or the Games API is not connected.
     * The outcome is only logged.
     */
    public void unlockAchievement(String aID)
    {
        // unlockImmediate sends the unlock to the server before the callback fires. The callback
        // counts an empty achievement ID or a non-OK status as failure, but a present ID with a
        // null status as success.
        NativeHelper.log("try unlockAchievement with " + aID);
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API))
        {
        	Games.Achievements.unlockImmediate(mGoogleApiClient, aID)
        	.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
            {
				@Override
				public void onResult(Achievements.UpdateAchievementResult result) 
				{
					if (result != null)
					{
						Status stat = result.getStatus();
						String theAchID = result.getAchievementId();
						
						// For example, ID present and status null logs success, while ID present
						// with a non-OK status logs failure followed by the status text.
						if (!TextUtils.isEmpty(theAchID) && (stat == null || stat.getStatusCode() == GamesStatusCodes.STATUS_OK))
						{
							NativeHelper.log("unlockAchievement success with " + theAchID);
						}
						else
						{
							NativeHelper.log("unlockAchievement fail with " + theAchID);
							NativeHelper.log("[ERROR] " + String.valueOf(stat));
						}
					}
					else
					{
						NativeHelper.log("unlockAchievement fail with " + aID);
					}
				}
            });
        }
    }
    
    /**
     * Adds theSteps to an incremental achievement, only when connected with Games. The callback
     * uses the same success rule as unlockAchievement and only logs.
     */
    public void incrementAchievement(String aID, int theSteps)
    {
    	NativeHelper.log("try incrementAchievement with " + aID + " and score is " + theSteps);
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API))
        {
        	Games.Achievements.incrementImmediate(mGoogleApiClient, aID, theSteps)
        	.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
            {
				@Override
				public void onResult(Achievements.UpdateAchievementResult result) 
				{
					if (result != null)
					{
						Status stat = result.getStatus();
						String theAchID = result.getAchievementId();
						
						if (!TextUtils.isEmpty(theAchID) && (stat == null || stat.getStatusCode() == GamesStatusCodes.STATUS_OK))
						{
							NativeHelper.log("incrementAchievement success with " + theAchID);
						}
						else
						{
							NativeHelper.log("incrementAchievement fail with " + theAchID);
							NativeHelper.log("[ERROR] " + String.valueOf(stat));
						}
					}
					else
					{
						NativeHelper.log("incrementAchievement fail with " + aID);
					}
				}
            });
        }
    }
    
    /**
     * Convenience overload that adds exactly one step.
     */
    public void incrementAchievement(String aID)
    {
        incrementAchievement(aID, 1);
    }
    
    /**
     * Asks the server to raise the achievement to theSteps through setStepsImmediate, with the
     * same connection guard and logging rule as incrementAchievement.
     */
    public void setAchievementSteps(String aID, int theSteps)
    {
    	NativeHelper.log("try setAchievementSteps with " + aID + " and score is " + theSteps);
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API))
        {
        	Games.Achievements.setStepsImmediate(mGoogleApiClient, aID, theSteps)
        	.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>()
            {
				@Override
				public void onResult(Achievements.UpdateAchievementResult result) 
				{
					if (result != null)
					{
						Status stat = result.getStatus();
						String theAchID = result.getAchievementId();
						
						if (!TextUtils.isEmpty(theAchID) && (stat == null || stat.getStatusCode() == GamesStatusCodes.STATUS_OK))
						{
							NativeHelper.log("setAchievementSteps success with " + theAchID);
						}
						else
						{
							NativeHelper.log("setAchievementSteps fail with " + theAchID);
							NativeHelper.log("[ERROR] " + String.valueOf(stat));
						}
					}
					else
					{
						NativeHelper.log("setAchievementSteps fail with " + aID);
					}
				}
            });
        }
    }
    
    /**
     * Submits theScore to the leaderboard theID, only when connected with Games. Unlike the
     * achievement callbacks, a null status counts as failure here, and success logs the whole
     * result.
     */
    public void submitScore(String theID, long theScore)
    {
    	NativeHelper.log("try submitScore with " + theID + " and score is " + theScore);
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API))
        {
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, theID, theScore)
            .setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>()
            {
				@Override
				public void onResult(Leaderboards.SubmitScoreResult result) {
					if (result != null)
					{
						Status stat = result.getStatus();
						result.getScoreData();
						
						if (stat != null && stat.getStatusCode() == GamesStatusCodes.STATUS_OK)
						{
							NativeHelper.log(result.toString());
						}
						else
						{
							NativeHelper.log("submitScore fail with " + theID);
						}
					}
					else
					{
						NativeHelper.log("submitScore fail with " + theID);
					}
				}
            });
        }
    }

    /**
     * Loads the player's achievements, with forceReload false so cached data may be used. It only
     * logs each one's ID, whether it is incremental with its current steps, and whether it is
     * unlocked. A non-OK status ends the callback without logging anything.
     */
    private void loadAchievements()
    {
    	Games.Achievements.load(mGoogleApiClient, false)
    	.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>(){
			@Override
			public void onResult(Achievements.LoadAchievementsResult result) 
			{
				if (result != null)
				{
					int stat = result.getStatus().getStatusCode();
					if (stat != GamesStatusCodes.STATUS_OK)
					{
						return;
					}
					
					AchievementBuffer theBuffer = result.getAchievements();
					int theCnt = theBuffer.getCount();
					
					for (int i = 0;  i < theCnt; i++)
					{
						Achievement anAchieve = theBuffer.get(i);
						
						String aID = anAchieve.getAchievementId();
						// Any state other than STATE_UNLOCKED is logged as locked.
						boolean bUnlocked = anAchieve.getState() == Achievement.STATE_UNLOCKED;
						boolean bIncremental = anAchieve.getType() == Achievement.TYPE_INCREMENTAL;
						
						if (bIncremental)
						{
							int theSteps = anAchieve.getCurrentSteps();
							NativeHelper.log(aID + ", is incremental, steps is " + theSteps + ", now " + (bUnlocked ? "is unlocked" : "is locked"));
						}
						else
						{
							NativeHelper.log(aID + ", is not incremental, now " + (bUnlocked ? "is unlocked" : "is locked"));
						}
					}
	
	                // The buffer is released only after the loop has read every entry, because
	                // Achievement objects from get(i) are backed by the buffer.
	                theBuffer.release();
				}
			}
    	});
    }
}
