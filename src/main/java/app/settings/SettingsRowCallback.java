/*
 * Handles a settings row toggle for a SettingsFragment in one of two modes. Mode 0 opens the
 * developer's profile, first through an app link and then as a web page. Any other mode builds a
 * warmup IntervalData from the loaded preset and passes it, together with the warmup Interval, to
 * SettingsFragment.startMeasure.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briterix.tsp.R;

import app.core.Utils;
import workout.Interval;
import workout.ListItem;

public final class SettingsRowCallback implements ListItem.CheckChangeListener {

    public final int mode;
    public final SettingsFragment settings;

    public SettingsRowCallback(SettingsFragment target, int mode) {
        this.mode = mode;
        this.settings = target;
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean value) {
        switch (mode) {

            case 0: {
                Context context = settings.requireActivity();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_developer")));
                }
                catch (ActivityNotFoundException e) {
                    Utils.openUrl(context, "https://twitter.com/example_developer");
                }
                break;
            }
            default: {
                MeasureFragment.IntervalData id = new MeasureFragment.IntervalData();
                id.titleRes = R.string.Warmup_Interval;
                id.label = "Warmup";
                id.columnName = "initial_warmup_time";
                // settings.preset and its warmup must already be loaded, or this throws
                // NullPointerException.
                Interval initialInterval = settings.preset.warmup;
                // The measurement starts from the warmup interval's current time, and the warmup
                // Interval itself is passed along with it.
                id.value = initialInterval.time;
                settings.startMeasure(id, initialInterval);
                break;
            }
        }
    }
}
