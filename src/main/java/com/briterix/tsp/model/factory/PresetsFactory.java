/*
 * Builds the built-in presets. newDefaultTabataPreset assembles all six intervals and the set and
 * cycle counts; the HIIT and three-cycle variants each start from a new Tabata preset and override
 * a few values, and the default user preset is the Tabata one unchanged. Because every call builds
 * new objects, changing one returned preset never alters another.
 */
package com.briterix.tsp.model.factory;

import android.content.Context;

import com.briterix.tsp.R;
import com.briterix.tsp.model.Interval;
import com.briterix.tsp.model.Preset;

public class PresetsFactory {
    public static final int PRESET_ID_CURRENT = 1;
    public static final int PRESET_ID_DEFAULT_HIIT = 4;
    public static final int PRESET_ID_DEFAULT_TABATA = 2;

    public static final int PRESET_ID_DEFAULT_TABATA_THREE_CYCLES = 3;

    public static Preset newDefaultHiitPreset(Context context) {
        // Starting from Tabata means everything not overridden below is inherited: initial
        // countdown 7, warmup 0, recovery 0, 8 sets, 1 cycle.
        Preset preset = newDefaultTabataPreset(context);
        preset.setName(context.getString(R.string.preset_HIIT));
        preset.setUserOrder(3);

        //High Intensity Interval Training.
        preset.getExercise().setTotalTime(40);
        // Exercise 40 and rest 20 replace Tabata's 20 and 10.
        preset.getRest().setTotalTime(20);

        return preset;
    }

    @SuppressWarnings("checkstyle:magicnumber")
    public static Preset newDefaultTabataPreset(Context context) {
        IntervalsFactory intervalsFactory = new IntervalsFactory(context);
        Preset preset = new Preset();
        preset.setName(context.getString(R.string.preset_Tabata));
        preset.setUserOrder(1);

        Interval initialCountdown = intervalsFactory.newInitialCountdown();
        initialCountdown.setTotalTime(7);
        preset.setInitialCountdown(initialCountdown);

        Interval warmup = intervalsFactory.newWarmup();
        // Warmup and recovery are set to 0, while the cooldown below gets no setTotalTime call and
        // keeps the Interval default.
        warmup.setTotalTime(0);
        preset.setWarmup(warmup);

        Interval exercise = intervalsFactory.newExercise();
        exercise.setTotalTime(20);
        preset.setExercise(exercise);

        Interval rest = intervalsFactory.newRest();
        rest.setTotalTime(10);
        preset.setRest(rest);

        Interval recovery = intervalsFactory.newRecovery();
        recovery.setTotalTime(0);
        preset.setRecovery(recovery);

        Interval cooldown = intervalsFactory.newCooldown();
        preset.setCooldown(cooldown);

        preset.setNumberOfSets(8);
        preset.setNumberOfCycles(1);

        return preset;
    }

    public static Preset newDefaultTabataPresetWithThreeCycles(Context context) {
        Preset preset = newDefaultTabataPreset(context);
        // Starting from Tabata, this keeps 8 sets of exercise 20 and rest 10, runs 3 cycles
        // instead of 1, and raises recovery from 0 to 120.
        preset.setNumberOfCycles(3);
        preset.setName(context.getString(R.string.preset_Tabata_3_Cycles));
        preset.getRecovery().setTotalTime(120);
        preset.setUserOrder(2);
        return preset;
    }

    public static Preset newDefaultUserPreset(Context context) {
        // Returns a new Tabata preset, including its Tabata name and user order 1.
        return newDefaultTabataPreset(context);
    }
}
