/*
 * Defines the shape of an in-app billing backend. Each public final method first checks that setup
 * finished successfully and then calls an abstract on* hook; if setup has not succeeded, it calls
 * the listener's error callback instead. Subclasses do the actual work and report each outcome
 * through the protected on*Result methods, which turn it into listener callbacks and skip null
 * listeners. onInitResult records the setup outcome in the two state flags, so asyncInit has to
 * finish successfully before a query, purchase or consume reaches the subclass.
 */
package com.briterix.tsp.billing.helper;

import android.app.Activity;
import android.content.Intent;

import com.briterix.tsp.billing.entity.Consumable;
import com.briterix.tsp.billing.entity.SkuDetails;
import com.briterix.tsp.billing.googleplay.google.Inventory;

import java.util.List;

public abstract class AbsInAppBillingHelper {

    /**
     * Subclasses pass these codes to onPurchaseResult; any other value produces no listener
     * callback.
     */
    protected static final int PURCHASE_RESULT_OK = 1;
    protected static final int PURCHASE_RESULT_ALREADY_OWNS = 2;
    protected static final int PURCHASE_RESULT_UNKNOWN_ERROR = 3;

    /**
     * isInitFinished becomes true once setup completes, whether it succeeded or failed, while
     * isBillingLibraryWorkingCorrect becomes true only on success.
     */
    private boolean isInitFinished;
    private boolean isBillingLibraryWorkingCorrect;

    public abstract void onInit(SetupListener setupListener);

    protected abstract void onQueryStatus(String sku, SkuStatusListener statusListener);

    public abstract void onQueryDetails(String sku, SkuDetailsListener detailsListener);

    protected abstract void onPurchase(Activity activity, String sku, String devPayload,
                                       final SkuPurchaseListener purchaseListener);

    protected abstract void onQueryStatus(List<String> skus, List<String> consumables,
                                          MultiSkuStatusListener statusListener);

    public abstract void onConsume(Consumable consumable, SkuConsumeListener consumeListener);

    public abstract void onQueryDetails(List<String> skus, List<String> consumables,
                                        MultiSkuDetailsListener detailsListener);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void dispose();

    /**
     * Nothing here checks state, and the flags change only when the subclass calls onInitResult or
     * when a caller uses the public setters.
     */
    public final void asyncInit(SetupListener setupListener) {
        onInit(setupListener);
    }

    /**
     * If setup has not succeeded, the error callback runs right away on the calling thread, and
     * the request never reaches the subclass.
     */
    public final void queryStatus(String sku, SkuStatusListener statusListener) {
        if (!isInCorrectState()) {
            if (statusListener != null) {
                statusListener.onSkuStatusQueryError();
            }
            return;
        }
        onQueryStatus(sku, statusListener);
    }

    /**
     * A convenience overload that passes a null developer payload.
     */
    public final void purchase(Activity activity, String sku,
                               final SkuPurchaseListener purchaseListener) {
        purchase(activity, sku, null, purchaseListener);
    }

    public final void purchase(Activity activity, String sku, String devPayload,
                               final SkuPurchaseListener purchaseListener) {
        if (!isInCorrectState()) {
            if (purchaseListener != null) {
                purchaseListener.onSkuPurchaseUnknownError();
            }
            return;
        }
        onPurchase(activity, sku, devPayload, purchaseListener);
    }

    public final void queryStatus(List<String> skus, List<String> consumables,
                                  MultiSkuStatusListener statusListener) {
        if (!isInCorrectState()) {
            if (statusListener != null) {
                statusListener.onMultiSkuStatusQueryError();
            }
            return;
        }
        onQueryStatus(skus, consumables, statusListener);
    }

    public final void consume(Consumable consumable, SkuConsumeListener consumeListener) {
        if (!isInCorrectState()) {
            if (consumeListener != null) {
                consumeListener.onSkuConsumeError();
            }
            return;
        }
        onConsume(consumable, consumeListener);
    }

    public final void queryDetails(List<String> skus, List<String> consumables,
                                   MultiSkuDetailsListener detailsListener) {
        if (!isInCorrectState()) {
            if (detailsListener != null) {
                detailsListener.onMultiSkuDetailsError();
            }
            return;
        }
        onQueryDetails(skus, consumables, detailsListener);
    }

    public final void queryDetails(String sku, SkuDetailsListener detailsListener) {
        if (!isInCorrectState()) {
            if (detailsListener != null) {
                detailsListener.onSkuDetailsError();
            }
            return;
        }
        onQueryDetails(sku, detailsListener);
    }

    public boolean isBillingLibraryWorkingCorrect() {
        return isBillingLibraryWorkingCorrect;
    }

    /**
     * Before setup the result is false; after a failed setup it is true && false, which is false;
     * only after a successful setup is it true && true.
     */
    protected boolean isInCorrectState() {
        return isInitFinished && isBillingLibraryWorkingCorrect;
    }

    public boolean isSetupFinished() {
        return isInitFinished;
    }

    /**
     * The init flag is set even on failure, so isSetupFinished can tell a setup that is still
     * pending apart from one that finished but failed.
     */
    protected void onInitResult(SetupListener setupListener, boolean isSuccess) {
        setInitFinished(true);
        if (isSuccess) {
            setBillingLibraryWorkingCorrect(true);
            if (setupListener != null) {
                setupListener.onSetupSuccess();
            }
        } else {
            setBillingLibraryWorkingCorrect(false);
            if (setupListener != null) {
                setupListener.onSetupError();
            }
        }

    }

    /**
     * hasStatus is forwarded to the listener only on success; on failure the listener receives
     * just the error callback.
     */
    protected void onQueryStatusResult(String sku, SkuStatusListener statusListener,
                                       boolean isSuccess, boolean hasStatus) {
        if (statusListener == null) {
            return;
        }
        if (isSuccess) {
            statusListener.onSkuStatusQuerySuccess(hasStatus);
        } else {
            statusListener.onSkuStatusQueryError();
        }
    }

    protected void onPurchaseResult(String sku, SkuPurchaseListener purchaseListener,
                                    int purchaseResult) {
        if (purchaseListener == null) {
            return;
        }
        // For example, PURCHASE_RESULT_ALREADY_OWNS (2) maps to onSkuPurchaseAlreadyOwnsError, and
        // an unlisted code such as 0 produces no callback at all.
        switch (purchaseResult) {
            case PURCHASE_RESULT_OK:
                purchaseListener.onSkuPurchaseSuccess();
                break;
            case PURCHASE_RESULT_ALREADY_OWNS:
                purchaseListener.onSkuPurchaseAlreadyOwnsError();
                break;
            case PURCHASE_RESULT_UNKNOWN_ERROR:
                purchaseListener.onSkuPurchaseUnknownError();
                break;
        }
    }

    protected void onQueryStatusResult(MultiSkuStatusListener statusListener,
                                       Inventory inventory, boolean isSuccess) {
        if (statusListener == null) {
            return;
        }
        if (isSuccess) {
            statusListener.onMultiSkuStatusQuerySuccess(inventory);
        } else {
            statusListener.onMultiSkuStatusQueryError();
        }
    }

    /**
     * This method is public, unlike the other result methods, so code outside subclasses can also
     * report a consume outcome.
     */
    public void onConsumeResult(Consumable consumable, SkuConsumeListener consumeListener,
                                boolean isSuccess) {
        if (consumeListener == null) {
            return;
        }
        if (isSuccess) {
            consumeListener.onSkuConsumeSuccess();
        } else {
            consumeListener.onSkuConsumeError();
        }

    }

    /**
     * On success, the listener receives whatever Inventory the subclass passed in, unchanged.
     */
    protected void onQueryDetailsResult(MultiSkuDetailsListener detailsListener,
                                        Inventory inventory, boolean isSuccess) {
        if (detailsListener == null) {
            return;
        }
        if (isSuccess) {
            detailsListener.onMultiSkuDetailsSuccess(inventory);
        } else {
            detailsListener.onMultiSkuDetailsError();
        }

    }

    protected void onQueryDetailsResult(String skuRound, SkuDetailsListener detailsListener, boolean isSuccess,
                                        SkuDetails details) {
        if (detailsListener == null) {
            return;
        }
        if (isSuccess) {
            detailsListener.onSkuDetailsSuccess(details);
        } else {
            detailsListener.onSkuDetailsError();
        }

    }

    /**
     * Both setters are public and change what isInCorrectState returns without going through
     * onInitResult.
     */
    public void setBillingLibraryWorkingCorrect(boolean billingLibraryWorkingCorrect) {
        isBillingLibraryWorkingCorrect = billingLibraryWorkingCorrect;
    }

    public void setInitFinished(boolean initFinished) {
        isInitFinished = initFinished;
    }

    /**
     * Exactly one of these two methods is called for each onInitResult, and only when the listener
     * is not null.
     */
    public interface SetupListener {
        void onSetupSuccess();

        void onSetupError();
    }

    public interface SkuStatusListener {
        void onSkuStatusQuerySuccess(boolean hasStatus);

        void onSkuStatusQueryError();
    }

    /**
     * Each method corresponds to one of the three PURCHASE_RESULT codes; onSkuPurchaseUnknownError
     * is also used when a purchase is attempted before setup succeeds.
     */
    public interface SkuPurchaseListener {
        void onSkuPurchaseSuccess();

        void onSkuPurchaseAlreadyOwnsError();

        void onSkuPurchaseUnknownError();
    }

    public interface MultiSkuStatusListener {
        void onMultiSkuStatusQuerySuccess(Inventory inventory);

        void onMultiSkuStatusQueryError();
    }

    public interface SkuConsumeListener {
        void onSkuConsumeSuccess();

        void onSkuConsumeError();
    }

    public interface MultiSkuDetailsListener {
        void onMultiSkuDetailsSuccess(Inventory inventory);

        void onMultiSkuDetailsError();
    }

    public interface SkuDetailsListener {
        void onSkuDetailsSuccess(SkuDetails details);

        void onSkuDetailsError();
    }
}
