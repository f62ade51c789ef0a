package app.callback;

/**
 * Hears the end of a pro status check (BillingManager.requestProStatus) that found no purchases.
 */
public interface ProStatusCallback {

    void onNoPurchases();
}
