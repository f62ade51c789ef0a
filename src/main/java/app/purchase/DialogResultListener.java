package app.purchase;

/**
 * The screen (BillingManager.view) that tells the user how a started purchase ended.
 */
public interface DialogResultListener {

    void showPurchaseSuccess();

    void showPurchaseError();
}
