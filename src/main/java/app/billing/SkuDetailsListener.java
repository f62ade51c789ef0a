/*
 * Builds purchase offerings from a billing details response and settles every listener queued in
 * the BillingManager. The offerings list is built first, so all listeners in one response get the
 * same outcome.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.purchase.PurchaseListener;
import googleplay.GpPurchaseOffering;
import purchase.PurchaseOffering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BillingManager's answer to the details query of queryProSubscription. Each waiting
 * PurchaseListener is handed the offering for productId, or told that billing could not start,
 * and is then removed.
 */
public final class SkuDetailsListener implements SkuDetailsResponseListener {
    public final BillingManager billingManager;
    public final String productId;

    public SkuDetailsListener(BillingManager billingManager, String productId) {
        this.billingManager = billingManager;
        this.productId = productId;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        List<PurchaseOffering<?>> offerings = new ArrayList<>();
        // Response code 0 is the billing library's OK code. A failed query or a null list leaves
        // offerings empty.
        if (result.getResponseCode() == 0 && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                // Only details whose SKU equals productId count. A response without that SKU is
                // treated like a failure, so listeners get showInitError.
                if (productId.equals(details.getSku())) {
                    offerings.add(new GpPurchaseOffering(details));
                }
            }
        }
        Iterator<PurchaseListener> iterator = billingManager.updateListeners.iterator();
        while (iterator.hasNext()) {
            PurchaseListener listener = iterator.next();
            if (offerings.isEmpty()) {
                listener.showInitError();
            } else {
                listener.startPurchase(offerings);
            }
            // Removing through the iterator empties updateListeners during the loop, so each
            // listener is answered once and a later response finds none.
            iterator.remove();
        }
    }
}
