/*
 * Runs a background pass that refreshes the saved pro status and the stored price of the pro
 * upgrade. checkProStatusAndPrices builds a new billing helper and checker and starts setup. After
 * setup the status is checked, saved and broadcast, and then the price is queried and stored.
 * Failed setup retries the whole pass after CHECK_INTERVAL, and a failed status check is retried
 * once after that interval before only the price is fetched.
 */
package com.briterix.tsp.billing.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.briterix.tsp.billing.entity.SkuDetails;
import com.briterix.tsp.billing.helper.AbsInAppBillingHelper;
import com.briterix.tsp.billing.helper.InAppBillingHelper;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.Utils;

/**
 * Checks user status and pro version price data in background
 * and broadcasts the result of the user status check
 */
public class ProPropertiesBackgroundChecker {

    private static final String TAG = ProPropertiesBackgroundChecker.class.getSimpleName();

    private static final boolean DEBUG_ENABLED = false;
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000, the delay for both kinds of retry.
     */
    private static final long CHECK_INTERVAL = 10L * 60L * 1000L;
    public static final String ACTION_PRO_VERSION_STATUS_CHECKED = "ACTION_PRO_VERSION_STATUS_CHECKED";
    private static final long MAX_PRO_STATUS_CHECK_COUNT = 2;

    private InAppBillingHelper mIabHelper;
    private Context context;
    private ProPurchaseStatusChecker proPurchaseStatusChecker;
    private Handler handler;
    /**
     * Counts calls of checkProStatusAndPricesInner; it is never reset, not even when
     * rescheduleInit starts a new pass.
     */
    private int proStatusCheckCount;
    private boolean isChecking;

    public ProPropertiesBackgroundChecker(Context context) {
        this.context = context;
        // Posting to the main looper means delayed retries run on the main thread, whatever thread
        // called in.
        this.handler = new Handler(context.getMainLooper());
    }

    private void checkProStatusAndPricesInner() {
        // Trace: the first call raises the count to 1, below 2, so status is checked; after a
        // status error the rescheduled call raises it to 2 and only the price is queried.
        proStatusCheckCount++;
        if (proStatusCheckCount >= MAX_PRO_STATUS_CHECK_COUNT) {
            checkProUpgradePrice();
            return;
        }

        // The listener is set on each call; the one set last receives the result.
        proPurchaseStatusChecker.setListener(new ProPurchaseStatusChecker.ProStatusCheckListener() {
            @Override
            public void onProStatusCheckError() {
                rescheduleProStatusCheck();
            }

            @Override
            public void onProStatusCheckSuccess(boolean isProUser) {
                reportUserStatusChecked(isProUser);
                // The price query follows a successful status check directly; a failed one waits
                // for the retry.
                checkProUpgradePrice();
            }
        });
        proPurchaseStatusChecker.check();
    }

    private void checkProUpgradePrice() {
        mIabHelper.queryDetails(InAppBillingUtils.getProLifetimeSku(),
                new AbsInAppBillingHelper.SkuDetailsListener() {
                    @Override
                    public void onSkuDetailsSuccess(SkuDetails details) {
                        // Prices are stored only when the details belong to the current lifetime
                        // SKU; null details are logged and the helper is not disposed.
                        if (details != null) {
                            if (InAppBillingUtils.getProLifetimeSku().equals(details.getSku())) {
                                String costString = details.getPriceString();
                                AppSettings.getInstance(context).setProUpgradeCostString(costString);
                                AppSettings.getInstance(context).setProUpgradeCost(details.getPrice());
                            }
                            disposeBillingHelper();
                        } else {
                            Log.e(TAG, "Got null sku in ProStatusBackgroundChecker");
                        }


                    }

                    @Override
                    public void onSkuDetailsError() {
                        // After a failed price query the helper is disposed without a retry.
                        disposeBillingHelper();
                    }
                });
    }

    private void disposeBillingHelper() {
        mIabHelper.dispose();
    }

    private void reportUserStatusChecked(boolean isProUser) {
        // The status is saved before the broadcast, which carries only the action and not the
        // status.
        Utils.saveProUserStatus(context, isProUser);
        //Notify anybody who might need it
        context.sendBroadcast(new Intent(ACTION_PRO_VERSION_STATUS_CHECKED));
    }

    private void rescheduleInit() {
        // Retries the full pass, which creates a fresh helper and checker instead of reusing the
        // ones whose setup failed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkProStatusAndPrices();
            }
        }, CHECK_INTERVAL);
    }

    private void rescheduleProStatusCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkProStatusAndPricesInner();
            }
        }, CHECK_INTERVAL);
    }

    public void checkProStatusAndPrices() {
        isChecking = true;
        // Each pass replaces mIabHelper and proPurchaseStatusChecker, and the retry callbacks read
        // these fields, so they work on the latest pair.
        mIabHelper = new InAppBillingHelper(context, InAppBillingUtils.getAppKey());
        proPurchaseStatusChecker = new ProPurchaseStatusChecker(mIabHelper);
        mIabHelper.asyncInit(new AbsInAppBillingHelper.SetupListener() {
            @Override
            public void onSetupSuccess() {
                checkProStatusAndPricesInner();
            }

            @Override
            public void onSetupError() {
                rescheduleInit();
            }
        });
    }

    public boolean isChecking() {
        return isChecking;
    }
}
