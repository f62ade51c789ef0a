package colors;

import android.content.Context;

import workout.Interval;

/**
 * The one place that tells an interval's display colour.
 */
public final class ColorResolver {

    /**
     * The colour resource id of the interval's type (see Interval's constructor).
     */
    public static int resolve(Context context, Interval interval) {
        return interval.color;
    }
}
