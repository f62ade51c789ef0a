/*
 * Holds one timed phase of a workout, with its display color resource, sound and run-time
 * counters; it is cloned for each run and carried between components as a Parcelable.
 */
package workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.briterix.tsp.R;

import app.util.IntervalTypeUtil;

public final class Interval implements Cloneable, Parcelable
{
	public Interval(int workoutId, int type)
	{
		this.index = workoutId;
		this.type = type;
        // Types 1 to 6 get a color resource, type 7 gets 0 and any other type throws, so callers
        // must pass a value in 1..7.
        switch (type)
        {
            case 1:
                this.color = R.color.measures_initial_countdown_display_color;
                break;
            case 3:
                this.color = R.color.measures_exercise_display_color;
                break;
            case 4:
                this.color = R.color.measures_rest_display_color;
                break;
            case 2:
                this.color = R.color.measures_warmup_display_color;
                break;
            case 5:
                this.color = R.color.measures_recovery_display_color;
                break;
            case 6:
                this.color = R.color.measures_cooldown_display_color;
                break;
            case 7:
                this.color = 0;
                break;
            default:
                throw new IllegalStateException("No color for type found");
        }
	}

	public Interval()
	{

	}

	/**
	 * Reads in exactly the order writeToParcel writes: index, name, color, time, type, beep.
	 */
	public Interval(Parcel in)
	{
		index = in.readInt();
		name = in.readString();
		color = in.readInt();
		time = in.readInt();
		// The type travels as its name through IntervalTypeUtil.name on write and fromName on read.
		// These two calls must stay paired.
		type = IntervalTypeUtil.fromName(in.readString());
		beep = in.readString();
	}

	public final Interval clone()
	{
		// Object.clone copies every field shallowly, so repeats and the set marks can change on
		// the copy without touching the source, while the name and beep strings are shared.
		try
		{
			return (Interval) super.clone();
		}
		catch (Exception e)
		{
			return new Interval();
		}
	}

	public int describeContents()
	{
		return 0;
	}

	public String toString()
	{
		return "Interval with type :".concat(IntervalTypeUtil.name(type));
	}

	/**
	 * repeats, firstInSet and lastInSet are not written, so a copy rebuilt from a parcel starts
	 * with them at 0 and false.
	 */
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(index);
		out.writeString(name);
		out.writeInt(color);
		out.writeInt(time);
		out.writeString(IntervalTypeUtil.name(type));
		out.writeString(beep);
	}

	public static final Parcelable.Creator<Interval> CREATOR = new Parcelable.Creator()
	{
		public Interval createFromParcel(Parcel in)
		{
			return new Interval(in);
		}

		public Interval[] newArray(int size)
		{
			return new Interval[size];
		}
	};

	public int index;
	public String name;
	public String beep;
	public int color;
	public int time;
	public int type;
	public int repeats;
	public boolean firstInSet;
	public boolean lastInSet;
}
