package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test code only: the store reports the yearly pro subscription as bought, as a real purchase
 * would, until {@link #refund()}.
 */
public final class PaidUser {

    public static void subscribe() throws JSONException {
        BillingClient.ownedPurchases.add(new Purchase(
                "{\"productIds\":[\"com.briterix.android.tsp.profeaturesyearlysubscription\"],\"purchaseState\":1,\"acknowledged\":true}",
                ""));
    }

    public static void refund() {
        BillingClient.ownedPurchases.clear();
    }
}
