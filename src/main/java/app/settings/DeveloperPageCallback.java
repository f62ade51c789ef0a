/*
 * Handles a settings row toggle for a SettingsFragment in one of two fixed modes. Mode 0 opens the
 * developer's page through Utils with id 0. Any other mode builds a rest-interval IntervalData
 * from the loaded preset and hands it, together with the rest Interval, to
 * SettingsFragment.startMeasure.
 */
package app.settings;

import com.briterix.tsp.R;

import app.core.Utils;
import workout.Interval;
import workout.ListItem;

public final class DeveloperPageCallback implements ListItem.CheckChangeListener {

    public final int mode;
    public final SettingsFragment settings;

    public DeveloperPageCallback(SettingsFragment target, int mode) {
        this.mode = mode;
        this.settings = target;
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean value) {
        switch (mode) {
            case 0: {
                Utils.openFacebookPage(
                        settings.requireActivity(),
                        0L,
                        "example_developer");
                break;
            }
            default: {
                MeasureFragment.IntervalData id = new MeasureFragment.IntervalData();
                id.titleRes = R.string.Rest_Interval;
                id.label = "Rest";
                id.columnName = "initial_rest_time";
                // settings.preset and its rest must already be loaded, or this throws
                // NullPointerException.
                Interval initialInterval = settings.preset.rest;
                // The measurement starts from the rest interval's current time, and the rest
                // Interval itself is passed along with it.
                id.value = initialInterval.time;
                settings.startMeasure(id, initialInterval);
                break;
            }
        }
    }
}
