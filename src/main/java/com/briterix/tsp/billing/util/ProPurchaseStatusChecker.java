/*
 * Asks the billing helper whether the lifetime pro SKU is owned and reports the answer to one
 * listener. check starts the query, and the reply comes back asynchronously as
 * onProStatusCheckError or onProStatusCheckSuccess. setListener may be called again between checks
 * to replace the receiver.
 */
package com.briterix.tsp.billing.util;

import android.util.Log;

import com.briterix.tsp.billing.helper.AbsInAppBillingHelper;
import com.briterix.tsp.billing.helper.InAppBillingHelper;

/**
 * Checks if user owns pro version feature
 */
public class ProPurchaseStatusChecker {

    private final static Boolean DEBUG_ENABLED = false;

    private final static String TAG = "ProStatusChecker";

    /**
     * The helper is used as given; check assumes its setup has already finished.
     */
    private InAppBillingHelper inAppBillingHelper;
    private ProStatusCheckListener listener;

    public ProPurchaseStatusChecker(InAppBillingHelper inAppBillingHelper) {
        this.inAppBillingHelper = inAppBillingHelper;
    }

    private void reportError() {
        // DEBUG_ENABLED is false, so this logging is skipped.
        if (DEBUG_ENABLED) {
            Log.d(TAG, "onSkusCheckStatusError ");
        }
        // Without a listener the result is dropped; a listener set after check but before the
        // reply still receives it, since the field is read when the reply arrives.
        if (listener != null) {
            listener.onProStatusCheckError();
        }
    }

    private void reportSuccess(boolean isProUser) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, "owns pro version " + isProUser);
        }
        if (listener != null) {
            listener.onProStatusCheckSuccess(isProUser);
        }
    }

    public void check() {
        inAppBillingHelper.queryStatus(InAppBillingUtils.getProLifetimeSku(), new AbsInAppBillingHelper.SkuStatusListener() {
            @Override
            public void onSkuStatusQueryError() {
                reportError();
            }

            @Override
            public void onSkuStatusQuerySuccess(boolean isActive) {
                reportSuccess(isActive);
            }
        });
    }

    public void setListener(ProStatusCheckListener listener) {
        this.listener = listener;
    }

    public interface ProStatusCheckListener {
        void onProStatusCheckError();

        void onProStatusCheckSuccess(boolean isProUser);

    }
}
