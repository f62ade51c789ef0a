// Stand-in for Play Billing's PurchasesUpdatedListener (interface of the billing stand-in, which never completes a purchase).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
