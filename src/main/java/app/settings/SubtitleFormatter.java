package app.settings;

import android.content.Context;

import app.core.Utils;
import workout.Interval;

/**
 * Subtitle texts of the settings rows: an interval's duration and a count with its plural label.
 */
public final class SubtitleFormatter {

    public final Context context;

    public SubtitleFormatter(Context context) {
        this.context = context;
    }

    /**
     * The interval's time as "mm:ss", or "hh:mm:ss" from one hour up.
     */
    public String durationText(Interval interval) {
        return Utils.formatDuration(context, interval.time, interval.time >= 3600 ? 6 : 4);
    }

    /**
     * The count both selects the plural form and fills its placeholder, e.g. "8 Sets".
     */
    public String countText(int pluralsRes, int count) {
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }
}
