/*
 * Locks a settings value picker behind the pro upgrade. Each time the activity resumes, a non-pro
 * user is shown an upgrade dialog tagged DIALOG_TAG_UPGRADE, and a pro user has any such dialog
 * dismissed. Button clicks on that dialog come back through onDialogFragmentClick, which either
 * opens the upgrade screen or finishes the activity. Every outcome is sent to analytics using
 * labels that the subclass supplies.
 */
package com.briterix.tsp.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.TspUtils;

public abstract class PaidSettingsListValuePickerActivity
        extends SettingsListValuePickerActivity
        implements AlertDialogFragment.OnClickListener {

    private static final String DIALOG_TAG_UPGRADE = "DIALOG_TAG_UPGRADE";

    @Override
    public void onDialogFragmentClick(AlertDialogFragment fragment, DialogInterface dialog, int which) {
        String dialogTag = fragment.getTag();
        // Dialogs with any other tag are ignored here.
        switch (dialogTag) {
            case DIALOG_TAG_UPGRADE:
                switch (which) {
                    // The picker stays open, so when the user returns from the upgrade screen,
                    // onResume checks pro status again and either shows the dialog again or
                    // dismisses it.
                    case DialogInterface.BUTTON_POSITIVE:
                        // Take user to upgrade activity.
                        Intent upgradeToProIntent = new Intent(this, ProUpgradeActivity.class);
                        startActivity(upgradeToProIntent);

                        AnalyticsTracker.getInstance(this)
                                .trackEvent(getUpgradeDialogLearnMoreTrackingLabel());
                        break;
                    // The neutral button is the cancel choice; any other button value falls
                    // through without action.
                    case DialogInterface.BUTTON_NEUTRAL:
                        AnalyticsTracker.getInstance(this)
                                .trackEvent(getUpgradeDialogCanceledTrackingLabel());
                        // Finish activity so that the user can't use the pro setting.
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppSettings.getInstance(this).isProUser()) {
            // The tag lookup keeps a second dialog, and a second "shown" event, from being added
            // when the activity resumes with the dialog still attached, such as after recreation.
            if (getFragmentManager().findFragmentByTag(DIALOG_TAG_UPGRADE) == null) {
                TspUtils.showUpgradeDialog(this, DIALOG_TAG_UPGRADE, getUpgradeDialogMessage());
                AnalyticsTracker.getInstance(this).trackEvent(getUpgradeDialogShownTrackingLabel());
            }
        } else {
            // This handles a user who has just upgraded and come back: the dialog left over from
            // before is removed.
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
                    .findFragmentByTag(DIALOG_TAG_UPGRADE);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * The message passed to TspUtils.showUpgradeDialog when the upgrade dialog is built.
     */
    public abstract int getUpgradeDialogMessage();

    public abstract String getUpgradeDialogLearnMoreTrackingLabel();

    public abstract String getUpgradeDialogCanceledTrackingLabel();

    public abstract String getUpgradeDialogShownTrackingLabel();
}
