// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (interface of the billing stand-in, which answers BILLING_UNAVAILABLE unless the purchase is in its store).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
