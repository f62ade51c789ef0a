package com.briterix.tsp.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class StatisticsInterval implements Parcelable {

    public static final Parcelable.Creator<StatisticsInterval> CREATOR =
        new Parcelable.Creator<StatisticsInterval>() {
            public StatisticsInterval createFromParcel(Parcel in) {
                return new StatisticsInterval(in);
            }


            public StatisticsInterval[] newArray(int size) {
                return new StatisticsInterval[size];
            }
        };
    private long startTime;
    private long endTime;
    private Type type;
    private float caloriesExpended;
    private ArrayList<HeartRateSample> heartRateSamples = new ArrayList<>();

    public StatisticsInterval(long startTime, Type type) {
        this.startTime = startTime;
        this.type = type;
    }

    /**
     * Reads must follow the order of writeToParcel: start, end, then type.
     */
    private StatisticsInterval(Parcel parcel) {
        startTime = parcel.readLong();
        endTime = parcel.readLong();

        // Read type
        int type = parcel.readInt();
        // The type travels as its ordinal, with -1 for null. Reordering Type constants changes
        // what parceled values mean.
        this.type = type == -1 ? null : Type.values()[type];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rounds up: samples 70 and 71 give 70.5, which becomes 71. Returns 0 when there are no
     * samples.
     */
    public int getAverageHeartRateBpm() {
        if (heartRateSamples.isEmpty()) {
            return 0;
        }

        int sum = 0;
        for (HeartRateSample sample : heartRateSamples) {
            sum += sample.getValue();
        }
        return (int) Math.ceil((double) sum / heartRateSamples.size());
    }

    public float getCaloriesExpended() {
        return caloriesExpended;
    }

    /**
     * Meaningful only once setEndTime has been called, because endTime starts at 0.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMaxHeartRateBpm() {
        if (heartRateSamples.isEmpty()) {
            return 0;
        }

        // The empty check above keeps MIN_VALUE from being returned.
        int max = Integer.MIN_VALUE;
        for (HeartRateSample sample : heartRateSamples) {
            if (sample.getValue() > max) {
                max = sample.getValue();
            }
        }
        return max;
    }

    public int getMinHeartRateBpm() {
        if (heartRateSamples.isEmpty()) {
            return 0;
        }

        int min = Integer.MAX_VALUE;
        for (HeartRateSample sample : heartRateSamples) {
            if (min > sample.getValue()) {
                min = sample.getValue();
            }
        }
        return min;
    }

    public long getStartTime() {
        return startTime;
    }

    public Type getType() {
        return type;
    }

    public void logHeartRate(int heartRateBpm) {
        heartRateSamples.add(new HeartRateSample(heartRateBpm, new Date()));
    }

    public void setCaloriesExpended(float caloriesExpended) {
        this.caloriesExpended = caloriesExpended;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(startTime);
        out.writeLong(endTime);
        // Must stay in step with the parcel constructor.
        out.writeInt(type == null ? -1 : type.ordinal());
    }

    /**
     * Ordinals are parceled, so append new constants at the end.
     */
    public enum Type {
        WALKING,
        WARMUP,
        WORKOUT_INTENSE,
        WORKOUT_MILD,
        RECOVERY,
        STILL
    }
}
