package app.purchases;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import app.billing.BillingManager;
import app.callback.ProStateObserver;
import app.model.ProState;

import java.util.Iterator;
import java.util.List;

/**
 * BillingManager's answer to queryInappPurchases: it decides the pro state and hands it to every
 * waiting ProStateObserver.
 */
public final class InappPurchasesListener implements PurchasesResponseListener {
  public final BillingManager billingManager;

  public InappPurchasesListener(BillingManager billingManager) {
    this.billingManager = billingManager;
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
    // Result code 0 takes the success path. Any other code fails and removes every pending
    // callback.
    if (result.getResponseCode() == 0) {
      Iterator<Purchase> iterator = purchases.iterator();
      while (true) {
        if (iterator.hasNext()) {
          Purchase purchase = iterator.next();
          // A purchase grants PRO only if it is purchased (not pending), it is acknowledged, and
          // its products include the yearly subscription. The first match returns.
          if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged() && purchase.getProducts().contains("com.briterix.android.tsp.profeaturesyearlysubscription")) {
            billingManager.dispatchProState(ProState.PRO);
            return;
          }
        } else {
          // Reached when no purchase qualifies, including when the list is empty.
          billingManager.dispatchProState(ProState.FREE);
          return;
        }
      }
    } else {
      Iterator<ProStateObserver> it = billingManager.stateCallbacks.iterator();
      while (it.hasNext()) {
        it.next().onUnavailable();
        // Removing through the iterator makes each callback fire once.
        it.remove();
      }
    }
  }
}
