/*
 * Opens the beep picker screen for one interval when its list row is toggled.
 * IntervalSettingsFragment builds it in onLoadFinished with the row title, the position of the
 * current beep and the BeepRegistry. onCheckedChanged packs these into an Intent for
 * BeepPickerActivity. The pick comes back under request code 21, which
 * IntervalSettingsFragment.onActivityResult reads through the same EXTRA_CHECKED_ITEMS_POSITIONS
 * key.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.briterix.tsp.activity.BeepPickerActivity;

import app.beep.BeepRegistry;
import app.core.AppTracker;
import colors.ColorResolver;
import workout.ListItem;

public final class BeepPickerCallback implements ListItem.CheckChangeListener {

    public final String title;
    public final int checkedPosition;
    public final BeepRegistry picker;
    public final IntervalSettingsFragment fragment;

    public BeepPickerCallback(IntervalSettingsFragment target, String title, int checkedPosition, BeepRegistry picker) {
        this.fragment = target;
        this.title = title;
        this.checkedPosition = checkedPosition;
        this.picker = picker;
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean value) {
        ComponentActivity context = fragment.requireActivity();
        Bundle options = new Bundle();
        Intent intent = new Intent(context, BeepPickerActivity.class);
        intent.putExtra("EXTRA_CHOICE_MODE", 1);
        intent.putExtra("EXTRA_TITLE", title);
        // Only one position is marked, so the array has a single element that holds the current
        // beep.
        int[] checkedItems = new int[1];
        checkedItems[0] = checkedPosition;
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", checkedItems);
        intent.putExtra("EXTRA_ITEMS_NAMES", picker.getBeepNames());
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", String.format("%s advanced interval beep picker", AppTracker.getInstance().intervalLabel(fragment.interval)));
        int selectionColor = ColorResolver.resolve(fragment.requireActivity(), fragment.interval);
        intent.putExtra("EXTRA_SELECTION_DOT_COLOR_REF", selectionColor);
        // The picker is started from the activity, not the fragment, so its result reaches the
        // activity under code 21.
        context.startActivityForResult(intent, 21);
    }

}
