/*
 * Opens the list picker for the music shuffle mode when its settings row is toggled. It sends the
 * option names, the position of the current mode, a title and a tracking label.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.activity.ComponentActivity;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;

import com.briterix.tsp.model.settings.ShuffleMode;
import workout.ListItem;

import java.util.List;

final public class ShuffleModePickerListener implements ListItem.CheckChangeListener {

    public final SettingsFragment settingsFragment;
    public final String[] itemNames;
    /**
     * Kept in the same order as itemNames, because the index found here is used as a position in
     * that name list.
     */
    public final List choices;
    public final ShuffleMode choice;

    public ShuffleModePickerListener(SettingsFragment settingsFragment, String[] itemNames, List choices, ShuffleMode choice) {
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
        // A mode missing from choices gives -1.
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{choices.indexOf(choice)});
        intent.putExtra("EXTRA_TITLE", settingsFragment.getString(R.string.settings_music_shuffle_music_picker_title));
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Shuffle mode picker");

        // Request code 32 marks this picker's result in the activity's onActivityResult.
        activity.startActivityForResult(intent, 32);
    }
}
