/*
 * Settings-row listener that serves two rows, chosen by mode. Mode 0 opens the
 * terms-and-conditions page through Utils.openUrl(). Any other mode opens the sets picker for the
 * "sets" column, seeded with the preset's current set count.
 */
package app.settings;

import com.briterix.tsp.R;
import app.core.Utils;
import workout.ListItem;

public final class TermsOrSetsListener implements ListItem.CheckChangeListener {
    public final int mode;
    public final SettingsFragment fragment;

    public TermsOrSetsListener(SettingsFragment type, int i) {
        this.mode = i;
        this.fragment = type;
    }

    @Override
    public final void onCheckedChanged(ListItem listItem, Boolean bool) {
        if (this.mode != 0) {
            SettingsFragment type = this.fragment;
            int i = SettingsFragment.DEFAULT_VALUE;
            MeasureFragment.IntervalData intervalData = new MeasureFragment.IntervalData();
            intervalData.titleRes = R.string.Number_Of_Sets;
            intervalData.label = "Sets";
            intervalData.columnName = "sets";
            // null is passed for the Interval because sets are a plain count rather than a timed
            // interval.
            intervalData.value = type.preset.sets;
            type.startMeasure(intervalData, null);
            return;
        }
        SettingsFragment type2 = this.fragment;
        int i = SettingsFragment.DEFAULT_VALUE;
        Utils.openUrl(type2.getActivity(), "https://vendor.example/help/termsandconditions/");
    }
}
