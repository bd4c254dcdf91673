/*
 * Wraps Google Play in-app billing for a Cocos2d-x JavaScript game through IabHelper. It checks
 * Play services, sets up the helper, launches purchases, queries inventory and consumes purchases,
 * and it keeps all state in static fields. Purchases from a purchase flow or from an inventory
 * query both pass through onPurchaseFinish. That method stores the purchase by order id and hands
 * its JSON and signature to script code for verification, and consumption later starts from
 * doConsume(orderId). Setup is asynchronous, so purchase, query and consume calls made before it
 * succeeds only start setup and return. Calls rejected with IllegalStateException are saved and
 * replayed by finishAsyncOperation.
 */
package com.android.inapp;

import android.widget.Toast;

import com.android.inapp.util.IabHelper;
import com.android.inapp.util.IabResult;
import com.android.inapp.util.Inventory;
import com.android.inapp.util.Purchase;
import com.android.inapp.util.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;
import com.pridetra.ext.NativeHelper;
import com.pridetra.strike3.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GooglePurchase {
	
	/**
	 * Passed as the request code to launchPurchaseFlow, so the purchase result that comes back to
	 * the activity carries this value.
	 */
	public static final int RC_PAY_CODE = 20169001;
	public static IabHelper mHelper = null;
	
	/**
	 * Product details as a JSON string keyed by SKU. It is set only after an inventory query
	 * succeeds and stays null until then.
	 */
	public static String theProductInfo = null; 
	
	/**
	 * Becomes true only inside the setup callback when setup succeeds, and dispose resets it to
	 * false.
	 */
	private static boolean mInited = false;
	
	/**
	 * Saved with theExtraDataWantBuy when launchPurchaseFlow throws IllegalStateException, so
	 * finishAsyncOperation can retry the purchase; both are cleared once a launch call returns
	 * normally.
	 */
	private static String theProductIdWantBuy = null;
	
	private static String theExtraDataWantBuy = null;
	
	/**
	 * Rebuilt on every successful inventory query; getProductInfo(sku) reads from it.
	 */
	private static JSONObject productJson = null;
	
	/**
	 * A purchase whose consume call threw IllegalStateException, kept so finishAsyncOperation can
	 * retry it.
	 */
	private static Purchase thePurchaseWillConsume = null;
	
	/**
	 * Purchases waiting to be consumed, keyed by order id. onPurchaseFinish adds entries, and a
	 * successful consume or a mismatched lookup removes them.
	 */
	private static HashMap<String, Purchase> purchaseData = new HashMap<String, Purchase>();

	/** 
	 * 1. Check that Google Play services is available
	 * 2. And then create IabHelper instance
	 * 
	 **/
	public static void initIAB() {
		
		// check if google play service is available? 
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(CommonActivity.getInstance());
		// Returns before a helper is created, so mInited stays false and later calls will try
		// setup again.
		if (errorCode != ConnectionResult.SUCCESS) {
			NativeHelper.log("GooglePlay Services is not available!!! ErrorCode=" + errorCode);
			return ;
		}
		
		// mInited turns true only in the callback below, so a caller that checks it right after
		// this method still sees false.
		if(!mInited || mHelper==null){
	        NativeHelper.log("call initIAB");
	        
			// Create the helper
			mHelper = new IabHelper(CommonActivity.getInstance());
			NativeHelper.log("Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					NativeHelper.log("Setup finished.");
					if (result.isSuccess()) {
						mInited = true;
						NativeHelper.log("PURCHASE_ENABLED");
				    } else {
						NativeHelper.log("PURCHASE_DISABLED");
			        }
					
					// Subscription support is checked whether or not setup succeeded, and the
					// result is only logged.
					if (mHelper.subscriptionsSupported()) {
						NativeHelper.log("PURCHASE_SUB_ENABLED");
					} else {
						NativeHelper.log("PURCHASE_SUB_DISABLED");
			     	}
				}
			});
		}
	}
	
	/**
	 * doPurchase
	 * 
	 * @param strProductId
	 * @param extra
	 */
    public static void doPurchase(String strProductId, String extra) {
		// check if google play service is available? 
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(CommonActivity.getInstance());
		if (errorCode != ConnectionResult.SUCCESS) {
			NativeHelper.log("GooglePlay Services is not available!!! ErrorCode=" + errorCode);
			String errMsg = getErrorMessage(errorCode);
			Toast.makeText(CommonActivity.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
			return ;
		}
		// The first call before setup only starts setup and shows a notice; the purchase is not
		// queued, so the user has to try again.
		if(!mInited){
			initIAB();
			CommonActivity activity = CommonActivity.getInstance();
			Toast.makeText(activity, activity.getString(R.string.pay_google_notice_2), Toast.LENGTH_SHORT).show();
			NativeHelper.log("call doPurchase error. not init iap!!!");
			return;
		}
    	
    	try {
	        NativeHelper.log("call doPurchase, ProductId:" + strProductId + ", extra:" + extra);
			mHelper.launchPurchaseFlow(AppMainUI.getInstance(), strProductId, RC_PAY_CODE, 
				new IabHelper.OnIabPurchaseFinishedListener() {
		    		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    		    NativeHelper.log("Purchase finished: " + result.getMessage());
		    			if (result.isFailure() || purchase == null) {
		    				int responseCode = result.getResponse();
		    				NativeHelper.log("Error purchasing: (result.isFailure() || purchase == null), code:" + responseCode);
		    	            // Code 7 is marked as already owned and gets a toast. Every other
		    	            // failure is only logged.
		    	            if (responseCode == 7) { // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED 
		    	            	Toast.makeText(AppMainUI.getInstance(), "Product item already owned, unable to buy it again.", 
		    	            			Toast.LENGTH_SHORT).show();
		    	            }
		    			} else {
		        		    onPurchaseFinish(purchase);
		    			}

		    			NativeHelper.log("End purchasing flow.");
		    		}
		        }, 
				extra);
        	// The launch was accepted, so any saved retry request is dropped.
        	theProductIdWantBuy = null;
        	theExtraDataWantBuy = null;
        } catch (IllegalStateException e) {
        	// Only IllegalStateException saves the request for replay. Any other exception
        	// discards it.
        	theProductIdWantBuy = strProductId;
        	theExtraDataWantBuy = extra;
	        NativeHelper.log("doPurchase is fail, " + e.getMessage());
        } catch(Exception e){
	        NativeHelper.log("doPurchase is fail, " + e.getMessage());
		}
    }
    
    public static String getProductInfo(){
    	// Returns an empty string, not null, before the first successful inventory query.
    	return theProductInfo != null ? theProductInfo : "";
    }
    
	/**
	 * Query all to get the product detail to show price
	 */
	public static void queryInventory(){
		
		// Passing null means only the built-in SKU list below is queried.
		queryInventory(null);
    }
    
	public static JSONObject getProductInfo(String sku){
		// Returns null before any successful query, and also for a SKU that has no entry, because
		// optJSONObject returns null when the key is missing.
		if(productJson == null){
			return null;
		}
		return productJson.optJSONObject(sku);
    }

	/**
	 * Query all to get the product detail to show price
	 */
	public static void queryInventory(List<String> skus){
		if(!mInited){
			initIAB();
			NativeHelper.log("call queryInventory error. not init iap!!!");
			return;
		}
		
        NativeHelper.log("call queryInventory");
        
		// Caller SKUs come first, then the fixed list. Duplicates are not removed.
		List<String> addskus = new ArrayList<String>();
		if(skus != null && skus.size() > 0){
			addskus.addAll(skus);
		}
		addskus.add("com.babil.androidson.0.99");
		addskus.add("com.babil.androidson.4.99");
		addskus.add("com.babil.androidson.9.99");
		addskus.add("com.babil.androidson.19.99");
		addskus.add("com.babil.androidson.24.99");
		addskus.add("com.babil.androidson.49.99");
		addskus.add("com.babil.androidson.99.99");
		
        // The true argument asks for SKU details as well as owned purchases.
        mHelper.queryInventoryAsync(true, addskus, new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                NativeHelper.log("Query inventory finished.");
                if (result != null && !result.isFailure()) {
                	NativeHelper.log("Success to query inventory: " + result);
                	// Owned but unconsumed purchases are sent back through onPurchaseFinish, so
                	// they are reported to script again and become consumable.
                	List<Purchase> thePurchaseList = inventory.getAllPurchases();
                	for(Purchase purchase : thePurchaseList){
            		    onPurchaseFinish(purchase);
                	}
            		
                	try {
                    	List<SkuDetails> theSkuList = inventory.getAllSkus();
                    	productJson = new JSONObject();
                    	for(SkuDetails sku : theSkuList){
                    		// Each value is parsed from SkuDetails.toString(). If one parse
                    		// throws, the loop stops, theProductInfo keeps its earlier value and
                    		// the script is not notified.
                    		productJson.put(sku.getSku(), new JSONObject(sku.toString()));
                    	}
            			theProductInfo = productJson.toString();
            			NativeHelper.log(theProductInfo);
                		// The script bridge runs on the GL thread, so the notification is posted
                		// there rather than called from the billing callback.
                		CommonActivity.getInstance().runOnGLThread(new Runnable(){
                        	@Override
                        	public void run() {
                        		Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.IAP.setProductInfo();");
                        	}
                        });
					} catch (Exception e) {
						NativeHelper.log(e);
					}
                } else {
                	if( result == null ){
                    	NativeHelper.log("Failed to query inventory");
                	}else{
                    	NativeHelper.log("Failed to query inventory: " + result);
                	}
                }
                
                NativeHelper.log("End query inventory flow.");
            }
        });
    }

	/**
	 * doConsume
	 * 
	 * @param orderId
	 */
    public static void doConsume(String orderId) {
    	NativeHelper.log("call doConsume by " + orderId);
    	// A null order id is ignored, and so is any id not found in purchaseData.
    	if(orderId == null){
    		return ;
    	}
    	if(purchaseData.containsKey(orderId)){
    		Purchase purchase = purchaseData.get(orderId);
    		// An entry whose stored purchase is null or carries a different order id is dropped
    		// without being consumed.
    		if (purchase == null || !orderId.equals(purchase.getOrderId())) {
    			purchaseData.remove(orderId);
				return;
			}
    		// Passing true allows one automatic retry if consumption fails.
    		doConsume(purchase, true);
    	}
	}
	
	public static void doConsume(Purchase purchase, final boolean isReTry){
		if (!mInited) {
			initIAB();
			NativeHelper.log("call doConsume error. not init iap!!!");
			return;
		}
    	try {
            // The flag marks the purchase for the chain below, which picks up the next purchase
            // after a successful consume.
            purchase.canConsume = true;
            // When the helper is busy this returns without setting thePurchaseWillConsume. The
            // purchase stays in purchaseData flagged canConsume, so it is retried only after some
            // other consume succeeds.
            if (mHelper.isAsyncInProgress()) {
            	NativeHelper.log("call doConsume, AsyncInProgress, wait prev action finish...");
            	return;
            }
	        NativeHelper.log("call doConsume");
	        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
	            public void onConsumeFinished(Purchase purchase, IabResult result) {
	                NativeHelper.log("Consumption finished. Purchase: " + purchase + ", result: " + result);
	                if (result.isSuccess()) {
	                    NativeHelper.log("Consumption successful. Provisioning.");
	                    
	    				if(purchaseData.containsKey(purchase.getOrderId())){
	    					purchaseData.remove(purchase.getOrderId());
	    				}
	    			    try {
							// The purchase event is sent only when verifySuccess is true. The
							// entry has already been removed from purchaseData either way.
							if(purchase.verifySuccess()){
							    AppMainUI.getInstance().sendPurchaseEvent(purchase);
							}
						} catch (Exception e) {
							NativeHelper.log(e);
						}
	    				// continue with the next purchase that is waiting to be consumed
	    				if(purchaseData.size() > 0){
				            try {
					            for (Map.Entry<String, Purchase> entry : purchaseData.entrySet()){
					            	if(entry.getValue().canConsume){
					            		doConsume(entry.getValue(), true);
					            		break;
					            	}
					            }
			        		} catch (Exception e) {
			        	        NativeHelper.log("doConsume is fail, " + e.getMessage());
			        		}
	    				}
	                }
	                else {
	                    NativeHelper.log("Error while consuming: " + result);
	                    // The retry passes false, so a second failure stops the chain.
	                    if(isReTry){
	                    	doConsume(purchase, false);
	                    }
	                }
	                NativeHelper.log("End consumption flow.");
	            }
	        });
	        thePurchaseWillConsume = null;
        } catch (IllegalStateException e) {
        	// Saved for finishAsyncOperation. Other exceptions drop the consume, but the purchase
        	// remains in purchaseData.
        	thePurchaseWillConsume = purchase;
	        NativeHelper.log("doConsume is fail, " + e.getMessage());
        } catch(Exception e){
	        NativeHelper.log("doConsume is fail, " + e.getMessage());
		}
	}
	
    /*
     * finish a iab Async Operation
     * 
     */
    public static void finishAsyncOperation(String theAsyncOperation) {
    	if(theAsyncOperation != null){
            NativeHelper.log("finish async operation: " + theAsyncOperation);
    	}
    	// A pending consume takes priority over a pending purchase, and only one of them is
    	// replayed per call.
    	if(thePurchaseWillConsume != null){
    		doConsume(thePurchaseWillConsume, true);
    	}else if(theProductIdWantBuy != null && theExtraDataWantBuy != null){
    		doPurchase(theProductIdWantBuy, theExtraDataWantBuy);
    	}
    }

    /**
     * Dispose the IabHelper.
     */
	public static void dispose() {
        NativeHelper.log("Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
        }
        // purchaseData and the saved retry fields are kept, so they outlive the helper. The next
        // entry-point call starts setup again.
        mInited = false;
        mHelper = null;
	}
	
	public static void onPurchaseFinish(Purchase purchase){
		if(purchase == null){
			return;
		}
		final Purchase fPurchase = purchase;
        String orderId = purchase.getOrderId();
        NativeHelper.log("Purchase Finish by " + orderId);

        // The remove-then-put sequence replaces any earlier purchase stored under the same order
        // id with this one.
        if(purchaseData.containsKey(orderId)){
        	purchaseData.remove(orderId);
        }
        
        purchaseData.put(orderId, purchase);
        
		AppMainUI.getInstance().runOnGLThread(new Runnable(){
        	@Override
        	public void run() {
    			try {
    				// After URL-encoding, the replacements turn "+" into "%20" and restore ! ' ( )
    				// ~, giving the same form as JavaScript's encodeURIComponent. For example, "a
    				// b!" becomes "a+b%21" and then "a%20b!". Double quotes become %22, so the
    				// values can sit inside the quoted script arguments.
    				String theJson = URLEncoder.encode(fPurchase.getOriginalJson(), "UTF-8").replaceAll("\\+","%20").replaceAll("\\%21","!").replaceAll("\\%27","'").replaceAll("\\%28","(").replaceAll("\\%29",")").replaceAll("\\%7E","~");
    				String theSign = URLEncoder.encode(fPurchase.getSignature(), "UTF-8").replaceAll("\\+","%20").replaceAll("\\%21","!").replaceAll("\\%27","'").replaceAll("\\%28","(").replaceAll("\\%29",")").replaceAll("\\%7E","~");
    				// Builds a call to the script's Google Play verify function with the encoded
    				// JSON and the encoded signature as string arguments.
    				String strFunCall = "ww3logic.pay.verifyGooglepay(\"" +  theJson + "\", \"" + theSign + "\");";
					Cocos2dxJavascriptJavaBridge.evalString(strFunCall);
				} catch (Exception e) {
					NativeHelper.log(e);
				}
        	}
        });
	}
	
	// Maps a Google Play services status code to a readable message
	private static String getErrorMessage(int errorCode){
		// This default is returned for any code not listed below, for example 12.
		String res = "Sign in with Google is not available!";
		switch (errorCode) {
	        case 0:
		        res = "The connection was successful.";
		        break;
	        case 1:
		        res = "Google Play services is missing on this device.";
		        break;
	        case 2:
		        res = "The installed version of Google Play services is out of date.";
		        break;
	        case 3:
		        res = "The installed version of Google Play services has been disabled on this device.";
		        break;
	        case 4:
		        res = "The client attempted to connect to the service but the user is not signed in.";
		        break;
	        case 5:
		        res = "The client attempted to connect to the service with an invalid account name specified.";
		        break;
	        case 6:
		        res = "Completing the connection requires some form of resolution.";
		        break;
	        case 7:
		        res = "A network error occurred.";
		        break;
	        case 8:
		        res = "An internal error occurred.";
		        break;
	        case 9:
		        res = "The version of the Google Play services installed on this device is not authentic.";
		        break;
	        case 10:
		        res = "The application is misconfigured.";
		        break;
	        case 11:
		        res = "The application is not licensed to the user.";
		        break;
	        case 13:
		        res = "The connection was canceled.";
		        break;
	        case 14:
		        res = "The timeout was exceeded while waiting for the connection to complete.";
		        break;
	        case 15:
		        res = "An interrupt occurred while waiting for the connection complete.";
		        break;
	        case 16:
		        res = "One of the API components you attempted to connect to is not available.";
		        break;
	        case 17:
		        res = "The client attempted to connect to the service but the user is not signed in.";
		        break;
	        case 18:
		        res = "Google Play service is currently being updated on this device.";
		        break;
	        case 19:
		        res = "Google Play service doesn't have one or more required permissions.";
		        break;
	        case 1500:
		        res = "This constant is deprecated. External storage is no longer required.";
		        break;
	        default:
		        break;
		}
		return res;
	}
}
