package app.settings;

import android.app.Activity;
import android.database.Cursor;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.briterix.tsp.R;
import com.briterix.tsp.provider.PresetsContentProvider;

import app.core.Utils;
import workout.ListItem;

/**
 * Mode 0 opens the about page, mode 1 saves the current preset (or offers the upgrade), and mode 2
 * is the result callback of the upgrade screen.
 */
public final class PresetSaveClickListener implements ListItem.CheckChangeListener, ActivityResultCallback<ActivityResult> {

    public final SettingsFragment fragment;
    public final int mode;

    public PresetSaveClickListener(SettingsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean checked) {
        switch (mode) {
            case 0:
                Utils.openUrl(fragment.requireActivity(), "https://vendor.example/aboutus/");
                break;
            default: {
                // Counts the presets other than the four built-in ones, ids 1 to 4.
                Cursor cursor = fragment.requireActivity().getContentResolver().query(
                        PresetsContentProvider.CONTENT_URI, new String[]{"count(*) AS count"},
                        "_id<>? AND _id<>? AND _id<>? AND _id<>?", new String[]{"1", "2", "3", "4"}, null);
                cursor.moveToFirst();
                int presetsCount = cursor.getInt(0);
                cursor.close();
                // A free user may save while fewer than two such presets exist; pro users always
                // reach the save dialog.
                boolean isFirstPresetBeingAdded = presetsCount < 2;
                if (!fragment.prefs.isProUser() && !isFirstPresetBeingAdded) {
                    fragment.showUpgradeDialog(R.string.dialog_upgrade_message_presets, "TAG_DIALOG_UPGRADE_SAVE_PRESETS");
                } else {
                    fragment.pickerDialog.show(fragment.getChildFragmentManager(), "x7.f");
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A purchase drops the remove-ads row, the banner and the get-pro button.
        if (result.getResultCode() == Activity.RESULT_OK) {
            fragment.refreshAds();
        }
    }
}
