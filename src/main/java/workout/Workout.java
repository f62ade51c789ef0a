/*
 * Defines a workout as six phase intervals (countdown, warmup, exercise, rest, recovery, cooldown)
 * plus set, cycle and ordering settings. It is loaded from a database cursor using the COLUMNS
 * names, turned back into ContentValues under the same names, and carried between components as a
 * Parcelable whose reader rebuilds it in the writer's order. WorkoutProgress expands one instance
 * into a run and appends the template interval at the end; equality rests on workoutId alone.
 */
package workout;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public final class Workout implements Parcelable
{
    /**
     * The cursor constructor reads every name here, and toContentValues writes every name except
     * _id, so renaming one means changing all three places.
     */
    public final static String[] COLUMNS = {
            "_id",
            "name",
            "initial_countdown_time",
            "initial_countdown_name",
            "initial_countdown_beep",
            "initial_warmup_time",
            "initial_warmup_name",
            "warmup_beep",
            "initial_exercise_time",
            "initial_exercise_name",
            "exercise_beep",
            "initial_rest_time",
            "initial_rest_name",
            "rest_beep",
            "skip_last_rest_in_cycle",
            "sets",
            "initial_recovery_time",
            "initial_recovery_name",
            "initial_recovery_beep",
            "cycles",
            "user_order",
            "cooldown_time",
            "cooldown_name",
            "cooldown_beep"
    };

    public Workout()
    {
        // Built before any field is assigned, so the template's index is always 0, even on the
        // cursor path where this() runs first. Type 7 gives it color 0, and the 6 is how many
        // ticks WorkoutProgress runs it after the last interval.
        template = new Interval(workoutId, 7);
        template.time = 6;
    }

    public Workout(Cursor c)
    {
        this();
        this.workoutId = c.getInt(c.getColumnIndex("_id"));

        this.name = c.getString(c.getColumnIndex("name"));

        // Each phase is built with its fixed type code, 1 for countdown through 6 for cooldown,
        // which also picks its color. Time, name and beep come from the matching columns, whose
        // names do not all follow one pattern.
        Interval intervalCountdown = new Interval(workoutId,1);
        intervalCountdown.time = c.getInt(c.getColumnIndex("initial_countdown_time"));
        intervalCountdown.name = c.getString(c.getColumnIndex("initial_countdown_name"));
        intervalCountdown.beep = c.getString(c.getColumnIndex("initial_countdown_beep"));
        this.countdown = intervalCountdown;

        Interval intervalWarmup = new Interval(workoutId,2);
        intervalWarmup.time = c.getInt(c.getColumnIndex("initial_warmup_time"));
        intervalWarmup.name = c.getString(c.getColumnIndex("initial_warmup_name"));
        intervalWarmup.beep = c.getString(c.getColumnIndex("warmup_beep"));
        this.warmup = intervalWarmup;

        Interval intervalExercise = new Interval(workoutId,3);
        intervalExercise.time = c.getInt(c.getColumnIndex("initial_exercise_time"));
        intervalExercise.name = c.getString(c.getColumnIndex("initial_exercise_name"));
        intervalExercise.beep = c.getString(c.getColumnIndex("exercise_beep"));
        this.exercise = intervalExercise;

        Interval intervalRest = new Interval(workoutId,4);
        intervalRest.time = c.getInt(c.getColumnIndex("initial_rest_time"));
        intervalRest.name = c.getString(c.getColumnIndex("initial_rest_name"));
        intervalRest.beep = c.getString(c.getColumnIndex("rest_beep"));
        this.rest = intervalRest;

        Interval intervalRecovery = new Interval(workoutId,5);
        intervalRecovery.time = c.getInt(c.getColumnIndex("initial_recovery_time"));
        intervalRecovery.name = c.getString(c.getColumnIndex("initial_recovery_name"));
        intervalRecovery.beep = c.getString(c.getColumnIndex("initial_recovery_beep"));
        this.recovery = intervalRecovery;

        Interval cooldownInterval = new Interval(workoutId,6);
        cooldownInterval.time = c.getInt(c.getColumnIndex("cooldown_time"));
        cooldownInterval.name = c.getString(c.getColumnIndex("cooldown_name"));
        cooldownInterval.beep = c.getString(c.getColumnIndex("cooldown_beep"));
        this.cooldown = cooldownInterval;

        this.sets = c.getInt(c.getColumnIndex("sets"));
        this.cycles = c.getInt(c.getColumnIndex("cycles"));
        this.userOrder = c.getInt(c.getColumnIndex("user_order"));
        this.skipLastRestInCycle = c.getInt(c.getColumnIndex("skip_last_rest_in_cycle")) > 0;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // createFromParcel must read the same fields in this same order; the template is not
        // written and is rebuilt by the reader's constructor.
        out.writeInt(workoutId);
        out.writeString(name);
        // writeParcelable records the class name before the Interval's own data, and a null
        // interval is written as a null marker that readParcelable returns as null.
        out.writeParcelable(countdown,0);
        out.writeParcelable(warmup,0);
        out.writeParcelable(exercise,0);
        out.writeParcelable(rest,0);
        out.writeParcelable(recovery,0);
        out.writeParcelable(cooldown,0);
        out.writeInt(sets);
        out.writeInt(cycles);
        out.writeInt(userOrder);
        out.writeInt(skipLastRestInCycle ? 1 : 0);
    }

    public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>()
    {
        public Workout createFromParcel(Parcel in)
        {

            Workout workout = new Workout();
            workout.workoutId = in.readInt();
            workout.name = in.readString();
            // Each readParcelable needs Interval's class loader to find the Interval CREATOR.
            workout.countdown = in.readParcelable(Interval.class.getClassLoader());
            workout.warmup = in.readParcelable(Interval.class.getClassLoader());
            workout.exercise = in.readParcelable(Interval.class.getClassLoader());
            workout.rest = in.readParcelable(Interval.class.getClassLoader());
            workout.recovery = in.readParcelable(Interval.class.getClassLoader());
            workout.cooldown = in.readParcelable(Interval.class.getClassLoader());
            workout.sets = in.readInt();
            workout.cycles = in.readInt();
            workout.userOrder = in.readInt();
            // Mirrors writeToParcel, which writes the flag as 1 or 0.
            workout.skipLastRestInCycle = in.readInt() > 0;
            return workout;
        }

        public Workout[] newArray(int size)
        {
            return new Workout[size];
        }
    };

    /**
     * Requires all six intervals to be non-null. _id is left out, so the values describe the row's
     * content but not which row it is.
     */
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("name", name);

        values.put("initial_countdown_time",countdown.time);
        values.put("initial_countdown_name",countdown.name);
        values.put("initial_countdown_beep",countdown.beep);

        values.put("initial_warmup_time",warmup.time);
        values.put("initial_warmup_name",warmup.name);
        values.put("warmup_beep",warmup.beep);

        values.put("initial_exercise_time",exercise.time);
        values.put("initial_exercise_name",exercise.name);
        values.put("exercise_beep",exercise.beep);

        values.put("initial_rest_time",rest.time);
        values.put("initial_rest_name",rest.name);
        values.put("rest_beep",rest.beep);

        values.put("initial_recovery_time",recovery.time);
        values.put("initial_recovery_name",recovery.name);
        values.put("initial_recovery_beep",recovery.beep);

        values.put("cooldown_time",cooldown.time);
        values.put("cooldown_name",cooldown.name);
        values.put("cooldown_beep",cooldown.beep);

        values.put("sets", sets);
        values.put("cycles", cycles);
        values.put("user_order", userOrder);
        // Stored from a Boolean; the cursor constructor reads it back with getInt and treats any
        // value above 0 as true.
        values.put("skip_last_rest_in_cycle", skipLastRestInCycle);

        return values;
    }

    /**
     * Only workoutId counts, so two workouts not yet given an id (both 0) are equal, and edited
     * copies equal their original.
     */
    public final boolean equals(Object o)
    {
        if (!(o instanceof Workout))
            return false;
        return ((Workout) o).workoutId == workoutId;
    }

    public final int hashCode()
    {
        // Consistent with equals, since the id itself is the hash.
        return workoutId;
    }

    public int workoutId;
    public String name;
    public Interval countdown;
    public Interval exercise;
    public Interval rest;
    public Interval warmup;
    public Interval recovery;
    public Interval cooldown;
    public int sets;
    public int cycles;
    /**
     * Shared by every WorkoutProgress built from this workout, each of which clones it before use.
     */
    public final Interval template;
    public int userOrder;
    public boolean skipLastRestInCycle;
}
