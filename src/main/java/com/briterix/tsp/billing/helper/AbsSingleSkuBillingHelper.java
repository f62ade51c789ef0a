/*
 * Narrows the billing helper to a single product. Subclasses supply the SKU through getSku, and
 * each call forwards to an InAppBillingHelper, built in the constructor with the app key, passing
 * that SKU along. Callers still have to run asyncInit and wait for success before checkStatus,
 * purchase or queryDetails; otherwise the wrapped helper reports an error to the listener. dispose
 * forwards to the wrapped helper.
 */
package com.briterix.tsp.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briterix.tsp.billing.util.InAppBillingUtils;

public abstract class AbsSingleSkuBillingHelper {

    /**
     * This field is protected so subclasses, for example in their consume implementation, can
     * reach the wrapped helper directly.
     */
    protected AbsInAppBillingHelper inAppBillingHelper;

    public AbsSingleSkuBillingHelper(Context context) {
        // A new billing helper is created for every instance, so each wrapper has its own setup
        // state.
        inAppBillingHelper = new InAppBillingHelper(
                context,
                InAppBillingUtils.getAppKey()
        );
    }

    public void asyncInit(AbsInAppBillingHelper.SetupListener listener) {
        inAppBillingHelper.asyncInit(listener);
    }

    /**
     * getSku is called on each request rather than cached.
     */
    public void checkStatus(AbsInAppBillingHelper.SkuStatusListener listener) {
        inAppBillingHelper.queryStatus(getSku(), listener);
    }

    public abstract void consume();

    public void dispose() {
        inAppBillingHelper.dispose();
    }

    public abstract String getSku();

    /**
     * An activity that hosts a purchase forwards its onActivityResult here; the boolean is the
     * wrapped helper's answer, returned unchanged.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return inAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isBillingLibraryWorkingCorrect() {
        return inAppBillingHelper.isBillingLibraryWorkingCorrect();
    }

    public boolean isSetupFinished() {
        return inAppBillingHelper.isSetupFinished();
    }

    public void purchase(Activity activity, AbsInAppBillingHelper.SkuPurchaseListener listener) {
        inAppBillingHelper.purchase(activity, getSku(), listener);
    }

    public void queryDetails(AbsInAppBillingHelper.SkuDetailsListener listener) {
        inAppBillingHelper.queryDetails(getSku(), listener);
    }
}
