/*
 * Drives the store side of the bridge with numbered messages and checks the logs and the scripts
 * the app hands to the engine: 16 loads products, 17 starts a purchase for a product id with the
 * game order JSON, and 18 consumes by order id. The helper buy switches the client to paying so
 * that a purchase completes, then reads the order id back out of the verification script. The
 * signature checks call Security.verifyPurchase directly.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.inapp.BillingClientPurchase;
import com.android.inapp.util.Security;
import com.pridetra.strike3.R;

import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Store products, purchase, consume, purchase signature check. */
public class BillingTest extends AppTestBase {
    private static final String ORDER = "{\"gameOrderid\":\"g1\"}";

    /**
     * Paying is set through a static call, so it is switched off after every test to restore the
     * default, in which a purchase ends as a user cancel.
     */
    @After
    public void unpaid() {
        BillingClient.setPaying(false);
    }

    /** Buys the product with the store switched to pay; gives the order id that the scripts got. */
    private String buy(String productId) throws Exception {
        BillingClient.setPaying(true);
        send(16);
        // Clearing here leaves only the purchase's scripts for scripts() to read.
        ShadowLog.clear();
        send(17, productId, ORDER);
        String script = scripts();
        assertTrue(script.startsWith("ww3logic.pay.verifyGooglepay(\""));
        // The first quoted argument runs from just past the first quote up to the quote, comma and
        // quote that start the next argument; it is URL-encoded purchase JSON, decoded before
        // orderId is read.
        String json = script.substring(script.indexOf('"') + 1, script.indexOf("\", \""));
        return new JSONObject(URLDecoder.decode(json, "UTF-8")).getString("orderId");
    }

    @Test
    public void productsAreCachedAndAnnounced() throws Exception {
        send(16);
        assertTrue(scripts().contains("JoyE.SDKManager.IAP.setProductInfo();"));
        JSONObject products = new JSONObject(BillingClientPurchase.getProductInfo());
        assertEquals(8, products.length());
        assertEquals("$4.99", products.getJSONObject("com.babil.androidson.4.99").getString("price"));
    }

    @Test
    public void purchaseIsUnpaidByDefault() {
        send(16);
        send(17, "com.babil.androidson.4.99", ORDER);
        assertTrue(log("BillingClient").contains("launchBillingFlow com.babil.androidson.4.99 account=g1"));
        assertTrue(log("debug").contains("onPurchasesUpdated: User canceled the purchase"));
        assertFalse(scripts().contains("verifyGooglepay"));
    }

    @Test
    public void purchaseBeforeTheStoreConnectsShowsTheNotice() {
        // Disposing the client leaves the store unconnected, so the purchase shows the notice and
        // starts a connection instead of a billing flow.
        BillingClientPurchase.dispose();
        ShadowLog.clear();
        send(17, "com.babil.androidson.4.99", ORDER);
        assertEquals(app.getString(R.string.pay_google_notice_2), ShadowToast.getTextOfLatestToast());
        assertTrue(log("BillingClient").contains("startConnection"));
        assertFalse(log("BillingClient").contains("launchBillingFlow"));
    }

    @Test
    public void consumeReportsThePurchaseAndRemovesIt() throws Exception {
        String orderId = buy("com.babil.androidson.4.99");
        send(18, orderId);
        String event = log("AppsFlyer");
        assertTrue(event.contains("logEvent af_purchase"));
        assertTrue(event.contains("af_revenue=4.99"));
        assertTrue(event.contains("af_order_id=" + orderId));

        ShadowLog.clear();
        // Pause and resume query purchases again; the consumed purchase is gone, so consuming the
        // same order id a second time reports nothing to the scripts or to AppsFlyer.
        controller.pause().resume();
        idle();
        send(18, orderId);
        assertFalse(scripts().contains("verifyGooglepay"));
        assertFalse(log("AppsFlyer").contains("af_purchase"));
    }

    @Test
    public void revenueIsTakenFromTheSku() throws Exception {
        // Revenue is the price at the end of the product id, as the endings 99.99, 24.99 and 0.99
        // show.
        send(18, buy("com.babil.androidson.99.99"));
        assertTrue(log("AppsFlyer").contains("af_revenue=99.99"));
        send(18, buy("com.babil.androidson.24.99"));
        assertTrue(log("AppsFlyer").contains("af_revenue=24.99"));
        send(18, buy("com.babil.androidson.0.99"));
        assertTrue(log("AppsFlyer").contains("af_revenue=0.99"));
    }

    @Test
    public void emptyOrForgedSignaturesFailVerification() throws Exception {
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"com.babil.androidson.4.99\"}";
        assertFalse(Security.verifyPurchase("", "c2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase(data, ""));
        byte[] forged = new byte[256];
        // The fixed seed makes the 256 random bytes, and so the forged signature, the same on
        // every run.
        new Random(7).nextBytes(forged);
        assertFalse(Security.verifyPurchase(data, Base64.encodeToString(forged, Base64.NO_WRAP)));
        assertFalse(Security.verifyPurchase(data, "not base64 ***"));
    }
}
