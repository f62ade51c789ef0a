package app.settings;

import com.briterix.tsp.R;

import workout.ListItem;

/**
 * Opens the measure screen for the preset's number of cycles, a count with no interval.
 */
public final class CyclesPickerListener implements ListItem.CheckChangeListener {

    public final SettingsFragment fragment;

    public CyclesPickerListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean checked) {
        MeasureFragment.IntervalData intervalData = new MeasureFragment.IntervalData();
        intervalData.titleRes = R.string.Number_Of_Cycles;
        intervalData.label = "Cycles";
        intervalData.columnName = "cycles";
        intervalData.value = fragment.preset.cycles;
        fragment.startMeasure(intervalData, null);
    }
}
