/*
 * Wraps Google Play Billing for a Cocos2d-x game. initIAB builds one shared BillingClient and
 * connects it. queryInventory fetches in-app product details and caches them both as
 * ProductDetails and as JSON for script, and doPurchase launches the purchase flow for a cached
 * product. Every purchased item, whether it comes from the flow listener or from queryPurchases,
 * goes through processPurchases, which stores it by order ID and hands the encoded receipt and
 * signature to script. Script later calls doConsume with that order ID, which consumes by token
 * and, on success, drops the entry and sends a purchase event.
 */
package com.android.inapp;

import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;
import com.pridetra.ext.NativeHelper;
import com.pridetra.strike3.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All working state is static; the instance field only keeps the last object built, by the
 * constructor or by initIAB.
 */
public class BillingClientPurchase {

    /**
     * Shared by every method and null until initIAB runs; queryPurchases, consumePurchase and
     * doPurchase dereference it directly, so initIAB must have run first.
     */
    private static BillingClient billingClient;
    /**
     * Purchases waiting to be consumed, keyed by Google order ID; filled by processPurchases and
     * emptied entry by entry by doConsume and the consume callback.
     */
    private static HashMap<String,Purchase> purchaseData = new HashMap<>();
    public static BillingClientPurchase instance;
    /**
     * Set only inside the setup callback and cleared by dispose; queryInventory and doPurchase
     * refuse to work until it is true.
     */
    private static boolean mInited=false;
    public BillingClientPurchase() {
        super();
        instance=this;
    }
    // Holds the response json of all the available SKU-details
    private static JSONObject productJson = null;
    // LiveData that holds all the available SKU-Details;
    public static MutableLiveData<Map<String, ProductDetails>> skusWithSkuDetails = new MutableLiveData<>();
    /**
     * Builds the client with the purchase listener, then starts the asynchronous connection;
     * mInited flips only when setup finishes, so a query made right after this call is still
     * rejected.
     */
    public static void initIAB() {
        final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Only OK results reach processPurchases; the other listed codes just log,
                // ITEM_ALREADY_OWNED also shows a toast, and unlisted codes are ignored.
                switch (billingResult.getResponseCode()) {
                    case BillingResponseCode.OK:
                        if (purchases == null) {
                            NativeHelper.log("onPurchasesUpdated: null purchase list");
                        } else {
                            for (final Purchase purchase : purchases) {
                                processPurchases(purchase);
                            }
                        }
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        NativeHelper.log("onPurchasesUpdated: User canceled the purchase");
                        break;
                    case BillingResponseCode.DEVELOPER_ERROR:
                        NativeHelper.log("onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys."
                        );
                        break;
                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                        NativeHelper.log("onPurchasesUpdated: The user already owns this item");
                        Toast.makeText(AppMainUI.getInstance(),"Product item already owned, unable to buy it again.",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // Pending one-time purchases are enabled, so a purchase can arrive in a pending state,
        // which processPurchases skips.
        billingClient = BillingClient.newBuilder(AppMainUI.getInstance())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Replaces any earlier instance, since the constructor also writes the static field.
        instance = new BillingClientPurchase();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult) {
                NativeHelper.log("onBillingSetupFinished");
                // Later queryInventory and doPurchase calls wait on this flag rather than on the
                // client's own ready state.
                mInited=true;
            }
            @Override
            public void onBillingServiceDisconnected() {
                NativeHelper.log ("onBillingServiceDisconnected.");
            }
        });
    }

    /**
     * JSON string of every product from the last fully parsed details response; getProductInfo
     * returns an empty string until one arrives.
     */
    public static String theProductInfo=null;
    public static String getProductInfo(){
        return theProductInfo !=null? theProductInfo :"";
    }

    /**
     * Returns null before any successful details query, or when productId was not among the
     * returned products.
     */
    public static  JSONObject getProductInfo(String productId){
        if(productJson==null){
            return null;
        }
        return  productJson.optJSONObject(productId);
    }
    public static void queryInventory() {
        queryInventory(null);
    }
    /**
     * When not initialized, this starts init and drops the request, so the caller has to retry
     * after setup finishes. Otherwise the caller's IDs come first, followed by the eight fixed
     * IDs.
     */
    public static void queryInventory( List<String> addSkuList) {
        if(!mInited){
            initIAB();
            NativeHelper.log("call queryInventory error. not init iap!!!");
            return;
        }
        List<String> skuList = new ArrayList<>();

        // A null or empty extra list adds nothing.
        if(addSkuList!=null&&addSkuList.size()>0){
            skuList.addAll(addSkuList);
        }
        skuList.add("com.babil.androidson.0.99");
        skuList.add("com.babil.androidson.2.99");
        skuList.add("com.babil.androidson.4.99");
        skuList.add("com.babil.androidson.9.99");
        skuList.add("com.babil.androidson.19.99");
        skuList.add("com.babil.androidson.24.99");
        skuList.add("com.babil.androidson.49.99");
        skuList.add("com.babil.androidson.99.99");

        // Every ID is queried as a one-time in-app product.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (final String productId:skuList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        QueryProductDetailsParams skuDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        final ProductDetailsResponseListener skuDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult == null) {
                    NativeHelper.log("onSkuDetailsResponse: null BillingResult");
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // Every failure and unexpected code only logs; only OK touches the caches.
                switch (responseCode) {
                    case BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingResponseCode.DEVELOPER_ERROR:
                    case BillingResponseCode.ERROR:
                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    // These response codes are not expected.
                    case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                    case BillingResponseCode.ITEM_NOT_OWNED:
                    default:
                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingResponseCode.OK:
                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // The expected count includes duplicates. For example, two extra IDs give
                        // ten, but if one repeats a fixed ID the map can hold at most nine keys,
                        // so the count check fails and script is not notified.
                        int expectedSkuDetailsCount = skuList.size();
                        if (productDetailsList == null) {
                            // With an empty map posted, doPurchase finds no product, while
                            // productJson and theProductInfo keep their earlier contents.
                            skusWithSkuDetails.postValue(Collections.<String, ProductDetails>emptyMap());
                            NativeHelper.log("onSkuDetailsResponse: Expected " + expectedSkuDetailsCount
                                    + ", Found null SkuDetails. "
                                    + "Check to see if the SKUs you requested are correctly published "
                                    + "in the Google Play Console.");
                        } else {
                            // Owned purchases are re-read on every successful details query, so
                            // anything not yet consumed is reprocessed and re-sent to script on
                            // each refresh.
                            queryPurchases();
                            try {
                                Map<String, ProductDetails> newSkusDetailList = new HashMap<>();
                                // productJson is replaced before the loop. If reading any product
                                // throws, the catch leaves productJson partly filled, while
                                // theProductInfo and the LiveData keep their previous values.
                                productJson= new JSONObject();
                                for (ProductDetails productDetails : productDetailsList) {
                                    JSONObject ini = new JSONObject();

                                    newSkusDetailList.put(productDetails.getProductId(), productDetails);
                                    // price is the store's display string; price_amount_micros is
                                    // the amount times one million, so 0.99 is stored as 990000.
                                    ini.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                    ini.put("productId", productDetails.getProductId());
                                    ini.put("type", productDetails.getProductType());
                                    ini.put("title", productDetails.getTitle());
                                    ini.put("price_amount_micros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    ini.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                    ini.put("description", productDetails.getDescription());
                                    productJson.put(productDetails.getProductId(),ini);
                                }
                                theProductInfo=productJson.toString();
                                // postValue delivers asynchronously, so a doPurchase issued
                                // immediately afterward may still read the old map.
                                skusWithSkuDetails.postValue(newSkusDetailList);
                                int newSkuDetailsListCount = newSkusDetailList.size();
                                if (newSkuDetailsListCount == expectedSkuDetailsCount) {
                                    NativeHelper.log("onSkuDetailsResponse: Found " + newSkuDetailsListCount
                                            + " SkuDetails");

                                    // Script is notified only when every requested ID came back; a
                                    // partial result still updates the caches, with nothing but
                                    // the log to show it.
                                    CommonActivity.getInstance().runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The JavaScript call is evaluated on the GL thread,
                                            // not on the billing callback thread.
                                            Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.IAP.setProductInfo();");
                                        }
                                    });

                                } else {
                                    NativeHelper.log("onSkuDetailsResponse: Expected "
                                            + expectedSkuDetailsCount
                                            + ", Found "
                                            + newSkuDetailsListCount
                                            + " SkuDetails. "
                                            + "Check to see if the SKUs you requested are correctly "
                                            + "published in the Google Play Console.");
                                }
                            }catch (Exception ex){
                                NativeHelper.log(ex);
                            }
                        }
                }

            }
        };
        // Returns at once; the response is handled later by the listener above.
        billingClient.queryProductDetailsAsync(skuDetailsParams, skuDetailsResponseListener);

    }

    public static void doPurchase(String productId,String info) throws JSONException {
        JSONObject ini = new JSONObject(info);
        String gameOrderId = ini.getString("gameOrderid");
        if(!mInited) {
            initIAB();
            Toast.makeText(CommonActivity.getInstance(), CommonActivity.getInstance().getString(R.string.pay_google_notice_2), Toast.LENGTH_SHORT).show();
            NativeHelper.log("call doPurchase error. not init iap!!!");
            return;
        }
        if (skusWithSkuDetails.getValue() != null) {
            ProductDetails skuDetails = skusWithSkuDetails.getValue().get(productId);
            if (skuDetails != null) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(gameOrderId).build();
                billingClient.launchBillingFlow(AppMainUI.getInstance(), billingFlowParams).getResponseCode();
            }
        }
    }
    /**
     * Only PURCHASED items are handled; pending ones are skipped until a later update or query
     * reports them as purchased.
     */
    public static void processPurchases(final Purchase purchase) {
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            final String orderId = purchase.getOrderId(); // Google order ID.
            NativeHelper.log("Purchase Finish by " + orderId);

            // Remove followed by put leaves one entry per order ID, holding the newest Purchase
            // object.
            if (purchaseData.containsKey(orderId)) {
                purchaseData.remove(orderId);
            }
            purchaseData.put(orderId, purchase);

            // Verification is handed to script; the purchase stays in purchaseData until doConsume
            // is called with its order ID.
            AppMainUI.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The replacements turn Java form encoding into the same output as
                        // JavaScript's encodeURIComponent. For example, "a b!(" encodes to
                        // "a+b%21%28" and ends as "a%20b!(". A double quote becomes %22, so it
                        // cannot close the string literal inside evalString.
                        String purchaseSignatureEncoded = URLEncoder.encode(purchase.getSignature(), "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
                        String purchaseDataJsonEncoded = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
                        Cocos2dxJavascriptJavaBridge.evalString("ww3logic.pay.verifyGooglepay(\"" + purchaseDataJsonEncoded + "\", \"" + purchaseSignatureEncoded + "\");");
                    }catch (Exception ex){
                        NativeHelper.log(ex);
                    }
                }
            });
        }
    }

    /**
     * Tallies acknowledged against unacknowledged purchases and logs both totals; an empty list
     * logs zeros.
     */
    private static void logAcknowledgementStatus(List<Purchase> purchasesResult) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesResult) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        NativeHelper.log("logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }
    /**
     * Asks the store for all owned in-app purchases and feeds each through processPurchases
     * exactly like a fresh purchase; a non-OK result or a null list is dropped.
     */
    public static void queryPurchases() {
        if (!billingClient.isReady()) {
            NativeHelper.log("queryPurchases: BillingClient is not ready");
        }
        NativeHelper.log("queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (list == null) {
                                NativeHelper.log("queryPurchasesAsync: null purchase list");
                            } else {
                                for (final Purchase purchase : list) {
                                    processPurchases(purchase);
                                }
                            }
                        }
                    }
                });

    }
    /**
     * Consumes only when the stored Purchase carries this same order ID; a null entry or a
     * mismatch just drops the key. A null or unknown ID does nothing beyond the log.
     */
    public static void doConsume(String orderId){
        NativeHelper.log("call doConsume by " + orderId);
        if (orderId!=null && purchaseData.containsKey(orderId)) {
            Purchase purchase=purchaseData.get(orderId);
            if(purchase!=null && orderId.equals(purchase.getOrderId())) {
                consumePurchase(purchase.getPurchaseToken());
            }else{
                purchaseData.remove(orderId);
            }
        }
    }

    /**
     * Consumption is asynchronous, and purchaseData is cleaned only in the callback when the
     * result is OK, so a failed consume leaves the entry for a later doConsume.
     */
    public static void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The entry is matched by purchase token, not order ID; only the first match
                    // gets the purchase event and is removed.
                    Iterator<Map.Entry<String, Purchase>> it = purchaseData.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String,Purchase> me = it.next();
                        if(!Objects.equals(me.getValue().getPurchaseToken(), outToken)){
                            continue;
                        }
                        try{
                            AppMainUI.getInstance().sendPurchaseEvent(me.getValue());
                        }catch (Exception ex){
                            NativeHelper.log(ex);
                        }
                        // Removed even when sending the event threw, since the exception is caught
                        // above.
                        it.remove();
                        break;
                    }
                    // Logs the order IDs still waiting to be consumed.
                    it= purchaseData.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String,Purchase> me = it.next();
                        NativeHelper.log("onConsumeResponselater:" + me.getKey());
                    }

                }

            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }
    /**
     * Clears the flag so the next queryInventory or doPurchase runs initIAB again; the connection
     * is ended only if the client is ready, and the client reference is kept.
     */
    public static void dispose() {
        NativeHelper.log("Destroying helper.");
        mInited=false;
        instance=null;
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
}
