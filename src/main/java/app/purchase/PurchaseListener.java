package app.purchase;

import java.util.List;

import purchase.PurchaseOffering;

/**
 * Waits in BillingManager.updateListeners for the details of the pro subscription.
 */
public interface PurchaseListener {

    /**
     * The store offers these products for sale.
     */
    void startPurchase(List<PurchaseOffering<?>> offerings);

    /**
     * The store could not tell what it offers.
     */
    void showInitError();
}
