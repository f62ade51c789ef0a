/*
 * Runs a user-triggered check of the pro purchase through a single-SKU billing helper and reports
 * the outcome with dialogs. checkStatus first rejects re-entry, then shows a dialog and stops when
 * the device is offline or the user is already pro. Otherwise it prepares the error dialog,
 * initializes the helper if needed and queries the purchase status. A successful query saves the
 * status and tells the caller's listener whether the user is pro. The isCheckingStatus flag is
 * shared by every branch and cleared at each end point, so a later call can run.
 */
package com.briterix.tsp.billing.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.Log;

import com.briterix.tsp.R;
import com.briterix.tsp.billing.helper.AbsInAppBillingHelper;
import com.briterix.tsp.billing.helper.AbsSingleSkuBillingHelper;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.Utils;

public class ProStatusUiChecker {

    public static interface UserStatusCheckListener {
        void onShouldRefreshUiOnStatusCheckSuccess(boolean isProUser);
    }

    private static final String TAG = ProStatusUiChecker.class.getSimpleName();
    private Activity context;
    /**
     * True from the start of checkStatus until an outcome is reached, so overlapping checks are
     * turned away with only a log line.
     */
    private boolean isCheckingStatus;
    /**
     * Created in checkStatus before any billing call is made, so it exists whenever
     * reportUnexpectedError runs.
     */
    private DialogFragment unexpectedErrorDialog;

    public ProStatusUiChecker(Activity activity) {
        context = activity;
    }

    private void checkUserStatusAfterInit(final AbsSingleSkuBillingHelper proVersionBillingHelper,
                                          final UserStatusCheckListener statusCheckListener) {
        proVersionBillingHelper.checkStatus(new AbsInAppBillingHelper.SkuStatusListener() {
            @Override
            public void onSkuStatusQueryError() {
                reportUnexpectedError();
            }

            @Override
            public void onSkuStatusQuerySuccess(boolean isProUser) {
                Utils.saveProUserStatus(context, isProUser);

                if (statusCheckListener != null) {
                    statusCheckListener.onShouldRefreshUiOnStatusCheckSuccess(isProUser);
                }

                // Cleared only after the listener has run, so a checkStatus call made from inside
                // the listener is still ignored as a duplicate.
                isCheckingStatus = false;
            }
        });
    }

    /**
     * Shared end point for a failed setup, a failed status query and a helper whose billing
     * library is not working; it shows the prepared dialog and releases the guard.
     */
    private void reportUnexpectedError() {
        unexpectedErrorDialog.show(context.getFragmentManager(), "unexpected error dialog");
        isCheckingStatus = false;
    }

    public void checkStatus(final AbsSingleSkuBillingHelper proVersionBillingHelper,
                            final UserStatusCheckListener statusCheckListener) {
        if (isCheckingStatus) {
            Log.d(TAG, "Check status - already checking status ");
        } else {
            isCheckingStatus = true;

            AppSettings appSettings = AppSettings.getInstance(context);
            boolean isOnline = Utils.isOnline(context);

            // The offline and already-pro cases end here without touching the billing helper.
            if (!isOnline) {
                new AlertDialogFragment.Builder().setTitle(R.string.pro_upgrade_error_no_connection_title)
                                                 .setMessage(R.string.pro_upgrade_error_no_connection_message)
                                                 .setPositiveButton(R.string.OK)
                                                 .create()
                                                 .show(context.getFragmentManager(), "no connection dialog");

                isCheckingStatus = false;
            } else if (appSettings.isProUser()) {
                new AlertDialogFragment.Builder().setTitle(R.string.pro_upgrade_error_already_pro_user_title)
                                                 .setMessage(R.string.pro_upgrade_error_already_pro_user_message)
                                                 .setPositiveButton(R.string.OK)
                                                 .create()
                                                 .show(context.getFragmentManager(), "We did not find any purchases to restore");

                isCheckingStatus = false;
            } else {
                unexpectedErrorDialog = new AlertDialogFragment.Builder()
                        .setTitle(R.string.pro_upgrade_pro_restore_success_title)
                        .setMessage(R.string.pro_upgrade_pro_restore_success_not_pro_message)
                        .setPositiveButton(R.string.OK)
                        .create();

                // A helper that has not finished setup is initialized asynchronously, and the
                // status query follows only on success. A helper that is already set up is queried
                // at once, but only if its billing library reports that it works.
                if (!proVersionBillingHelper.isSetupFinished()) {
                    proVersionBillingHelper.asyncInit(new AbsInAppBillingHelper.SetupListener() {
                        @Override
                        public void onSetupError() {
                            reportUnexpectedError();
                        }

                        @Override
                        public void onSetupSuccess() {
                            checkUserStatusAfterInit(proVersionBillingHelper, statusCheckListener);
                        }
                    });
                } else if (proVersionBillingHelper.isBillingLibraryWorkingCorrect()) {
                    checkUserStatusAfterInit(proVersionBillingHelper, statusCheckListener);
                } else {
                    reportUnexpectedError();
                }
            }
        }
    }

    public boolean isCheckingStatus() {
        return isCheckingStatus;
    }
}
