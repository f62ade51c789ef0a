/*
 * Receives the subscription purchase query issued by requestProStatus. With code 0 and at least
 * one purchase, it registers a ProStateListener for the callback and starts the in-app purchase
 * query. Otherwise, including a null or empty list, it calls the callback's onNoPurchases
 * directly.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.callback.ProStatusCallback;
import app.pro.ProStatusChecker;

public final class PurchaseResultHandler implements PurchasesResponseListener {
    public final BillingManager billingManager;
    public final ProStatusCallback callback;

    public PurchaseResultHandler(BillingManager billingManager, ProStatusCallback callback) {
        this.billingManager = billingManager;
        this.callback = callback;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == 0 && (purchases == null ? false : !purchases.isEmpty())) {
            ProStateListener listener = new ProStateListener(callback);
            billingManager.stateCallbacks.add(listener);
            // When disconnected this is a no-op, and the registered listener waits until a
            // successful setup, which queries in-app purchases because stateCallbacks is
            // non-empty.
            billingManager.queryInappPurchases();
        } else {
            ((ProStatusChecker.StatusCallback) callback).onNoPurchases();
        }
    }
}
