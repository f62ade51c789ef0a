/*
 * Launches a single-choice picker activity when a settings list item is tapped. The constructor
 * used sets mode. The BeepRegistry constructor gives mode 0 and opens BeepPickerActivity with all
 * beep names. The String[] constructor gives mode 1 and opens SettingsListValuePickerActivity with
 * the given choices. Both preselect checkedPosition and use the item's title, and the pick returns
 * to the host activity's onActivityResult under a request code.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.beep.BeepRegistry;
import com.briterix.tsp.activity.BeepPickerActivity;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;
import workout.ListItem;

public final class ChoicePickerLauncher implements ListItem.CheckChangeListener {

    /**
     * Index preselected in the picker, wrapped in a one-element array for the checked-positions
     * extra.
     */
    public final int checkedPosition;
    /**
     * Holds either the BeepRegistry or the String[] of choices; only the mode 1 branch reads it,
     * casting it to String[].
     */
    public final Object payload;
    public final int mode;

    public final SettingsFragment fragment;

    public ChoicePickerLauncher(SettingsFragment fragment, int checkedPosition, BeepRegistry beepRegistry) {
        this.mode = 0;
        this.fragment = fragment;
        this.checkedPosition = checkedPosition;
        this.payload = beepRegistry;
    }

    public ChoicePickerLauncher(SettingsFragment fragment, String[] choices, int checkedPosition) {
        this.mode = 1;
        this.fragment = fragment;
        this.payload = choices;
        this.checkedPosition = checkedPosition;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean isChecked) {
        switch (mode) {
            case 0: {
                // Mode 0 takes the beep names from the static BeepRegistry.getBeepNames, not from
                // payload.
                ComponentActivity activity = fragment.getActivity();
                new Bundle();
                Intent intent = new Intent(activity, BeepPickerActivity.class);
                intent.putExtra("EXTRA_CHOICE_MODE", 1);
                intent.putExtra("EXTRA_TITLE", item.title);
                intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[] {checkedPosition});
                intent.putExtra("EXTRA_ITEMS_NAMES", BeepRegistry.getBeepNames());
                intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Continuous beep picker");
                // Request code 13 comes back with the result to the activity's onActivityResult,
                // which can use it to tell this picker from those launched with 14, 15 and 62.
                activity.startActivityForResult(intent, 13);
                break;
            }
            default: {
                // Any mode other than 0 runs this branch, which expects payload to be a String[].
                String[] choices = (String[]) payload;
                ComponentActivity activity = fragment.getActivity();
                new Bundle();
                Intent intent = new Intent(activity, SettingsListValuePickerActivity.class);
                intent.putExtra("EXTRA_CHOICE_MODE", 1);
                intent.putExtra("EXTRA_ITEMS_NAMES", choices);
                intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[] {checkedPosition});
                intent.putExtra("EXTRA_TITLE", item.title);
                intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Timer display mode picker");
                activity.startActivityForResult(intent, 62);
                break;
            }
        }
    }

}
