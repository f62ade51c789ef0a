/*
 * Holds one timed segment of a session: its type, configured total time, elapsed ticks, display
 * name, colour resource, beep and set or cycle position flags. A caller advances it with tick()
 * and reads getTimeLeft() and isCompleted(); reset() sets elapsed time back to zero. As a
 * Parcelable it carries only the preset id, name, colour, total time, type and beep, and clone()
 * copies every field.
 */
package com.briterix.tsp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.briterix.tsp.R;

/** This class represents one Interval. */
public class Interval implements Cloneable, Parcelable {


  /**
   * Lets Android rebuild an Interval from a Parcel through the private Parcel constructor.
   */
  public static final Parcelable.Creator<Interval> CREATOR =
      new Parcelable.Creator<Interval>() {
        public Interval createFromParcel(Parcel in) {
          return new Interval(in);
        }

        public Interval[] newArray(int size) {
          return new Interval[size];
        }
      };
  public enum Type {
    INITIAL_COUNTDOWN,
    WARMUP,
    EXERCISE,
    REST,
    RECOVERY,
    COOLDOWN,
    COMPLETION;
  }

  // Modifiable attributes
  private int presetId;
  private String displayName;
  private int displayColorRef;
  private int totalTime;
  private String beep;

  // Modifiable by controller
  private Type type;
  private boolean firstIntervalInSet;
  private boolean firstIntervalInCycle;

  // Internal attributes
  private int elapsedTime;

  /**
   * Leaves type null and colour 0; clone() returns one of these if copying fails.
   */
  Interval() {

  }

  public Interval(int presetId, Type type) {
    this.presetId = presetId;
    this.type = type;
    // The colour is taken from the type only here; setType() does not recompute it, so a type
    // change needs setDisplayColorRef() to match.
    this.displayColorRef = constructDisplayColorRef();
  }

  public Interval(Type type){
    this(0, type);
  }

  /**
   * Reads must follow the exact order of writeToParcel; elapsed time and the first-in-set and
   * first-in-cycle flags start at 0 and false.
   */
  private Interval(Parcel in) {
    presetId = in.readInt();
    displayName = in.readString();
    displayColorRef = in.readInt();
    totalTime = in.readInt();
    // The type travels as its enum name and is turned back into a constant with valueOf.
    type = Type.valueOf(in.readString());
    beep = in.readString();
  }

  private int constructDisplayColorRef() {
    switch (type) {
      case INITIAL_COUNTDOWN:
        return R.color.measures_initial_countdown_display_color;
      case WARMUP:
        return R.color.measures_warmup_display_color;
      case EXERCISE:
        return R.color.measures_exercise_display_color;
      case REST:
        return R.color.measures_rest_display_color;
      case RECOVERY:
        return R.color.measures_recovery_display_color;
      case COOLDOWN:
        return R.color.measures_cooldown_display_color;
      case COMPLETION:
        // 0 stands for no colour resource for the completion interval.
        return 0;
      default:
        throw new IllegalStateException("No color for type found");
    }
  }


  @Override
  public Interval clone() {
    try {
      // Object.clone copies each field; all of them are primitives, Strings or an enum, so
      // changing the copy's elapsed time does not affect the original.
      final Interval result = (Interval) super.clone();

      return result;
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(" ", "Could not clone a Measure");
      // This should never happen
      return new Interval();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getBeep(){
    return beep;
  }

  public int getDisplayColorRef() {
    return displayColorRef;
  }

  public String getDisplayName() {
    return displayName;
  }

  public int getElapsedTime() {
    return elapsedTime;
  }

  public int getPresetId() {
    return presetId;
  }

  /**
   * Goes negative once elapsed time passes total time.
   */
  public int getTimeLeft() {
    return totalTime - elapsedTime;
  }

  public int getTotalTime() {
    return totalTime;
  }

  public Type getType() {
    return type;
  }

  public boolean isCompleted() {
    // Equality, not >=: with a total of 30 it is true after exactly 30 ticks, but after 31 it is
    // false again and getTimeLeft() returns -1.
    return elapsedTime == totalTime;
  }

  public boolean isFirstIntervalInCycle() {
    return firstIntervalInCycle;
  }

  public boolean isFirstIntervalInSet() {
    return firstIntervalInSet;
  }

  public void reset() {
    this.elapsedTime = 0;
  }

  public void setBeep(String beep) {
    this.beep = beep;
  }

  public void setDisplayColorRef(int displayColorRef) {
    this.displayColorRef = displayColorRef;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setElapsedTime(int elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  public void setFirstIntervalInCycle(boolean firstIntervalInCycle) {
    this.firstIntervalInCycle = firstIntervalInCycle;
  }

  public void setFirstIntervalInSet(boolean firstIntervalInSet) {
    this.firstIntervalInSet = firstIntervalInSet;
  }

  public void setPresetId(int presetId) {
    this.presetId = presetId;
  }

  public void setTotalTime(int totalTime) {
    this.totalTime = totalTime;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public void tick() {
    // One unit per call, in the same units as totalTime.
    elapsedTime += 1;
  }

  @Override
  public String toString() {
    return "Interval with type :" + this.type;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(presetId);
    dest.writeString(displayName);
    dest.writeInt(displayColorRef);
    dest.writeInt(totalTime);
    dest.writeString(String.valueOf(type));
    dest.writeString(beep);
  }
}
