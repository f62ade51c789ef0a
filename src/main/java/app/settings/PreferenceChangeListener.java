/*
 * Handles row toggles on the settings screen. Mode 0 stores the interval vibration switch, and any
 * other mode opens the recovery interval editor for the current preset.
 */
package app.settings;

import com.briterix.tsp.R;

import workout.ListItem;

final public class PreferenceChangeListener implements ListItem.CheckChangeListener {

    public final int mode;
    public final SettingsFragment settingsFragment;

    public PreferenceChangeListener(SettingsFragment fragment, int mode) {
        this.mode = mode;
        this.settingsFragment = fragment;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean isChecked) {
        switch (mode) {
            case 0: {

                // isChecked is unboxed here, so it must not be null; commit writes the preference
                // synchronously.
                settingsFragment.prefs.editor.putBoolean("interval_vibration", isChecked).commit();

                break;
            }

            default: {

                MeasureFragment.IntervalData intervalData = new MeasureFragment.IntervalData();

                intervalData.titleRes = R.string.Recovery_Interval;
                intervalData.label = "Recovery";
                intervalData.columnName = "initial_recovery_time";
                // The editor starts from the preset's current recovery time, and the recovery
                // object itself is handed to startMeasure.
                intervalData.value = settingsFragment.preset.recovery.time;

                settingsFragment.startMeasure(intervalData, settingsFragment.preset.recovery);

                break;
            }
        }
    }
}
