package com.briterix.tsp.statistics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StatisticsWorkout implements Parcelable {
    public static final Parcelable.Creator<StatisticsWorkout> CREATOR =
        new Parcelable.Creator<StatisticsWorkout>() {
            public StatisticsWorkout createFromParcel(Parcel in) {
                return new StatisticsWorkout(in);
            }

            public StatisticsWorkout[] newArray(int size) {
                return new StatisticsWorkout[size];
            }
        };

    private static final String TAG = WorkoutTracker.class.getSimpleName();
    private static final boolean DEBUG_ENABLED = false;
    private StatisticsInterval.Type currentInterval;
    private Date startTime;
    private Date endTime;
    private HashMap<StatisticsInterval.Type, Float> metMap;
    private LinkedList<StatisticsInterval> statisticsIntervals = new LinkedList<>();

    public StatisticsWorkout() {
    }

    /**
     * Field order must match writeToParcel: current type ordinal (-1 for null), then the interval
     * list.
     */
    private StatisticsWorkout(Parcel parcel) {
        // Read type
        int type = parcel.readInt();
        currentInterval = type == -1 ? null : StatisticsInterval.Type.values()[type];

        statisticsIntervals = new LinkedList<>();
        // The class loader is needed to rebuild StatisticsInterval items from the list.
        List<StatisticsInterval> statisticsIntervalList = parcel.readArrayList(StatisticsInterval.class.getClassLoader());
        for (StatisticsInterval statisticsInterval : statisticsIntervalList) {
            statisticsIntervals.add(statisticsInterval);
        }
    }

    private void log(String msg) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The last interval stays open until here. The workout end time is set even when there are no
     * intervals.
     */
    public void complete() {
        endTime = new Date();
        if (statisticsIntervals.isEmpty()) {
            return;
        }

        // Get latest interval and set its end time
        StatisticsInterval latestInterval = statisticsIntervals.getLast();
        latestInterval.setEndTime(endTime.getTime());

        log("Workout completed, duration: " + getDuration());

        for (StatisticsInterval interval : statisticsIntervals) {
            log("Workout interval " + interval.getType() + " with duration: " + interval.getDuration() / 1000f);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Duration-weighted mean over intervals that have samples. For example, 100 bpm for 60,000 ms
     * and 140 bpm for 30,000 ms give 10,200,000 / 90,000 = 113.3, which rounds up to 114.
     */
    public int getAverageHeartRateBpm() {
        if (statisticsIntervals.isEmpty()) {
            return 0;
        }

        double sum = 0;
        int count = 0;
        for (StatisticsInterval interval : statisticsIntervals) {
            if (interval.getAverageHeartRateBpm() > 0) {
                sum += interval.getAverageHeartRateBpm() * interval.getDuration();
                count += interval.getDuration();
            }
        }

        // If no interval has samples, 0/0 is NaN, and the int cast turns it into 0.
        return (int) Math.ceil(sum / count);
    }

    public float getCaloriesExpended() {
        float calories = 0;
        for (StatisticsInterval interval : statisticsIntervals) {
            calories += interval.getCaloriesExpended();
        }

        return calories;
    }

    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public long getEndTime() {
        return endTime == null ? 0 : endTime.getTime();
    }

    public int getMaxHeartRateBpm() {
        if (statisticsIntervals.isEmpty()) {
            return 0;
        }

        int max = Integer.MIN_VALUE;
        for (StatisticsInterval interval : statisticsIntervals) {
            // Intervals without heart rate samples are skipped.
            if (interval.getAverageHeartRateBpm() > 0) {
                if (interval.getMaxHeartRateBpm() > max) {
                    max = interval.getMaxHeartRateBpm();
                }
            }
        }
        return max;
    }

    public HashMap<StatisticsInterval.Type, Float> getMetMap() {
        return metMap;
    }

    public int getMinHeartRateBpm() {
        if (statisticsIntervals.isEmpty()) {
            return 0;
        }

        int min = Integer.MAX_VALUE;
        for (StatisticsInterval interval : statisticsIntervals) {
            if (interval.getAverageHeartRateBpm() > 0) {
                if (interval.getMinHeartRateBpm() < min) {
                    min = interval.getMinHeartRateBpm();
                }
            }
        }
        return min;
    }

    public long getStartTime() {
        return startTime == null ? 0 : startTime.getTime();
    }

    public LinkedList<StatisticsInterval> getStatisticsIntervals() {
        return statisticsIntervals;
    }

    /**
     * Needs at least one interval, so start() must run first. getLast() throws on an empty list.
     */
    public void logHeartRate(int heartRateBpm) {
        StatisticsInterval latestInterval = statisticsIntervals.getLast();

        latestInterval.logHeartRate(heartRateBpm);
    }

    /**
     * Creates and sets statistic interval based on the new interval.
     *
     * @param newIntervalType - New interval type
     */
    public void newIntervalStarted(StatisticsInterval.Type newIntervalType) {
        // Repeating the current type does nothing. Only a change closes the open interval.
        if (currentInterval == null || currentInterval != newIntervalType) {
            currentInterval = newIntervalType;
            long newIntervalStart = System.currentTimeMillis();

            // Get latest interval and set its end time
            StatisticsInterval latestInterval = null;
            if (!statisticsIntervals.isEmpty()) {
                latestInterval = statisticsIntervals.getLast();
            }
            if (latestInterval != null) {
                // The old interval ends at the same instant the new one starts, so intervals are
                // contiguous.
                latestInterval.setEndTime(newIntervalStart);
            }

            StatisticsInterval newStatisticsInterval = new StatisticsInterval(newIntervalStart, currentInterval);
            statisticsIntervals.add(newStatisticsInterval);

            log("newIntervalStarted " + currentInterval);
        }
    }

    public void pause() {
        if (statisticsIntervals.isEmpty()) {
            return;
        }

        log("pause workout");

        long newIntervalStart = System.currentTimeMillis();

        // Get latest interval and set its end time
        StatisticsInterval latestInterval = statisticsIntervals.getLast();
        latestInterval.setEndTime(newIntervalStart);

        // Clearing the type makes the next resume open a new interval even if its type matches the
        // one before the pause.
        currentInterval = null;

        // Paused time is recorded as a STILL interval.
        StatisticsInterval newStatisticsInterval = new StatisticsInterval(newIntervalStart, StatisticsInterval.Type.STILL);
        statisticsIntervals.add(newStatisticsInterval);
    }

    public void resume(StatisticsInterval.Type interval) {
        if (statisticsIntervals.isEmpty()) {
            return;
        }

        log("resume workout");

        long newIntervalStart = System.currentTimeMillis();

        // Get latest interval and set its end time
        StatisticsInterval latestInterval = statisticsIntervals.getLast();
        latestInterval.setEndTime(newIntervalStart);

        // currentInterval is null after pause, so this always adds a new interval, which ends the
        // STILL one again at its own timestamp.
        newIntervalStarted(interval);
    }

    public void setMetMap(HashMap<StatisticsInterval.Type, Float> metMap) {
        this.metMap = metMap;
    }

    public void start(StatisticsInterval.Type interval) {
        startTime = new Date();
        newIntervalStarted(interval);

        log("Start workout");
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(currentInterval == null ? -1 : currentInterval.ordinal());

        // writeList takes a List. The items are copied into an ArrayList in interval order, and
        // readArrayList rebuilds them.
        ArrayList<StatisticsInterval> intervals = new ArrayList<>();

        for (StatisticsInterval interval : statisticsIntervals) {
            intervals.add(interval);
        }
        out.writeList(intervals);
    }
}
