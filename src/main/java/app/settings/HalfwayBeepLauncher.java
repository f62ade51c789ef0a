/*
 * Opens BeepPickerActivity in single-choice mode for the halfway beep when its settings item is
 * tapped. The beep at position is preselected and the picker takes the item's title. The pick
 * comes back to the host activity's onActivityResult under request code 15.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.beep.BeepRegistry;
import com.briterix.tsp.activity.BeepPickerActivity;
import workout.ListItem;

public final class HalfwayBeepLauncher implements ListItem.CheckChangeListener {

    public final int position;
    public final BeepRegistry handler;
    public final SettingsFragment fragment;

    public HalfwayBeepLauncher(SettingsFragment fragment, int position, BeepRegistry handler) {
        this.fragment = fragment;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean isChecked) {
        ComponentActivity activity = fragment.getActivity();
        new Bundle();
        Intent intent = new Intent(activity, BeepPickerActivity.class);
        intent.putExtra("EXTRA_CHOICE_MODE", 1);
        intent.putExtra("EXTRA_TITLE", item.title);
        // One-element array, so only the current beep starts checked.
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[] {position});
        intent.putExtra("EXTRA_ITEMS_NAMES", BeepRegistry.getBeepNames());
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Halfway beep picker");
        activity.startActivityForResult(intent, 15);
    }

}
