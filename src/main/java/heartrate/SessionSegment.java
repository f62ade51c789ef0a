/*
 * Models one stretch of a workout at a single ActivityLevel. It holds start and end times in
 * milliseconds, a stored calorie figure, and the heart-rate readings taken during the stretch. The
 * mean, minimum and maximum heart rate are computed on demand from those readings, and each
 * returns 0 when there are none. The parcel layout is start, end, level ordinal (-1 for null),
 * calories, then a sample count followed by that many samples.
 */
package heartrate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SessionSegment implements Parcelable {

    public static final Parcelable.Creator<SessionSegment> CREATOR =
        new Parcelable.Creator<SessionSegment>() {
            public SessionSegment createFromParcel(Parcel in) {
                return new SessionSegment(in);
            }


            public SessionSegment[] newArray(int size) {
                return new SessionSegment[size];
            }
        };
    public long startTime;
    public long endTime;
    public ActivityLevel activityLevel;
    public float calories;
    /**
     * Readings in bpm, kept in arrival order.
     */
    private ArrayList<Integer> heartRateSamples = new ArrayList<>();

    public SessionSegment(long startTime, ActivityLevel type) {
        this.startTime = startTime;
        this.activityLevel = type;
    }

    /**
     * Reads must follow the order of writeToParcel: start, end, type, calories, then samples.
     */
    private SessionSegment(Parcel parcel) {
        startTime = parcel.readLong();
        endTime = parcel.readLong();

        // Read type
        int type = parcel.readInt();
        this.activityLevel = type == -1 ? null : ActivityLevel.values()[type];
        calories = parcel.readFloat();
        // The count prefix tells the loop how many ints follow.
        int sampleCount = parcel.readInt();
        for (int i = 0; i < sampleCount; i++) {
            heartRateSamples.add(parcel.readInt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeartRate() {
        if (heartRateSamples.isEmpty()) {
            return 0;
        }

        int sum = 0;
        for (int sample : heartRateSamples) {
            sum += sample;
        }
        // The mean is rounded up; e.g. samples 100 and 101 give 201 / 2 = 100.5, which becomes
        // 101.
        return (int) Math.ceil((double) sum / heartRateSamples.size());
    }

    public float getCaloriesExpended() {
        return calories;
    }

    /**
     * endTime starts at 0, so this gives the segment's length only after setEndTime has been
     * called.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns 0 when there are no samples; otherwise it returns the largest reading.
     */
    public int getMaxHeartRate() {
        if (heartRateSamples.isEmpty()) {
            return 0;
        }

        int max = Integer.MIN_VALUE;
        for (int sample : heartRateSamples) {
            if (sample > max) {
                max = sample;
            }
        }
        return max;
    }

    /**
     * Returns 0 when there are no samples; otherwise it returns the smallest reading.
     */
    public int getMinHeartRateBpm() {
        if (heartRateSamples.isEmpty()) {
            return 0;
        }

        int min = Integer.MAX_VALUE;
        for (int sample : heartRateSamples) {
            if (min > sample) {
                min = sample;
            }
        }
        return min;
    }

    public int getHeartRateSampleCount() {
        return heartRateSamples.size();
    }

    public long getStartTime() {
        return startTime;
    }

    public ActivityLevel getType() {
        return activityLevel;
    }

    public void logHeartRate(int heartRateBpm) {
        heartRateSamples.add(heartRateBpm);
    }

    public void setCaloriesExpended(float caloriesExpended) {
        this.calories = caloriesExpended;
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
        // Writes the ordinal, or -1 for a null level, matching the decode in the parcel
        // constructor.
        out.writeInt(activityLevel == null ? -1 : activityLevel.ordinal());
        out.writeFloat(calories);
        out.writeInt(heartRateSamples.size());
        for (int sample : heartRateSamples) {
            out.writeInt(sample);
        }
    }

    /**
     * Constants are parcelled by ordinal, so their order must stay stable.
     */
    public enum ActivityLevel {
        WALKING,
        WARMUP,
        WORKOUT_INTENSE,
        WORKOUT_MILD,
        RECOVERY,
        STILL
    }
}
