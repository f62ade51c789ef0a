/*
 * Implements the Google Fit dialog helper on top of the activity's FragmentManager. The
 * constructor reuses a connect dialog already registered under the helper's tag and creates a new
 * one only when none is found, so the listener and show calls reach the same instance. A private
 * SharedPreferences flag makes the automatic connect prompt appear at most once, and only when the
 * Google Fit app is installed. The failure alert is built new on every call.
 */
package com.briterix.tsp.googlefit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.briterix.tsp.R;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.dialog.GoogleFitDialogFragment;
import com.briterix.tsp.util.Utils;

public class GooglePlayFitDialogHelper extends AbsGoogleFitDialogHelper {

    private static final String GOOGLE_FIT_DIALOG_TAG = "GOOGLE_FIT_DIALOG_TAG";
    private static final String GOOGLE_FIT_PACKAGE_NAME = "com.google.android.apps.fitness";
    private static final String SHARED_PREFS_FILENAME = "GoogleFitDialogsHelper";
    private static final String SHARED_PREFS_KEY_DIALOG_WAS_SHOWN = "SHARED_PREFS_KEY_DIALOG_WAS_SHOWN";
    private Activity activity;
    private GoogleFitDialogFragment googleFitDialogFragment;
    private SharedPreferences sharedPreferences;

    public GooglePlayFitDialogHelper(Activity activity) {
        super(activity);
        // Looking the dialog up by tag picks up a dialog the framework restored after recreation,
        // so setListener attaches to the dialog that is on screen.
        googleFitDialogFragment = (GoogleFitDialogFragment) activity.getFragmentManager().findFragmentByTag(GOOGLE_FIT_DIALOG_TAG);
        if (googleFitDialogFragment == null) {
            googleFitDialogFragment = new GoogleFitDialogFragment();
        }
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setListener(GoogleFitDialogFragment.ConnectListener connectListener) {
        googleFitDialogFragment.setListener(connectListener);
    }

    public void showConnectDialog(){
        googleFitDialogFragment.show(activity.getFragmentManager(), GOOGLE_FIT_DIALOG_TAG);
    }

    public void showConnectDialogIfNotShownPreviously() {
        // The flag defaults to false, so the prompt is eligible until it has been shown once.
        boolean dialogHasBeenShownPreviously = sharedPreferences.getBoolean(SHARED_PREFS_KEY_DIALOG_WAS_SHOWN, false);
        if (dialogHasBeenShownPreviously) {
            return;
        }

        // When the app is not installed the flag stays unset, so a later call can still show the
        // prompt once the app is present.
        if (Utils.isAppInstalled(activity, GOOGLE_FIT_PACKAGE_NAME)) {
            showConnectDialog();
            // commit() writes the flag synchronously before the method returns.
            sharedPreferences.edit().putBoolean(SHARED_PREFS_KEY_DIALOG_WAS_SHOWN, true).commit();
        }
    }

    @Override
    public void showGoogleFitFailedConnectingDialog() {
        new AlertDialogFragment.Builder().setMessage(R.string.google_failed_connecting_message).setNeutralButton(R.string.OK).create()
                .show(activity.getFragmentManager(), "Google fit could not connect");
    }
}
