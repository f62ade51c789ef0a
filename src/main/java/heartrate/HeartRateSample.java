/*
 * Records a workout as a time-ordered list of SessionSegment entries, each tagged with an
 * ActivityLevel, and summarizes them. start stamps the start date and opens the first segment.
 * newIntervalStarted, pause and resume each close the last segment at the current time and append
 * a new one. complete stamps the end date and closes the last segment. Heart-rate readings go to
 * the last segment, and the average, minimum, maximum and calorie figures are aggregated over all
 * segments. The fields are parcelled in a fixed order that the private constructor reads back.
 */
package heartrate;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HeartRateSample implements Parcelable {
    public static final Parcelable.Creator<HeartRateSample> CREATOR =
        new Parcelable.Creator<HeartRateSample>() {
            public HeartRateSample createFromParcel(Parcel in) {
                return new HeartRateSample(in);
            }

            public HeartRateSample[] newArray(int size) {
                return new HeartRateSample[size];
            }
        };

    private static final String TAG = HeartRateMonitor.class.getSimpleName();
    private static final boolean DEBUG_ENABLED = false;
    /**
     * This is null before start and after pause, which makes the next newIntervalStarted open a
     * segment whatever level it is given.
     */
    private SessionSegment.ActivityLevel currentInterval;
    public Date startDate;
    public Date endDate;
    /**
     * MET multipliers per level; this class only stores and parcels them.
     */
    public HashMap<SessionSegment.ActivityLevel, Float> metValues;
    public LinkedList<SessionSegment> segments = new LinkedList<>();
    public int cycles;
    public int setsPerCycle;

    public HeartRateSample() {
    }

    /**
     * Field order must match writeToParcel: current type ordinal (-1 for null), then the interval
     * list, start and end time (-1 for null), MET map, cycles and sets per cycle.
     */
    private HeartRateSample(Parcel parcel) {
        // Read type
        int type = parcel.readInt();
        // The ordinal indexes values(), so reordering the ActivityLevel constants changes how
        // existing parcels decode.
        currentInterval = type == -1 ? null : SessionSegment.ActivityLevel.values()[type];

        segments = new LinkedList<>();
        // The class loader is needed to rebuild SessionSegment items from the list.
        List<SessionSegment> statisticsIntervalList = parcel.readArrayList(SessionSegment.class.getClassLoader());
        for (SessionSegment statisticsInterval : statisticsIntervalList) {
            segments.add(statisticsInterval);
        }
        long start = parcel.readLong();
        // -1 is the marker that writeToParcel uses for a null date.
        startDate = start == -1 ? null : new Date(start);
        long end = parcel.readLong();
        endDate = end == -1 ? null : new Date(end);
        @SuppressWarnings("unchecked")
        HashMap<SessionSegment.ActivityLevel, Float> metMap =
            (HashMap<SessionSegment.ActivityLevel, Float>) parcel.readSerializable();
        metValues = metMap;
        cycles = parcel.readInt();
        setsPerCycle = parcel.readInt();
    }

    private void log(String msg) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The end date is set even with no segments, so that getDuration still has an end time.
     */
    public void complete() {
        endDate = new Date();
        if (segments.isEmpty()) {
            return;
        }

        // Get latest interval and set its end time
        SessionSegment latestInterval = segments.getLast();
        // Closes the open segment at the same instant as the workout end.
        latestInterval.setEndTime(endDate.getTime());

        log("Workout completed, duration: " + getDuration());

        for (SessionSegment interval : segments) {
            log("Workout interval " + interval.getType() + " with duration: " + interval.getDuration() / 1000f);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a duration-weighted mean; e.g. 60,000 ms at 100 bpm and 30,000 ms at 130 bpm give
     * (6,000,000 + 3,900,000) / 90,000 = 110, rounded up by ceil.
     */
    public int getAverageHeartRateBpm() {
        if (segments.isEmpty()) {
            return 0;
        }

        double sum = 0;
        int count = 0;
        for (SessionSegment interval : segments) {
            // Segments with no samples report 0 and are left out of both the sum and the weight.
            if (interval.getHeartRate() > 0) {
                sum += interval.getHeartRate() * interval.getDuration();
                count += interval.getDuration();
            }
        }

        return (int) Math.ceil(sum / count);
    }

    /**
     * Sums the figures stored on each segment through setCaloriesExpended; with no segments the
     * result is 0.
     */
    public float getCaloriesExpended() {
        float calories = 0;
        for (SessionSegment interval : segments) {
            calories += interval.getCaloriesExpended();
        }

        return calories;
    }

    /**
     * A missing date reads as 0 through the getters.
     */
    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public long getEndTime() {
        return endDate == null ? 0 : endDate.getTime();
    }

    /**
     * Only segments with samples are compared; if none have samples the sentinel remains and 0 is
     * returned.
     */
    public int getMaxHeartRateBpm() {
        if (segments.isEmpty()) {
            return 0;
        }

        int max = Integer.MIN_VALUE;
        for (SessionSegment interval : segments) {
            if (interval.getHeartRate() > 0) {
                if (interval.getMaxHeartRate() > max) {
                    max = interval.getMaxHeartRate();
                }
            }
        }
        return max == Integer.MIN_VALUE ? 0 : max;
    }

    public HashMap<SessionSegment.ActivityLevel, Float> getMetMap() {
        return metValues;
    }

    /**
     * This mirrors the maximum: segments without samples are skipped, and 0 is returned when none
     * qualify.
     */
    public int getMinHeartRateBpm() {
        if (segments.isEmpty()) {
            return 0;
        }

        int min = Integer.MAX_VALUE;
        for (SessionSegment interval : segments) {
            if (interval.getHeartRate() > 0) {
                if (interval.getMinHeartRateBpm() < min) {
                    min = interval.getMinHeartRateBpm();
                }
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public long getStartTime() {
        return startDate == null ? 0 : startDate.getTime();
    }

    public LinkedList<SessionSegment> getSessionSegments() {
        return segments;
    }

    /**
     * Needs at least one segment, because LinkedList.getLast throws NoSuchElementException on an
     * empty list, so start must come first.
     */
    public void logHeartRate(int heartRateBpm) {
        SessionSegment latestInterval = segments.getLast();

        latestInterval.logHeartRate(heartRateBpm);
    }

    /**
     * Creates and sets statistic interval based on the new interval.
     *
     * @param newIntervalType - New interval type
     */
    public void newIntervalStarted(SessionSegment.ActivityLevel newIntervalType) {
        // Reporting the level that is already current does nothing, so the running segment simply
        // continues.
        if (currentInterval == null || currentInterval != newIntervalType) {
            currentInterval = newIntervalType;
            long newIntervalStart = System.currentTimeMillis();

            // Get latest interval and set its end time
            SessionSegment latestInterval = null;
            if (!segments.isEmpty()) {
                latestInterval = segments.getLast();
            }
            if (latestInterval != null) {
                latestInterval.setEndTime(newIntervalStart);
            }

            SessionSegment newSessionSegment = new SessionSegment(newIntervalStart, currentInterval);
            segments.add(newSessionSegment);

            log("newIntervalStarted " + currentInterval);
        }
    }

    /**
     * Closes the last segment and appends a STILL segment. Clearing currentInterval lets resume
     * open a new segment even for the level that was active before the pause.
     */
    public void pause() {
        if (segments.isEmpty()) {
            return;
        }

        log("pause workout");

        long newIntervalStart = System.currentTimeMillis();

        // Get latest interval and set its end time
        SessionSegment latestInterval = segments.getLast();
        latestInterval.setEndTime(newIntervalStart);

        currentInterval = null;

        SessionSegment newSessionSegment = new SessionSegment(newIntervalStart, SessionSegment.ActivityLevel.STILL);
        segments.add(newSessionSegment);
    }

    public void resume(SessionSegment.ActivityLevel interval) {
        if (segments.isEmpty()) {
            return;
        }

        log("resume workout");

        long newIntervalStart = System.currentTimeMillis();

        // Get latest interval and set its end time
        SessionSegment latestInterval = segments.getLast();
        latestInterval.setEndTime(newIntervalStart);

        // newIntervalStarted closes the STILL segment again with its own timestamp, so that later
        // value is the one kept.
        newIntervalStarted(interval);
    }

    public void setMetMap(HashMap<SessionSegment.ActivityLevel, Float> metMap) {
        this.metValues = metMap;
    }

    /**
     * The start date is set before the first segment is opened.
     */
    public void start(SessionSegment.ActivityLevel interval) {
        startDate = new Date();
        newIntervalStarted(interval);

        log("Start workout");
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // -1 marks that no level is active.
        out.writeInt(currentInterval == null ? -1 : currentInterval.ordinal());

        // Copies the LinkedList into an ArrayList, which is the list type the constructor reads
        // back with readArrayList.
        ArrayList<SessionSegment> intervals = new ArrayList<>();

        for (SessionSegment interval : segments) {
            intervals.add(interval);
        }
        out.writeList(intervals);
        out.writeLong(startDate == null ? -1 : startDate.getTime());
        out.writeLong(endDate == null ? -1 : endDate.getTime());
        // The constructor casts this value back to the same map type.
        out.writeSerializable(metValues);
        out.writeInt(cycles);
        out.writeInt(setsPerCycle);
    }
}
