/*
 * Holds one workout preset: a name, six configurable intervals (initial countdown, warmup,
 * exercise, rest, recovery, cooldown), set and cycle counts, a display order and a flag for
 * skipping the last rest of a cycle. It maps that state to and from one row of the Presets table.
 * A row is read through the Cursor constructor, and insert or update values come from
 * toContentValues, both keyed by the column constants declared here. It also moves between Android
 * components as a Parcelable, where writeToParcel and the Parcel constructor must keep the same
 * field order. A fixed-length completion interval is rebuilt by every constructor and is never
 * stored or parcelled.
 */
package com.briterix.tsp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Preset implements Parcelable {
    // Database
    public static final String TABLE_NAME = "Presets";
    /**
     * Integer primary key filled in by SQLite on insert; toContentValues never writes it, so a new
     * row receives its id from AUTOINCREMENT.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";

    /**
     * Each phase has an INTEGER time column and TEXT display-name and beep columns;
     * inflateFromCursor and toContentValues pair them with an Interval's total time, display name
     * and beep.
     */
    public static final String COLUMN_INITIAL_COUNTDOWN_TIME = "initial_countdown_time";
    public static final String COLUMN_INITIAL_COUNTDOWN_NAME = "initial_countdown_name";
    public static final String COLUMN_INITIAL_COUNTDOWN_BEEP = "initial_countdown_beep";

    public static final String COLUMN_WARMUP_TIME = "initial_warmup_time";
    public static final String COLUMN_WARMUP_NAME = "initial_warmup_name";
    public static final String COLUMN_WARMUP_BEEP = "warmup_beep";

    public static final String COLUMN_EXERCISE_TIME="initial_exercise_time";
    public static final String COLUMN_EXERCISE_NAME="initial_exercise_name";
    public static final String COLUMN_EXERCISE_BEEP="exercise_beep";

    public static final String COLUMN_REST_TIME="initial_rest_time";
    public static final String COLUMN_REST_NAME="initial_rest_name";
    public static final String COLUMN_REST_BEEP="rest_beep";
    /**
     * Stored as INTEGER; inflateFromCursor treats any value above 0 as true.
     */
    public static final String COLUMN_REST_SKIP_LAST_REST_IN_CYCLE="skip_last_rest_in_cycle";

    public static final String COLUMN_SETS="sets";

    public static final String COLUMN_RECOVERY_TIME="initial_recovery_time";
    public static final String COLUMN_RECOVERY_NAME="initial_recovery_name";
    public static final String COLUMN_RECOVERY_BEEP="initial_recovery_beep";

    public static final String COLUMN_CYCLES="cycles";

    /**
     * Position of the preset in a user-defined ordering; stored and parcelled but not part of
     * equality.
     */
    public static final String COLUMN_USER_ORDER = "user_order";

    public static final String COLUMN_COOLDOWN_TIME="cooldown_time";
    public static final String COLUMN_COOLDOWN_NAME="cooldown_name";
    public static final String COLUMN_COOLDOWN_BEEP="cooldown_beep";

    /**
     * Projection naming every column of the table, usable for queries whose rows are handed to the
     * Cursor constructor, which looks up each of these names.
     */
    public static String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_INITIAL_COUNTDOWN_TIME,
            COLUMN_INITIAL_COUNTDOWN_NAME,
            COLUMN_INITIAL_COUNTDOWN_BEEP,
            COLUMN_WARMUP_TIME,
            COLUMN_WARMUP_NAME,
            COLUMN_WARMUP_BEEP,
            COLUMN_EXERCISE_TIME,
            COLUMN_EXERCISE_NAME,
            COLUMN_EXERCISE_BEEP,
            COLUMN_REST_TIME,
            COLUMN_REST_NAME,
            COLUMN_REST_BEEP,
            COLUMN_REST_SKIP_LAST_REST_IN_CYCLE,
            COLUMN_SETS,
            COLUMN_RECOVERY_TIME,
            COLUMN_RECOVERY_NAME,
            COLUMN_RECOVERY_BEEP,
            COLUMN_CYCLES,
            COLUMN_USER_ORDER,
            COLUMN_COOLDOWN_TIME,
            COLUMN_COOLDOWN_NAME,
            COLUMN_COOLDOWN_BEEP
    };

    /**
     * Its column list matches ALL_COLUMNS one for one, so a new column has to be added here, to
     * ALL_COLUMNS, to inflateFromCursor and to toContentValues together.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ( "
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_INITIAL_COUNTDOWN_TIME + " INTEGER, "
                    + COLUMN_INITIAL_COUNTDOWN_NAME + " TEXT, "
                    + COLUMN_INITIAL_COUNTDOWN_BEEP + " TEXT, "
                    + COLUMN_WARMUP_TIME + " INTEGER, "
                    + COLUMN_WARMUP_NAME + " TEXT, "
                    + COLUMN_WARMUP_BEEP + " TEXT, "
                    + COLUMN_EXERCISE_TIME + " INTEGER, "
                    + COLUMN_EXERCISE_NAME+ " TEXT, "
                    + COLUMN_EXERCISE_BEEP + " TEXT, "
                    + COLUMN_REST_TIME + " INTEGER, "
                    + COLUMN_REST_NAME + " TEXT, "
                    + COLUMN_REST_BEEP + " TEXT, "
                    + COLUMN_REST_SKIP_LAST_REST_IN_CYCLE + " INTEGER, "
                    + COLUMN_SETS + " INTEGER, "
                    + COLUMN_RECOVERY_TIME + " INTEGER, "
                    + COLUMN_RECOVERY_NAME + " TEXT, "
                    + COLUMN_RECOVERY_BEEP + " TEXT, "
                    + COLUMN_CYCLES + " INTEGER, "
                    + COLUMN_USER_ORDER + " INTEGER, "
                    + COLUMN_COOLDOWN_TIME + " INTEGER, "
                    + COLUMN_COOLDOWN_NAME + " TEXT, "
                    + COLUMN_COOLDOWN_BEEP + " TEXT "
                    + " );";

    /**
     * Total time given to the completion interval built in the no-argument constructor.
     */
    private static final int COMPLETION_DURATION_SEC = 6;

    /**
     * Factory the framework uses to rebuild a Preset from a Parcel; it delegates to the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Preset> CREATOR = new Parcelable.Creator<Preset>() {
        public Preset createFromParcel(Parcel in) {
            return new Preset(in);
        }

        public Preset[] newArray(int size) {
            return new Preset[size];
        }
    };

    private int id;
    private String name;
    /**
     * Each phase interval may be null until set; the has* checks treat null the same as a
     * zero-length phase.
     */
    private Interval initialCountdown;
    private Interval warmup;
    private Interval exercise;
    private Interval rest;
    private int numberOfSets;
    private Interval recovery;
    private int numberOfCycles;
    private Interval cooldown;
    /**
     * Created only by the constructor; neither toContentValues nor writeToParcel includes it.
     */
    private Interval completion;
    private int userOrder;
    private boolean skipLastRestInCycle;


    /**
     * Every other constructor chains here first, so each instance has a completion interval
     * regardless of how it was built.
     */
    public Preset() {
        this.completion = new Interval(id, Interval.Type.COMPLETION);
        this.completion.setTotalTime(COMPLETION_DURATION_SEC);
    }

    /**
     * Reads the cursor's current row; the cursor must already be positioned on a row and contain
     * every column that inflateFromCursor looks up.
     */
    public Preset(Cursor cursor) {
        this();

        inflateFromCursor(cursor);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, the six intervals,
     * then sets, cycles, user order and the skip flag as an int. Changing one side without the
     * other shifts and misreads every later field.
     */
    private Preset(Parcel in) {
        this();
        id = in.readInt();

        name = in.readString();

        initialCountdown = in.readParcelable(Interval.class.getClassLoader());
        warmup = in.readParcelable(Interval.class.getClassLoader());
        exercise = in.readParcelable(Interval.class.getClassLoader());
        rest = in.readParcelable(Interval.class.getClassLoader());
        recovery = in.readParcelable(Interval.class.getClassLoader());
        cooldown = in.readParcelable(Interval.class.getClassLoader());

        numberOfSets = in.readInt();
        numberOfCycles = in.readInt();
        userOrder = in.readInt();
        skipLastRestInCycle = (in.readInt() > 0);
    }

    /**
     * Builds one Interval per phase from its three columns, tagging each with the preset's row id
     * and its phase type, then copies the set and cycle counts, user order and skip flag.
     */
    private void inflateFromCursor(Cursor cursor) {
        int intervalId;

        int idIndex = cursor.getColumnIndex(COLUMN_ID);
        // The preset's own row id is also the id given to every interval built below.
        intervalId = cursor.getInt(idIndex);
        setId(intervalId);
        int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
        setName(cursor.getString(nameIndex));

        Interval interval;

        interval = new Interval(intervalId, Interval.Type.INITIAL_COUNTDOWN);
        int dispNameIndex = cursor.getColumnIndex(COLUMN_INITIAL_COUNTDOWN_NAME);
        interval.setDisplayName(cursor.getString(dispNameIndex));
        int timeIndex = cursor.getColumnIndex(COLUMN_INITIAL_COUNTDOWN_TIME);
        interval.setTotalTime(cursor.getInt(timeIndex));
        int sfxIndex = cursor.getColumnIndex(COLUMN_INITIAL_COUNTDOWN_BEEP);
        interval.setBeep(cursor.getString(sfxIndex));
        setInitialCountdown(interval);

        interval = new Interval(intervalId, Interval.Type.WARMUP);
        dispNameIndex = cursor.getColumnIndex(COLUMN_WARMUP_NAME);
        interval.setDisplayName(cursor.getString(dispNameIndex));
        timeIndex = cursor.getColumnIndex(COLUMN_WARMUP_TIME);
        interval.setTotalTime(cursor.getInt(timeIndex));
        sfxIndex = cursor.getColumnIndex(COLUMN_WARMUP_BEEP);
        interval.setBeep(cursor.getString(sfxIndex));
        setWarmup(interval);

        interval = new Interval(intervalId, Interval.Type.EXERCISE);
        dispNameIndex = cursor.getColumnIndex(COLUMN_EXERCISE_NAME);
        interval.setDisplayName(cursor.getString(dispNameIndex));
        timeIndex = cursor.getColumnIndex(COLUMN_EXERCISE_TIME);
        interval.setTotalTime(cursor.getInt(timeIndex));
        sfxIndex = cursor.getColumnIndex(COLUMN_EXERCISE_BEEP);
        interval.setBeep(cursor.getString(sfxIndex));
        setExercise(interval);

        interval = new Interval(intervalId, Interval.Type.REST);
        dispNameIndex = cursor.getColumnIndex(COLUMN_REST_NAME);
        interval.setDisplayName(cursor.getString(dispNameIndex));
        timeIndex = cursor.getColumnIndex(COLUMN_REST_TIME);
        interval.setTotalTime(cursor.getInt(timeIndex));
        sfxIndex = cursor.getColumnIndex(COLUMN_REST_BEEP);
        interval.setBeep(cursor.getString(sfxIndex));
        setRest(interval);

        interval = new Interval(intervalId, Interval.Type.RECOVERY);
        dispNameIndex = cursor.getColumnIndex(COLUMN_RECOVERY_NAME);
        interval.setDisplayName(cursor.getString(dispNameIndex));
        timeIndex = cursor.getColumnIndex(COLUMN_RECOVERY_TIME);
        interval.setTotalTime(cursor.getInt(timeIndex));
        sfxIndex = cursor.getColumnIndex(COLUMN_RECOVERY_BEEP);
        interval.setBeep(cursor.getString(sfxIndex));
        setRecovery(interval);

        interval = new Interval(intervalId, Interval.Type.COOLDOWN);
        dispNameIndex = cursor.getColumnIndex(COLUMN_COOLDOWN_NAME);
        interval.setDisplayName(cursor.getString(dispNameIndex));
        timeIndex = cursor.getColumnIndex(COLUMN_COOLDOWN_TIME);
        interval.setTotalTime(cursor.getInt(timeIndex));
        sfxIndex = cursor.getColumnIndex(COLUMN_COOLDOWN_BEEP);
        interval.setBeep(cursor.getString(sfxIndex));
        setCooldown(interval);

        int numIndex = cursor.getColumnIndex(COLUMN_SETS);
        setNumberOfSets(cursor.getInt(numIndex));
        numIndex = cursor.getColumnIndex(COLUMN_CYCLES);
        setNumberOfCycles(cursor.getInt(numIndex));
        numIndex = cursor.getColumnIndex(COLUMN_USER_ORDER);
        setUserOrder(cursor.getInt(numIndex));
        int skipIndex = cursor.getColumnIndex(COLUMN_REST_SKIP_LAST_REST_IN_CYCLE);
        // Any positive stored value means true; 0 means false.
        setSkipLastRestInCycle(cursor.getInt(skipIndex) > 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the database id alone: two presets with the same id are equal even if every
        // other field differs, and hashCode returns that same id so hashed collections agree.
        return o instanceof Preset && ((Preset) o).getId() == getId();
    }

    public Interval getCompletion() {
        return completion;
    }

    public Interval getCooldown() {
        return cooldown;
    }

    public Interval getExercise() {
        return exercise;
    }

    public int getId() {
        return id;
    }

    public Interval getInitialCountdown() {
        return initialCountdown;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfCycles() {
        return numberOfCycles;
    }

    public int getNumberOfSets() {
        return numberOfSets;
    }

    public Interval getRecovery() {
        return recovery;
    }

    public Interval getRest() {
        return rest;
    }

    public int getUserOrder() {
        return userOrder;
    }

    public Interval getWarmup() {
        return warmup;
    }

    /**
     * A phase counts only when it exists and has a positive total time, so a zero-length phase is
     * treated exactly like a missing one.
     */
    public boolean hasCooldown() {
        return cooldown != null && cooldown.getTotalTime() > 0;
    }

    public boolean hasExercise() {
        return exercise != null && exercise.getTotalTime() > 0;
    }

    public boolean hasInitialCountdown() {
        return initialCountdown != null && initialCountdown.getTotalTime() > 0;
    }

    /**
     * True when at least one of the six configurable phases has a positive length; the completion
     * interval is not considered.
     */
    public boolean hasNonZeroIntervals() {
        return hasInitialCountdown()
                || hasWarmup()
                || hasExercise()
                || hasRest()
                || hasRecovery()
                || hasCooldown();
    }

    public boolean hasRecovery() {
        return recovery != null && recovery.getTotalTime() > 0;
    }

    public boolean hasRest() {
        return rest != null && rest.getTotalTime() > 0;
    }

    /**
     * Reports whether a set has a phase to repeat, that is a positive-length exercise or rest.
     */
    public boolean hasValidStateToHaveSets() {
        return hasExercise() || hasRest();
    }

    public boolean hasWarmup() {
        return warmup != null && warmup.getTotalTime() > 0;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean isSkipLastRestInCycle() {
        return skipLastRestInCycle;
    }

    public void setCooldown(Interval cooldown) {
        this.cooldown = cooldown;
    }

    public void setExercise(Interval exercise) {
        this.exercise = exercise;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitialCountdown(Interval initialCountdown) {
        this.initialCountdown = initialCountdown;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfCycles(int numberOfCycles) {
        this.numberOfCycles = numberOfCycles;
    }

    public void setNumberOfSets(int numberOfSets) {
        this.numberOfSets = numberOfSets;
    }

    public void setRecovery(Interval recovery) {
        this.recovery = recovery;
    }

    public void setRest(Interval rest) {
        this.rest = rest;
    }

    public void setSkipLastRestInCycle(boolean skipLastRestInCycle) {
        this.skipLastRestInCycle = skipLastRestInCycle;
    }

    public void setUserOrder(int userOrder) {
        this.userOrder = userOrder;
    }

    public void setWarmup(Interval warmup) {
        this.warmup = warmup;
    }

    /**
     * Produces the values for inserting or updating a row. The id is left out so the database
     * assigns it, and the completion interval is left out because constructors rebuild it. All six
     * intervals must be non-null, since each one is dereferenced below and a null phase throws
     * NullPointerException.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Preset.COLUMN_NAME, name);

        Interval interval;
        // Initial countdown interval
        interval = getInitialCountdown();
        contentValues.put(Preset.COLUMN_INITIAL_COUNTDOWN_TIME,
                interval.getTotalTime());
        contentValues.put(Preset.COLUMN_INITIAL_COUNTDOWN_NAME,
                interval.getDisplayName());
        contentValues.put(Preset.COLUMN_INITIAL_COUNTDOWN_BEEP,
                interval.getBeep());
        // Warmup interval
        interval = getWarmup();
        contentValues.put(Preset.COLUMN_WARMUP_TIME,
                interval.getTotalTime());
        contentValues.put(Preset.COLUMN_WARMUP_NAME,
                interval.getDisplayName());
        contentValues.put(Preset.COLUMN_WARMUP_BEEP,
                interval.getBeep());
        // Exercise interval
        interval = getExercise();
        contentValues.put(Preset.COLUMN_EXERCISE_TIME,
                interval.getTotalTime());
        contentValues.put(Preset.COLUMN_EXERCISE_NAME,
                interval.getDisplayName());
        contentValues.put(Preset.COLUMN_EXERCISE_BEEP,
                interval.getBeep());
        // Rest interval
        interval = getRest();
        contentValues.put(Preset.COLUMN_REST_TIME,
                interval.getTotalTime());
        contentValues.put(Preset.COLUMN_REST_NAME,
                interval.getDisplayName());
        contentValues.put(Preset.COLUMN_REST_BEEP,
                interval.getBeep());
        // Recovery interval
        interval = getRecovery();
        contentValues.put(Preset.COLUMN_RECOVERY_TIME,
                interval.getTotalTime());
        contentValues.put(Preset.COLUMN_RECOVERY_NAME,
                interval.getDisplayName());
        contentValues.put(Preset.COLUMN_RECOVERY_BEEP,
                interval.getBeep());
        // Cooldown interval
        interval = getCooldown();
        contentValues.put(Preset.COLUMN_COOLDOWN_TIME,
                interval.getTotalTime());
        contentValues.put(Preset.COLUMN_COOLDOWN_NAME,
                interval.getDisplayName());
        contentValues.put(Preset.COLUMN_COOLDOWN_BEEP,
                interval.getBeep());

        contentValues.put(Preset.COLUMN_SETS, numberOfSets);
        contentValues.put(Preset.COLUMN_CYCLES, numberOfCycles);
        contentValues.put(Preset.COLUMN_USER_ORDER, userOrder);
        // The boolean goes into an INTEGER column and is read back by inflateFromCursor with
        // getInt, where any positive value means true.
        contentValues.put(Preset.COLUMN_REST_SKIP_LAST_REST_IN_CYCLE, skipLastRestInCycle);

        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here defines the parcel layout and must match the Parcel
        // constructor.
        dest.writeInt(id);

        dest.writeString(name);

        // Null intervals are allowed; writeParcelable writes a null marker that readParcelable
        // turns back into null.
        dest.writeParcelable(initialCountdown, 0);
        dest.writeParcelable(warmup, 0);
        dest.writeParcelable(exercise, 0);
        dest.writeParcelable(rest, 0);
        dest.writeParcelable(recovery, 0);
        dest.writeParcelable(cooldown, 0);

        dest.writeInt(numberOfSets);
        dest.writeInt(numberOfCycles);
        dest.writeInt(userOrder);
        // Written as 1 or 0 because the reading side tests for a value above 0.
        dest.writeInt(skipLastRestInCycle ? 1 : 0);
    }
}
