/*
 * Sends a click to one of three fragments, chosen by a fixed mode, which all share the
 * BaseProStatusFragment base. Mode 0 asks before deleting every song in an ArrangeSongsFragment.
 * Mode 1 pauses a HomeFragment, and every other mode starts the loader of a ProUpgradeFragment.
 * The constructor pairs a mode with its target, and a target of the wrong subclass for its mode
 * fails with ClassCastException on the first click.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

import dialogs.AlertDialogFragment;
import eventstore.SettingsCallbacks;

/**
 * Mode 0 expects an ArrangeSongsFragment and asks before deleting all songs. Mode 1 pauses the
 * HomeFragment session. Any other mode expects a ProUpgradeFragment.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseProStatusFragment target;

    public ActionClickListener(BaseProStatusFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                ArrangeSongsFragment arrangeSongsFragment = (ArrangeSongsFragment) target;
                // With no songs there is nothing to delete, so the click does nothing and no
                // dialog appears.
                if (!arrangeSongsFragment.songs.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ARG_MESSAGE_RES", R.string.arrange_songs_dialog_songs_deletion);
                    bundle.putInt("ARG_NEUTRAL_BUTTON_RES", R.string.Cancel);
                    bundle.putInt("ARG_POS_BUTTON_RES", R.string.Remove);
                    // The positive button colour is turned into a colour int here through the
                    // application instance, rather than passed on as a resource id.
                    bundle.putInt("ARG_POS_BUTTON_COLOR", TspApplication.instance.getResources().getColor(R.color.red_delete));
                    AlertDialogFragment dialog = new AlertDialogFragment();
                    dialog.setArguments(bundle);
                    // The dialog is attached to the parent fragment manager under the tag "Delete
                    // All Songs"; a ButtonListener such as HrmSettingsFragment.onDialogButton
                    // tells dialogs apart by their tag.
                    dialog.show(arrangeSongsFragment.getParentFragmentManager(), "Delete All Songs");
                }
                break;
            }
            case 1: {
                HomeFragment.pauseIfRunning((HomeFragment) target);
                break;
            }
            default: {
                ProUpgradeFragment purchaseFragment = (ProUpgradeFragment) target;
                // The launch is handed a SettingsCallbacks bound to this ProUpgradeFragment.
                purchaseFragment.resourceLoader.launch(new SettingsCallbacks(purchaseFragment));
                break;
            }
        }
    }
}
