package presets;

import android.content.Context;

import com.briterix.tsp.R;

import workout.Interval;
import workout.Workout;

/**
 * The default Tabata preset: a 7 second countdown, then 8 sets of 20 seconds of exercise and 10 of
 * rest in one cycle.
 */
public final class PresetFactory {

    /**
     * Returns a new preset on each call, so changes to one result do not affect another.
     */
    public static Workout create(Context context) {
        Workout preset = new Workout();
        preset.name = context.getString(R.string.preset_Tabata);
        preset.userOrder = 1;
        preset.countdown = newInterval(context, 1, R.string.interval_initial_countdown_display_name, 7);
        preset.warmup = newInterval(context, 2, R.string.interval_warmup_display_name, 0);
        preset.exercise = newInterval(context, 3, R.string.interval_exercise_display_name, 20);
        preset.rest = newInterval(context, 4, R.string.interval_rest_display_name, 10);
        preset.recovery = newInterval(context, 5, R.string.interval_recovery_display_name, 0);
        preset.cooldown = newInterval(context, 6, R.string.interval_cooldown_display_name, 0);
        preset.sets = 8;
        preset.cycles = 1;
        return preset;
    }

    private static Interval newInterval(Context context, int type, int nameRes, int time) {
        Interval interval = new Interval(0, type);
        interval.name = context.getString(nameRes);
        interval.time = time;
        return interval;
    }
}
