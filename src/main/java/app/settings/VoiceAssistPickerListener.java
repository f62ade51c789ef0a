/*
 * Opens the voice assist speaker picker when its settings row is toggled. Every VoiceAssistMode is
 * listed by its label in getAll order, the current mode is checked, and the row's title becomes
 * the screen title.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.activity.ComponentActivity;

import com.briterix.tsp.activity.VoiceAssistSpeakerActivity;

import com.briterix.tsp.model.settings.VoiceAssistMode;
import workout.ListItem;

import java.util.List;

final public class VoiceAssistPickerListener implements ListItem.CheckChangeListener {

    public final SettingsFragment settingsFragment;
    public final VoiceAssistMode choice;

    public VoiceAssistPickerListener(SettingsFragment settingsFragment, VoiceAssistMode choice) {
        this.settingsFragment = settingsFragment;
        this.choice = choice;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean isChecked) {

        // Stays 0 when choice matches no mode, null included, so the first entry is checked in
        // that case.
        int checkedItemPos = 0;

        List<VoiceAssistMode> settingsChoices = VoiceAssistMode.getAll();

        for (int i = 0; i < settingsChoices.size(); i++) {
            if (settingsChoices.get(i).equals(choice)) {
                checkedItemPos = i;
                break;
            }
        }

        ComponentActivity activity = settingsFragment.getActivity();

        new Bundle();
        Intent intent = new Intent(activity, VoiceAssistSpeakerActivity.class);

        Context context = settingsFragment.getActivity();

        List<VoiceAssistMode> items = VoiceAssistMode.getAll();

        // Built from a second getAll call, so the label at each index must belong to the same mode
        // as the index used for checkedItemPos.
        String[] stringItems = new String[items.size()];

        for (int i = 0; i < items.size(); i++) {
            stringItems[i] = context.getString(items.get(i).labelRes);
        }

        intent.putExtra("EXTRA_CHOICE_MODE", AbsListView.CHOICE_MODE_SINGLE);
        intent.putExtra("EXTRA_ITEMS_NAMES", stringItems);
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{checkedItemPos});
        intent.putExtra("EXTRA_TITLE", item.title);
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Voice assist speaker picker");

        // Request code 51 marks this picker's result in the activity's onActivityResult.
        activity.startActivityForResult(intent, 51);
    }
}
