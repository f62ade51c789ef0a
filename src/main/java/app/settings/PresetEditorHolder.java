package app.settings;

import android.content.Intent;

import com.briterix.tsp.activity.ManagePurchasesActivity;
import com.briterix.tsp.activity.PresetsActivity;

import dialogs.PresetSaveDialogFragment;
import workout.ListItem;

/**
 * Mode 0 opens the purchases screen and mode 1 arranges the presets. Mode 2 is the save dialog's
 * listener: the dialog saves the preset of this holder's fragment.
 */
public final class PresetEditorHolder implements ListItem.CheckChangeListener, PresetSaveDialogFragment.SaveListener {

    public final SettingsFragment fragment;
    public final int mode;

    public PresetEditorHolder(SettingsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean checked) {
        switch (mode) {
            case 0:
                fragment.startActivity(new Intent(fragment.requireActivity(), ManagePurchasesActivity.class));
                break;
            default: {
                Intent intent = new Intent(fragment.requireActivity(), PresetsActivity.class);
                // EXTRA_MODE 2 lists the presets for arranging and deleting; no result comes back.
                intent.putExtra("EXTRA_MODE", 2);
                fragment.startActivity(intent);
                break;
            }
        }
    }
}
