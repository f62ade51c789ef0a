package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test code only: sets the billing stand-in to paid through its package-private store.
 */
public final class PaidStore {

    public static final String YEARLY = "com.briterix.android.tsp.profeaturesyearlysubscription";

    public static void sell(String productId, String price) throws JSONException {
        BillingClient.productsOnSale.add(new SkuDetails(
                new JSONObject().put("productId", productId).put("price", price).toString()));
    }

    /**
     * A purchase the user owns; purchaseState 4 is a pending one.
     */
    public static void own(String productId, int purchaseState, boolean acknowledged) throws JSONException {
        BillingClient.ownedPurchases.add(new Purchase(new JSONObject()
                .put("productIds", new JSONArray().put(productId)).put("purchaseState", purchaseState)
                .put("acknowledged", acknowledged).put("purchaseToken", "owned").toString(), ""));
    }

    /**
     * The store answers unpaid again.
     */
    public static void clear() {
        BillingClient.productsOnSale.clear();
        BillingClient.ownedPurchases.clear();
    }
}
