/*
 * Opens the list picker for the music interruptions mode when its settings row is toggled. It
 * passes the option names, the position of the current option, a title and a tracking label.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.activity.ComponentActivity;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;

import com.briterix.tsp.model.settings.MusicInterruptionsMode;
import workout.ListItem;

import java.util.List;

final public class InterruptionsPickerListener implements ListItem.CheckChangeListener {

    public final SettingsFragment settingsFragment;
    public final String[] itemNames;
    /**
     * Must be in the same order as itemNames, because a position found in choices is used as a
     * position in the name list.
     */
    public final List choices;
    public final MusicInterruptionsMode choice;

    public InterruptionsPickerListener(SettingsFragment settingsFragment, String[] itemNames, List choices, MusicInterruptionsMode choice) {
        this.settingsFragment = settingsFragment;
        this.itemNames = itemNames;
        this.choices = choices;
        this.choice = choice;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean isChecked) {

        ComponentActivity activity = settingsFragment.getActivity();

        new Bundle();
        Intent intent = new Intent(activity, SettingsListValuePickerActivity.class);

        intent.putExtra("EXTRA_CHOICE_MODE", AbsListView.CHOICE_MODE_SINGLE);
        intent.putExtra("EXTRA_ITEMS_NAMES", itemNames);
        // indexOf yields -1 when choice is not in choices.
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{choices.indexOf(choice)});
        intent.putExtra("EXTRA_TITLE", settingsFragment.getString(R.string.settings_music_mixing_popup_title));
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Interruptions picker");

        // Started from the activity, so the result reaches the activity's onActivityResult under
        // request code 33, apart from the 32 and 51 used by the other pickers.
        activity.startActivityForResult(intent, 33);
    }
}
