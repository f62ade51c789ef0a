/*
 * Converts the music-interruptions setting between its stored preference string, its localized
 * picker and subtitle labels, and the order a picker lists it in. Any stored string other than the
 * two known ones reads back as IGNORE.
 */
package com.briterix.tsp.model.settings;

import android.content.Context;

import com.briterix.tsp.R;

import java.util.Arrays;
import java.util.List;

public enum MusicInterruptionsMode {

  IGNORE,
  PAUSE;

  private static final String SHARED_PREF_IGNORE = "IGNORE";
  private static final String SHARED_PREF_PAUSE = "PAUSE";

  /**
   * Unknown strings fall back to IGNORE instead of failing. A null argument throws
   * NullPointerException from the string switch.
   */
  public static MusicInterruptionsMode fromSharedPref(String sharedPrefValue) {
    switch (sharedPrefValue) {
      case SHARED_PREF_IGNORE:
        return IGNORE;
      case SHARED_PREF_PAUSE:
        return PAUSE;
      default:
        return IGNORE;
    }
  }

  /**
   * The list order sets the picker indices: 0 is IGNORE and 1 is PAUSE. Code that maps a picked
   * index back through this list depends on that order.
   */
  public static List<MusicInterruptionsMode> getAllModes() {
    return Arrays.asList(
        IGNORE,
        PAUSE
        );
  }

  /**
   * Labels are built in getAllModes order, so label i belongs to mode i.
   */
  public static String[] getAllPickerNames(Context context) {
    List<MusicInterruptionsMode> modes = getAllModes();
    String[] modeNames = new String[modes.size()];
    for (int i = 0; i < modes.size(); i++) {
      modeNames[i] = modes.get(i).getPickerName(context);
    }
    return modeNames;
  }

  public String getPickerName(Context context) {
    switch (this) {
      case IGNORE:
        return context.getString(R.string.music_interruptions_picker_ignore);
      case PAUSE:
        return context.getString(R.string.music_interruptions_picker_pause);
      default:
        return "";
    }
  }

  public String getSubtitleName(Context context) {
    switch (this) {
      case IGNORE:
        return context.getString(R.string.music_interruptions_subtitle_ignore);
      case PAUSE:
        return context.getString(R.string.music_interruptions_subtitle_pause);
      default:
        return "";
    }
  }

  /**
   * The stored strings come from the constants above, not from name(), so renaming an enum
   * constant does not change values already saved.
   */
  public String toSharedPref() {
    switch (this) {
      case IGNORE:
        return SHARED_PREF_IGNORE;
      case PAUSE:
        return SHARED_PREF_PAUSE;
      default:
        return "";
    }
  }
}
