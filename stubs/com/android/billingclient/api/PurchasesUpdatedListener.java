// Stand-in for Play Billing's PurchasesUpdatedListener (interface of the billing stand-in, which completes a purchase only of a product that test code put on sale).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
