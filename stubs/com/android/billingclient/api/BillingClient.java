// Stand-in for the Play Billing Library (served only as an Android AAR; fronts the Play Store), for running the app here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store without a server: products come from products.json next to this class, and a billing
 * flow is not paid (USER_CANCELED) unless a test has called {@link #setPaying}(true). Answers are
 * posted on the main thread.
 */
public final class BillingClient {
    private static final String TAG = "BillingClient";
    /** Owned, unconsumed purchases by token, kept for the process like the Play account's. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static boolean paying;
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted; purchases here complete at once, so none is ever pending. */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test switch: true makes billing flows paid; false (the default) makes the user cancel. */
    public static void setPaying(boolean on) {
        paying = on;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Connected (OK) when the Play Store app is installed, else BILLING_UNAVAILABLE. */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        boolean store;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            store = true;
        } catch (PackageManager.NameNotFoundException e) {
            store = false;
        }
        BillingResult result = store ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Play Store is not installed");
        boolean connected = store;
        // onBillingServiceDisconnected is never called here, while the library calls it when the
        // service connection drops.
        post(() -> {
            ready = connected;
            stateListener.onBillingSetupFinished(result);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    /** Details of the requested one-time products found in the catalogue; others are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        JSONObject catalogue = catalogue();
        List<String> ids = new ArrayList<>();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ids.add(p.productId);
            JSONObject item = catalogue.optJSONObject(p.productId);
            if (item != null && ProductType.INAPP.equals(p.productType)) {
                found.add(new ProductDetails(p.productId, p.productType, item));
            }
        }
        BillingResult result = answer("queryProductDetailsAsync " + ids);
        List<ProductDetails> list = result.getResponseCode() == BillingResponseCode.OK ? found : new ArrayList<>();
        post(() -> l.onProductDetailsResponse(result, list));
    }

    /** Launches the flow (OK); its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.products.get(0).productDetails.getProductId();
        BillingResult result = answer("launchBillingFlow " + productId + " account=" + params.obfuscatedAccountId);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        BillingResult outcome;
        List<Purchase> bought = null;
        // The outcome comes from the owned set and the paying switch, checked by product id. The
        // library shows the store's purchase screen instead.
        if (owned(productId)) {
            outcome = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else if (!paying) {
            outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
        } else {
            Purchase purchase = new Purchase("GPA." + ++orders, productId, UUID.randomUUID().toString(),
                    params.obfuscatedAccountId);
            OWNED.put(purchase.getPurchaseToken(), purchase);
            bought = new ArrayList<>(List.of(purchase));
            outcome = new BillingResult(BillingResponseCode.OK, "");
        }
        List<Purchase> purchases = bought;
        post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return result;
    }

    /** The owned, not yet consumed purchases. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult result = answer("queryPurchasesAsync " + params.productType);
        List<Purchase> list = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK && ProductType.INAPP.equals(params.productType)) {
            list.addAll(OWNED.values());
        }
        post(() -> l.onQueryPurchasesResponse(result, list));
    }

    /** Removes an owned purchase by token; an unknown token answers ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult asked = answer("consumeAsync " + params.purchaseToken);
        BillingResult result = asked.getResponseCode() == BillingResponseCode.OK
                && OWNED.remove(params.purchaseToken) == null
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token") : asked;
        post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    /** Logs the call and answers OK, or SERVICE_DISCONNECTED while not connected. */
    private BillingResult answer(String call) {
        Log.d(TAG, call);
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static boolean owned(String productId) {
        for (Purchase p : OWNED.values()) {
            if (p.getSkus().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("products.json", e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
