/*
 * Abstract contract for showing Google Fit connect and failure dialogs from an Activity; the
 * constructor keeps nothing, so subclasses own their state.
 */
package com.briterix.tsp.googlefit;

import android.app.Activity;

import com.briterix.tsp.dialog.GoogleFitDialogFragment;

public abstract class AbsGoogleFitDialogHelper {
    public AbsGoogleFitDialogHelper(Activity activity) {}
    public abstract void setListener(GoogleFitDialogFragment.ConnectListener connectListener);
    public abstract void showConnectDialog();
    public abstract void showConnectDialogIfNotShownPreviously();
    public abstract void showGoogleFitFailedConnectingDialog();
}
