/*
 * Wraps one kind of voice announcement as a value that can be stored as a string, labelled for the
 * UI and compared by type. Unlike the mode classes, an unknown stored string throws instead of
 * falling back. equals and hashCode depend only on the type, so contains finds an option in a list
 * whatever instance created it.
 */
package com.briterix.tsp.model.settings;

import android.content.Context;

import com.briterix.tsp.R;

public class VoiceAssistOption {

  /**
   * Each constant needs a case in toSharedPref, getUiName and typeFromSharedPrefString. A constant
   * left out of any of them reaches a default branch that throws.
   */
  public enum Type {
    WORKOUT,
    INTERVAL,
    HALFWAY,
    SETS,
    CYCLES,
    HEART_RATE_MONITOR
  }

  private static final String SHARED_PREF_WORKOUT = "WORKOUT";
  private static final String SHARED_PREF_INTERVAL = "INTERVAL";
  private static final String SHARED_PREF_HALFWAY = "HALFWAY";
  private static final String SHARED_PREF_SETS = "SETS";
  private static final String SHARED_PREF_CYCLES = "CYCLES";
  private static final String SHARED_PREF_HEART_RATE_MONITOR = "HEART_RATE_MONITOR";

  /**
   * This is the only state, so two options with the same type are interchangeable.
   */
  private Type mType;

  /**
   * The constructor is package-private; VoiceAssistOptions builds instances directly, and
   * fromSharedPref builds them from stored strings.
   */
  VoiceAssistOption(Type type) {
    mType = type;
  }

  /**
   * A null or non-option argument fails the instanceof test and returns false. Otherwise only the
   * types are compared.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof VoiceAssistOption)) {
      return false;
    }

    VoiceAssistOption other = (VoiceAssistOption) obj;
    return other.mType.equals(mType);
  }

  /**
   * Each call creates a new instance. An unrecognised string throws RuntimeException, and a null
   * argument throws NullPointerException from the switch.
   */
  public static VoiceAssistOption fromSharedPref(String sharedPref) {
    Type type = typeFromSharedPrefString(sharedPref);
    return new VoiceAssistOption(type);
  }

  /**
   * Uses the type's hash so it agrees with equals and works in hash-based collections.
   */
  public int hashCode() {
    return mType.hashCode();
  }

  public String toSharedPref() {
    switch (mType) {
      case WORKOUT:
        return SHARED_PREF_WORKOUT;
      case INTERVAL:
        return SHARED_PREF_INTERVAL;
      case HALFWAY:
        return SHARED_PREF_HALFWAY;
      case SETS:
        return SHARED_PREF_SETS;
      case CYCLES:
        return SHARED_PREF_CYCLES;
      case HEART_RATE_MONITOR:
        return SHARED_PREF_HEART_RATE_MONITOR;
      default:
        throw new RuntimeException("No shared pref for this type");
    }
  }

  public String getUiName(Context context) {
    switch (mType) {
      case WORKOUT:
        return context.getString(R.string.voice_assist_option_workout);
      case INTERVAL:
        return context.getString(R.string.voice_assist_option_interval);
      case HALFWAY:
        return context.getString(R.string.voice_assist_option_halfway);
      case SETS:
        return context.getString(R.string.voice_assist_option_set);
      case CYCLES:
        return context.getString(R.string.voice_assist_option_cycle);
      case HEART_RATE_MONITOR:
        return context.getString(R.string.voice_assist_option_heart_rate);
      default:
        throw new RuntimeException("No shared pref for this type");
    }
  }

  public Type getType() {
    return mType;
  }

  /**
   * Inverse of toSharedPref for all six types. Stored strings must match these constants exactly,
   * including case.
   */
  private static Type typeFromSharedPrefString(String sharedPref) {
    switch (sharedPref) {
      case SHARED_PREF_WORKOUT:
        return Type.WORKOUT;
      case SHARED_PREF_INTERVAL:
        return Type.INTERVAL;
      case SHARED_PREF_HALFWAY:
        return Type.HALFWAY;
      case SHARED_PREF_SETS:
        return Type.SETS;
      case SHARED_PREF_CYCLES:
        return Type.CYCLES;
      case SHARED_PREF_HEART_RATE_MONITOR:
        return Type.HEART_RATE_MONITOR;
      default:
        throw new RuntimeException("No type for this string value");
    }
  }
}
