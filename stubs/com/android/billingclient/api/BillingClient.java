// Stand-in for Play Billing's BillingClient (no store here): it answers unpaid. Setup succeeds, purchase queries give an empty list, SKU details, acknowledgement and the purchase flow answer BILLING_UNAVAILABLE; only test code (in this package) can put products on sale or purchases in the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every answer is posted on the main looper, as the store's answers arrive there.
 */
public final class BillingClient {

    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    /**
     * The purchases the queries report. Empty in the app; only test code (in this package) can add
     * to it, and nothing in the app's own code reaches it.
     */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    /**
     * The products the store sells. Empty in the app, so there is nothing to buy; only test code
     * (in this package) can add to it.
     */
    static final List<SkuDetails> productsOnSale = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(OK)));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK), purchases));
    }

    /**
     * The details of the asked products on sale; with nothing on sale, BILLING_UNAVAILABLE.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails product : productsOnSale) {
            if (params.skus.contains(product.getSku())) {
                details.add(product);
            }
        }
        final int code = productsOnSale.isEmpty() ? BILLING_UNAVAILABLE : OK;
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code), code == OK ? details : null));
    }

    /**
     * Marks the owned purchase with that token acknowledged; any other token answers
     * BILLING_UNAVAILABLE.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        int code = BILLING_UNAVAILABLE;
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledge();
                code = OK;
            }
        }
        final int result = code;
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    /**
     * No purchase screen exists here: a product on sale is bought at once, as a new purchase not
     * yet acknowledged that the purchases listener hears of; anything else answers
     * BILLING_UNAVAILABLE.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!productsOnSale.contains(params.skuDetails)) {
            return new BillingResult(BILLING_UNAVAILABLE);
        }
        final Purchase purchase = Purchase.bought(params.skuDetails.getSku(), "purchase-" + ownedPurchases.size());
        ownedPurchases.add(purchase);
        handler.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(purchase)));
        return new BillingResult(OK);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
