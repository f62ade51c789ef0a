/*
 * Opens ThemePickerActivity for the theme row. It passes the theme names, the current selection as
 * a one-element array of checked positions, the row title and a tracking label. Because the
 * activity, not the fragment, starts it with request code 61, the result returns to the hosting
 * activity's onActivityResult under that code.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.briterix.tsp.activity.ThemePickerActivity;
import workout.ListItem;

public final class ThemePickerLauncher implements ListItem.CheckChangeListener {
    public final SettingsFragment fragment;
    public final String[] themeNames;
    public final int preIndex;

    public ThemePickerLauncher(SettingsFragment type, String[] strArr, int i) {
        this.fragment = type;
        this.themeNames = strArr;
        this.preIndex = i;
    }

    @Override
    public final void onCheckedChanged(ListItem listItem, Boolean bool) {
        int mode = SettingsFragment.DEFAULT_VALUE;
        SettingsFragment type = this.fragment;
        String[] strArr = this.themeNames;
        int i = this.preIndex;
        ComponentActivity activity = type.getActivity();
        new Bundle();
        Intent intent = new Intent(activity, ThemePickerActivity.class);
        intent.putExtra("EXTRA_CHOICE_MODE", 1);
        intent.putExtra("EXTRA_ITEMS_NAMES", strArr);
        // A single checked position is wrapped in an array, so preIndex 2 becomes {2}.
        intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{i});
        intent.putExtra("EXTRA_TITLE", listItem.title);
        intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", "Theme picker");
        // The request code 61 is how the hosting activity tells this result apart from its other
        // results.
        activity.startActivityForResult(intent, 61);
    }
}
