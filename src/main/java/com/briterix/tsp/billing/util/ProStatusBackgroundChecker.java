/*
 * Checks the pro purchase in the background and caches the pro upgrade price.
 * initAndCheckPurchasesData creates a billing helper and initializes it. On success,
 * checkProStatus queries the purchase, saves the result and broadcasts
 * ACTION_PRO_VERSION_STATUS_CHECKED, and then checkProUpgradePrice stores the price and disposes
 * of the helper. A failed setup or a failed status query is retried after CHECK_INTERVAL through
 * the main-thread handler, and checkCount limits how many status queries are made.
 */
package com.briterix.tsp.billing.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briterix.tsp.billing.entity.SkuDetails;
import com.briterix.tsp.billing.helper.AbsInAppBillingHelper;
import com.briterix.tsp.billing.helper.AbsSingleSkuBillingHelper;
import com.briterix.tsp.billing.helper.SingleSkuBillingHelper;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.Utils;

public class ProStatusBackgroundChecker {

    public static final String  ACTION_PRO_VERSION_STATUS_CHECKED = "ACTION_PRO_VERSION_STATUS_CHECKED";
    /**
     * 1000 * 60 * 10 ms, that is 600000 ms or ten minutes between retries.
     */
    private static final long    CHECK_INTERVAL                    = 1000 * 60 * 10;
    private static final boolean DEBUG_ENABLED                     = false;
    private static final long    MAX_CHECK_COUNT                   = 2;

    private static final String TAG = ProStatusBackgroundChecker.class.getSimpleName();
    private Context                         context;
    private Handler                         handler;
    private AbsSingleSkuBillingHelper       proVersionBillingHelper;
    private int  checkCount;
    private boolean isChecking;

    public ProStatusBackgroundChecker(Context context) {
        this.context = context;
        // The handler is bound to the main looper, so every delayed retry runs on the main thread.
        this.handler = new Handler(context.getMainLooper());
    }

    private void checkProStatus() {
        // Counts status attempts across retries. The first call makes checkCount 1 and queries the
        // status. If that query fails, the retry makes it 2, which reaches MAX_CHECK_COUNT and
        // goes straight to the price query.
        checkCount++;

        if (checkCount >= MAX_CHECK_COUNT) {
            checkProUpgradePrice();
        } else {
            AbsInAppBillingHelper.SkuStatusListener listener = new AbsInAppBillingHelper.SkuStatusListener() {

                @Override
                public void onSkuStatusQueryError() {
                    rescheduleProStatusCheck();
                }

                @Override
                public void onSkuStatusQuerySuccess(boolean isPurchased) {
                    reportUserStatusChecked(isPurchased);
                    checkProUpgradePrice();
                }
            };

            proVersionBillingHelper.checkStatus(listener);
        }
    }

    private void checkProUpgradePrice() {
        AbsInAppBillingHelper.SkuDetailsListener listener = new AbsInAppBillingHelper.SkuDetailsListener() {
            @Override
            public void onSkuDetailsError() {
                // On a price query error the helper is released without storing a price.
                proVersionBillingHelper.dispose();
            }

            @Override
            public void onSkuDetailsSuccess(SkuDetails proSku) {
                if (proSku != null) {
                    AppSettings appSettings = AppSettings.getInstance(context);
                    appSettings.setProUpgradeCost(proSku.getPrice());
                    proVersionBillingHelper.dispose();
                } else {
                    Log.e(TAG, "Got null sku in ProStatusBackgroundChecker");
                    Crashlytics.logException(new Exception("Got null sku in ProStatusBackgroundChecker"));
                }
            }
        };

        // Runs after a successful status report, or in place of the status query once the attempt
        // limit is reached.
        proVersionBillingHelper.queryDetails(listener);
    }

    private void reportUserStatusChecked(boolean isPurchased) {
        Utils.saveProUserStatus(context, isPurchased);

        // The broadcast carries no extras; receivers learn only that a check ended, because the
        // status itself was saved just above.
        Intent intent = new Intent(ACTION_PRO_VERSION_STATUS_CHECKED);
        context.sendBroadcast(intent);
    }

    private void rescheduleInit() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initAndCheckPurchasesData();
            }
        }, CHECK_INTERVAL);
    }

    private void rescheduleProStatusCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkProStatus();
            }
        }, CHECK_INTERVAL);
    }

    public void initAndCheckPurchasesData() {
        isChecking = true;

        // Each call, including each retry from rescheduleInit, builds a fresh helper and replaces
        // the field.
        proVersionBillingHelper = new SingleSkuBillingHelper(context);
        proVersionBillingHelper.asyncInit(new AbsInAppBillingHelper.SetupListener() {
            @Override
            public void onSetupError() {
                rescheduleInit();
            }

            @Override
            public void onSetupSuccess() {
                checkProStatus();
            }
        });
    }

    public boolean isChecking() {
        return isChecking;
    }

}
