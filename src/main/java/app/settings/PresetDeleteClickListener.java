/*
 * Deletes a workout preset from a dialog button. It deletes the preset's row at its id through the
 * content resolver, then removes the entry from PresetsFragment's list. Finally it hands the list
 * to the adapter and tells the fragment the presets changed.
 */
package app.settings;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;

import com.briterix.tsp.provider.PresetsContentProvider;
import workout.Workout;

public final class PresetDeleteClickListener implements DialogInterface.OnClickListener {

    public final PresetsFragment.OwnerFragment owner;
    public final Workout preset;
    public final int position;

    public PresetDeleteClickListener(PresetsFragment.OwnerFragment owner, Workout preset, int position) {
        this.owner = owner;
        this.preset = preset;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // PresetsFragment must be registered under the tag "r0" in the activity's fragment
        // manager.
        PresetsFragment presetsFragment = (PresetsFragment) owner.requireActivity().getSupportFragmentManager().findFragmentByTag("r0");
        String presetId = String.valueOf(preset.workoutId);
        Uri uri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, presetId);
        ContentResolver contentResolver = presetsFragment.requireActivity().getContentResolver();
        contentResolver.delete(uri, null, null);
        // Removal is by index, not id, so position must still point at this preset and the list
        // must not change while the dialog is open.
        presetsFragment.presets.remove(position);
        PresetsFragment.PresetsAdapter adapter = presetsFragment.adapter;
        adapter.setPresets(presetsFragment.presets);
        adapter.notifyDataSetChanged();
        presetsFragment.onPresetsChanged();
    }

}
