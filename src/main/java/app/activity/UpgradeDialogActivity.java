package app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core.AppTracker;
import app.core.Settings2;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;

import dialogs.AlertDialogFragment;

/**
 * An abstract Activity that shows an upgrade dialog
 * if {@link Settings2#isProUser()} returns {@code false} and
 * notifies subclasses of upgrade dialog related actions.
 */
public abstract class UpgradeDialogActivity extends SettingsListValuePickerActivity
        implements AlertDialogFragment.ButtonListener {

    @Override
    public final void onResume() {
        super.onResume();
        if (!Settings2.getInstance().isProUser()) {
            // The dialog is built only when the lookup by DIALOG_TAG_UPGRADE returns null, so each
            // resume does not add another one.
            if (getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_UPGRADE")
                    == null) {
                // Runs before the dialog is built, and onUpgradeDialogShown runs after it is
                // handed over.
                onBeforeUpgradeDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("ARG_TITLE_RES",
                        R.string.dialog_upgrade_title);
                bundle.putInt("ARG_MESSAGE_RES",
                        R.string.dialog_upgrade_message_voice_assist);
                bundle.putInt("ARG_NEUTRAL_BUTTON_RES",
                        R.string.dialog_upgrade_ok_button);
                bundle.putInt("ARG_POS_BUTTON_RES",
                        R.string.dialog_upgrade_learn_more_button);
                // The dialog is not cancelable, so it closes only through its positive or neutral
                // button.
                bundle.putBoolean("ARG_CANCELABLE",
                        false);

                AlertDialogFragment upgradeDialog = new AlertDialogFragment();
                upgradeDialog.setArguments(bundle);
                upgradeDialog.show(getSupportFragmentManager(),
                        "DIALOG_TAG_UPGRADE");
                AppTracker.getInstance();
                onUpgradeDialogShown();
            }
        } else {
            // For a pro user no dialog is created, and only one already found under the tag is
            // acted on.
            DialogFragment upgradeDialog = (DialogFragment)
                    getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_UPGRADE");
            if (upgradeDialog != null) {
                upgradeDialog.dismiss();
            }
        }
    }

    @Override
    public final void onDialogButton(AlertDialogFragment dialogFragment,
                               DialogInterface dialog, int which) {
        // Only DIALOG_TAG_UPGRADE is handled, and any other value does nothing.
        switch (dialogFragment.getTag()) {
            case "DIALOG_TAG_UPGRADE":
                // Positive opens the upgrade screen and keeps this activity open. Neutral notifies
                // the subclass and then finishes. Any other button is ignored.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(new Intent(this,
                            ProUpgradeActivity.class));
                    AppTracker.getInstance();
                    onUpgradeConfirmed();
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    AppTracker.getInstance();
                    onUpgradeDeclined();
                    finish();
                }
                break;
        }
    }

    /**
     * Called before an upgrade dialog is about to be displayed and after it was verified
     * that the user is not a pro user and the dialog is not shown yet.
     */
    public abstract void onBeforeUpgradeDialog();

    /**
     * Called when an upgrade dialog is displayed.
     */
    public abstract void onUpgradeDialogShown();

    /**
     * Called when the upgrade dialog's positive (learn more) button is pressed.
     */
    public abstract void onUpgradeConfirmed();

    /**
     * Called when the upgrade dialog's neutral (OK) button is pressed, before the activity finishes.
     */
    public abstract void onUpgradeDeclined();
}
