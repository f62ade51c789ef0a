package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.PresetsActivity;
import com.briterix.tsp.app.BackgroundWorkService;

import app.core.Utils;
import workout.ListItem;
import workout.Workout;

/**
 * Mode 0 opens the privacy policy, mode 1 opens the presets list to load one, and mode 2 is the
 * result callback of that list.
 */
public final class PresetLoadClickListener implements ListItem.CheckChangeListener, ActivityResultCallback<ActivityResult> {

    public final SettingsFragment fragment;
    public final int mode;

    public PresetLoadClickListener(SettingsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean checked) {
        switch (mode) {
            case 0:
                Utils.openUrl(fragment.requireActivity(), "https://vendor.example/help/privacypolicy/");
                break;
            default: {
                Intent intent = new Intent(fragment.requireActivity(), PresetsActivity.class);
                // EXTRA_MODE 1 lists the presets for loading; the chosen one comes back to mode 2.
                intent.putExtra("EXTRA_MODE", 1);
                fragment.presetLoadLauncher.launch(intent);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Workout preset = result.getData().getParcelableExtra("EXTRA_PRESET");
        // The chosen preset replaces the current one, row 1, which later measure edits target.
        preset.workoutId = 1;
        fragment.preset = preset;
        // The list shows the loaded preset before the background write completes.
        fragment.refreshItems();
        Intent intent = new Intent(fragment.requireActivity(), BackgroundWorkService.class);
        intent.setAction("ACTION_UPDATE_PRESET");
        intent.putExtra("EXTRA_PRESET", preset);
        BackgroundWorkService.enqueueWork(fragment.requireActivity(), intent);
        Toast.makeText(fragment.requireActivity(),
                String.format(fragment.getString(R.string.toast_preset_loaded), preset.name),
                Toast.LENGTH_SHORT).show();
    }
}
