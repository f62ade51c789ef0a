/*
 * Checks the pro purchase status on request and shows dialogs for the user. checkStatus shows a
 * dialog and stops when the device is offline or settings already mark the user as pro. Otherwise
 * it queries the store through a ProPurchaseStatusChecker. A failed query shows a prepared dialog,
 * while a successful one saves the status and tells the caller's listener. isCheckingStatus is
 * raised at the start and lowered on each of these exit paths, so overlapping calls are ignored.
 */
package com.briterix.tsp.billing.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.Log;

import com.briterix.tsp.R;
import com.briterix.tsp.billing.helper.InAppBillingHelper;
import com.briterix.tsp.billing.util.ProPurchaseStatusChecker;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.Utils;

/**
 * Works with pop ups
 */
public class ProStatusUiHelper {

    private static final String TAG = ProStatusUiHelper.class.getSimpleName();

    private Activity activity;
    /**
     * Built fresh in checkStatus before the query starts, because reportError shows it without
     * checking for null.
     */
    private DialogFragment unexpectedErrorDialog;
    /**
     * True from the start of checkStatus until the offline or already-pro branch returns or the
     * query result is reported.
     */
    private boolean isCheckingStatus;

    public ProStatusUiHelper(Activity activity) {
        this.activity = activity;
    }

    private void reportError() {
        // The dialog shown is the one built by the latest checkStatus call.
        unexpectedErrorDialog.show(activity.getFragmentManager(), "unexpected error dialog");
        isCheckingStatus = false;
    }

    private void reportSuccess(boolean isProUser, UserStatusCheckListener listener) {
        // The status is saved before the listener is told, and the listener may be null.
        Utils.saveProUserStatus(activity, isProUser);
        if (listener != null) {
            listener.onShouldRefreshUiOnStatusCheckSuccess(isProUser);
        }
        isCheckingStatus = false;
    }

    /**
     * Execute required dialog pop up flow
     *
     * @param inAppBillingHelper
     */
    public void checkStatus(final InAppBillingHelper inAppBillingHelper, final UserStatusCheckListener listener) {
        // A second call while a query is pending does nothing, and its listener is never called.
        if (isCheckingStatus) {
            Log.d(TAG, "Check status - already checking status ");
            return;
        }
        isCheckingStatus = true;
        AppSettings settings = AppSettings.getInstance(activity);
        // No query is attempted offline; the flag is reset since nothing is pending.
        if (!Utils.isOnline(activity)) {
            new AlertDialogFragment.Builder()
                    .setTitle(R.string.pro_upgrade_error_no_connection_title)
                    .setMessage(R.string.pro_upgrade_error_no_connection_message)
                    .setPositiveButton(R.string.OK)
                    .create().show(activity.getFragmentManager(), "no connection dialog");
            isCheckingStatus = false;
            return;
        }
        // A user already marked as pro in settings is only told so; the store is not queried.
        if (settings.isProUser()) {
            new AlertDialogFragment.Builder()
                    .setTitle(R.string.pro_upgrade_error_already_pro_user_title)
                    .setMessage(R.string.pro_upgrade_error_already_pro_user_message)
                    .setPositiveButton(R.string.OK)
                    .create().show(activity.getFragmentManager(), "We did not find any purchases to restore");
            isCheckingStatus = false;
            return;
        }
        unexpectedErrorDialog = new AlertDialogFragment.Builder()
                .setTitle(R.string.pro_upgrade_pro_restore_success_title)
                .setMessage(R.string.pro_upgrade_pro_restore_success_not_pro_message)
                .setPositiveButton(R.string.OK)
                .create();
        // A new checker per call binds this call's listener to this query only.
        ProPurchaseStatusChecker proPurchaseStatusChecker = new ProPurchaseStatusChecker(inAppBillingHelper);
        proPurchaseStatusChecker.setListener(new ProPurchaseStatusChecker.ProStatusCheckListener() {
            @Override
            public void onProStatusCheckError() {
                reportError();
            }

            @Override
            public void onProStatusCheckSuccess(boolean isProUser) {
                reportSuccess(isProUser, listener);
            }
        });
        proPurchaseStatusChecker.check();
    }

    public boolean isCheckingStatus() {
        return isCheckingStatus;
    }

    public interface UserStatusCheckListener {
        void onShouldRefreshUiOnStatusCheckSuccess(boolean isProUser);
    }
}
