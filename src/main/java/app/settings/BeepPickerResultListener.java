/*
 * Opens the beep picker activity when a settings list item is toggled. It pre-selects the position
 * given at construction and passes the beep names from BeepRegistry. The reply comes back to the
 * fragment's activity under request code 11, so whatever handles that code must read positions the
 * same way.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.beep.BeepRegistry;
import com.briterix.tsp.activity.BeepPickerActivity;
import workout.ListItem;

public final class BeepPickerResultListener implements ListItem.CheckChangeListener {

    public final BeepRegistry helper;

    public final SettingsFragment owner;
    public final int position;

    public BeepPickerResultListener(SettingsFragment settingsFragment, int i, BeepRegistry beepRegistry) {
        this.owner = settingsFragment;
        this.position = i;
        this.helper = beepRegistry;
    }

    @Override // workout.ListItem.CheckChangeListener
    public final void onCheckedChanged(ListItem listItem, Boolean bool) {
        int i = SettingsFragment.DEFAULT_VALUE;
        SettingsFragment settingsFragment = this.owner;
        ComponentActivity requireActivity = settingsFragment.requireActivity();
        new Bundle();
        Intent intent = new Intent(requireActivity, BeepPickerActivity.class);
        intent.putExtra("EXTRA_CHOICE_MODE", 1);
        intent.putExtra("EXTRA_TITLE", listItem.title);
        // A one-element array, so only the single stored position is pre-checked in the picker.
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{this.position});
        this.helper.getClass();
        intent.putExtra("EXTRA_ITEMS_NAMES", BeepRegistry.getBeepNames());
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Interval beep picker");
        requireActivity.startActivityForResult(intent, 11);
    }
}
