// Stand-in for Play Billing's BillingClientStateListener (interface of the billing stand-in).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
