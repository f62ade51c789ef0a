/*
 * Holds the current workout as a HeartRateSample and forwards each workout event to it: heart-rate
 * readings, interval changes, pause, resume and completion. The MET map is kept here and handed to
 * each new sample by start(). start() must come first, because the sample has no intervals until
 * then. Only the sample is written to a Parcel.
 */
package heartrate;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

/**
 * Tracks workout and its statistics.
 */
public class HeartRateMonitor implements Parcelable {
    public static final Parcelable.Creator<HeartRateMonitor> CREATOR
        = new Parcelable.Creator<HeartRateMonitor>() {
        public HeartRateMonitor createFromParcel(Parcel in) {
            return new HeartRateMonitor(in);
        }

        public HeartRateMonitor[] newArray(int size) {
            return new HeartRateMonitor[size];
        }
    };
    private static final String TAG = HeartRateMonitor.class.getSimpleName();
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Handed to each new workout in start(), so set it before start() for it to take effect.
     */
    private HashMap<SessionSegment.ActivityLevel, Float> metMap;

    private HeartRateSample statisticsWorkout = new HeartRateSample();

    public HeartRateMonitor() {
    }

    private HeartRateMonitor(Parcel parcel) {
        // Only the workout is parceled. metMap is not restored here.
        statisticsWorkout = parcel.readParcelable(HeartRateSample.class.getClassLoader());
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

    /**
     * Returns this monitor's own field. After unparceling it is null, while
     * getWorkout().getMetMap() still holds the map that was parceled.
     */
    public HashMap<SessionSegment.ActivityLevel, Float> getMetMap() {
        return metMap;
    }

    public HeartRateSample getWorkout() {
        return statisticsWorkout;
    }

    /**
     * Before the first start() the sample has no intervals, so this call throws
     * NoSuchElementException. pause and resume simply return in that case.
     */
    public void logHeartRate(int heartRateBpm) {
        statisticsWorkout.logHeartRate(heartRateBpm);
    }

    public void newIntervalStarted(SessionSegment.ActivityLevel newIntervalType) {
        statisticsWorkout.newIntervalStarted(newIntervalType);
    }

    public void pause() {
        statisticsWorkout.pause();
    }

    public void resume(SessionSegment.ActivityLevel interval) {
        statisticsWorkout.resume(interval);
    }

    public void setMetMap(HashMap<SessionSegment.ActivityLevel, Float> metMap) {
        this.metMap = metMap;
    }

    public void start(SessionSegment.ActivityLevel interval) {
        // Every start discards the previous workout and its intervals.
        statisticsWorkout = new HeartRateSample();
        statisticsWorkout.setMetMap(metMap);
        statisticsWorkout.start(interval);
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel constructor reads this value back with the sample's class loader.
        out.writeParcelable(statisticsWorkout, 0);
    }
}
