// Stand-in for the Play Billing Library (served only as an Android AAR; fronts the Play Store), for running the app here.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A completed purchase of one product, kept as its order JSON. */
public final class Purchase {
    private final JSONObject json = new JSONObject();

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    Purchase(String orderId, String productId, String purchaseToken, String obfuscatedAccountId) {
        try {
            // In the order JSON, as in the store's order data, purchaseState 0 means purchased.
            json.put("orderId", orderId).put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("purchaseState", 0).put("acknowledged", false)
                    .put("obfuscatedAccountId", obfuscatedAccountId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Always PURCHASED: the stand-in makes only completed purchases. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /** Empty: there is no Play Store here to sign the order with the app's key. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return json.toString();
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * Always false here, since nothing changes the acknowledged flag in the JSON.
     */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(json.optString("productId"));
        return skus;
    }
}
