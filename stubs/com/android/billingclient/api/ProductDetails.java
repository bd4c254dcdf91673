// Stand-in for the Play Billing Library (served only as an Android AAR; fronts the Play Store), for running the app here.
package com.android.billingclient.api;

import org.json.JSONObject;

/** A one-time product read from the catalogue entry (products.json). */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final JSONObject item;

    ProductDetails(String productId, String productType, JSONObject item) {
        this.productId = productId;
        this.productType = productType;
        this.item = item;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }

    /**
     * Never null here, and catalogue fields that are missing read as empty text or 0.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(item);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject item;

        private OneTimePurchaseOfferDetails(JSONObject item) {
            this.item = item;
        }

        public String getFormattedPrice() {
            return item.optString("price");
        }

        public long getPriceAmountMicros() {
            return item.optLong("priceMicros");
        }

        public String getPriceCurrencyCode() {
            return item.optString("currency");
        }
    }
}
