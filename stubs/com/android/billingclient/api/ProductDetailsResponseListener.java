// Stand-in for the Play Billing Library (served only as an Android AAR; fronts the Play Store), for running the app here.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
