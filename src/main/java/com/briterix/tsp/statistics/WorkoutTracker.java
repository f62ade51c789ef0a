package com.briterix.tsp.statistics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

/**
 * Tracks workout and its statistics.
 */
public class WorkoutTracker implements Parcelable {
    public static final Parcelable.Creator<WorkoutTracker> CREATOR
        = new Parcelable.Creator<WorkoutTracker>() {
        public WorkoutTracker createFromParcel(Parcel in) {
            return new WorkoutTracker(in);
        }

        public WorkoutTracker[] newArray(int size) {
            return new WorkoutTracker[size];
        }
    };
    private static final String TAG = WorkoutTracker.class.getSimpleName();
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Handed to each new workout in start(), so set it before start() for it to take effect.
     */
    private HashMap<StatisticsInterval.Type, Float> metMap;

    private StatisticsWorkout statisticsWorkout = new StatisticsWorkout();

    public WorkoutTracker() {
    }

    private WorkoutTracker(Parcel parcel) {
        // Only the workout is parceled. metMap is not restored here.
        statisticsWorkout = parcel.readParcelable(StatisticsWorkout.class.getClassLoader());
    }


    private void log(String msg) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Ends this workout.
     */
    public void complete() {
        statisticsWorkout.complete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HashMap<StatisticsInterval.Type, Float> getMetMap() {
        return metMap;
    }

    public StatisticsWorkout getWorkout() {
        return statisticsWorkout;
    }

    public void logHeartRate(int heartRateBpm) {
        statisticsWorkout.logHeartRate(heartRateBpm);
    }

    public void newIntervalStarted(StatisticsInterval.Type newIntervalType) {
        statisticsWorkout.newIntervalStarted(newIntervalType);
    }

    public void pause() {
        statisticsWorkout.pause();
    }

    public void resume(StatisticsInterval.Type interval) {
        statisticsWorkout.resume(interval);
    }

    public void setMetMap(HashMap<StatisticsInterval.Type, Float> metMap) {
        this.metMap = metMap;
    }

    public void start(StatisticsInterval.Type interval) {
        // Every start discards the previous workout and its intervals.
        statisticsWorkout = new StatisticsWorkout();
        statisticsWorkout.setMetMap(metMap);
        statisticsWorkout.start(interval);
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(statisticsWorkout, 0);
    }
}
