// Stand-in for Play Billing's SkuDetailsResponseListener (interface of the billing stand-in, which answers BILLING_UNAVAILABLE).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
