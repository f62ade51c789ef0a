/*
 * Creates Interval objects of each type with a display name taken from the string resources of the
 * Context given at construction. Each method returns a new Interval, so callers such as
 * PresetsFactory can set its total time without affecting other intervals. Times are left at
 * whatever the Interval constructor gives and are set by the caller.
 */
package com.briterix.tsp.model.factory;

import android.content.Context;
import android.content.res.Resources;

import com.briterix.tsp.R;
import com.briterix.tsp.model.Interval;

class IntervalsFactory {

    private Resources res;

    public IntervalsFactory(Context context) {
        // Only the Resources are kept, and each name is looked up when its method is called rather
        // than cached.
        res = context.getResources();
    }

    public Interval newCooldown() {
        Interval cooldown = new Interval(Interval.Type.COOLDOWN);
        cooldown.setDisplayName(res.getString(R.string.interval_cooldown_display_name));
        return cooldown;
    }

    public Interval newExercise() {
        Interval exercise = new Interval(Interval.Type.EXERCISE);
        exercise.setDisplayName(res.getString(R.string.interval_exercise_display_name));
        return exercise;
    }

    public Interval newInitialCountdown() {
        Interval initialCountdown = new Interval(Interval.Type.INITIAL_COUNTDOWN);
        initialCountdown.setDisplayName(res.getString(R.string.interval_initial_countdown_display_name));
        return initialCountdown;
    }

    public Interval newRecovery() {
        Interval recovery = new Interval(Interval.Type.RECOVERY);
        recovery.setDisplayName(res.getString(R.string.interval_recovery_display_name));
        return recovery;
    }

    public Interval newRest() {
        Interval rest = new Interval(Interval.Type.REST);
        rest.setDisplayName(res.getString(R.string.interval_rest_display_name));
        return rest;
    }

    public Interval newWarmup() {
        Interval warmup = new Interval(Interval.Type.WARMUP);
        warmup.setDisplayName(res.getString(R.string.interval_warmup_display_name));
        return warmup;
    }
}
