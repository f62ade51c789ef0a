/*
 * Handles a settings row toggle for a SettingsFragment in one of two fixed modes. Mode 0 opens the
 * app's page through Utils with id 0. Any other mode builds an exercise-interval IntervalData from
 * the loaded preset and hands it, together with the exercise Interval, to
 * SettingsFragment.startMeasure.
 */
package app.settings;

import com.briterix.tsp.R;

import app.core.Utils;
import workout.Interval;
import workout.ListItem;

public final class ExerciseTabataCallback implements ListItem.CheckChangeListener {

    public final int mode;
    public final SettingsFragment settings;

    public ExerciseTabataCallback(SettingsFragment target, int mode) {
        this.mode = mode;
        this.settings = target;
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean value) {
        switch (mode) {
            case 0: {
                Utils.openFacebookPage(settings.requireActivity(),
                        0L,
                        "example_app");
                break;
            }
            default: {
                MeasureFragment.IntervalData id = new MeasureFragment.IntervalData();
                id.titleRes = R.string.Exercise_Interval;
                id.label = "Exercise";
                id.columnName = "initial_exercise_time";
                // settings.preset and its exercise must already be loaded, or this throws
                // NullPointerException.
                Interval initialInterval = settings.preset.exercise;
                // The measurement starts from the exercise interval's current time, and the
                // exercise Interval itself is passed along with it.
                id.value = initialInterval.time;
                settings.startMeasure(id, initialInterval);
                break;
            }
        }
    }
}
