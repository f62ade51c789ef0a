/*
 * Converts the timer display setting between its stored preference string, its localized label and
 * its list position. A stored string that matches neither constant reads back as COUNT_DOWN, so
 * the count-down display is the fallback.
 */
package com.briterix.tsp.model.settings;

import android.content.Context;

import com.briterix.tsp.R;

import java.util.Arrays;
import java.util.List;

public enum TimerDisplayMode {

  COUNT_DOWN,
  COUNT_UP;

  private static final String SHARED_PREF_COUNT_DOWN = "COUNT_DOWN";
  private static final String SHARED_PREF_COUNT_UP = "COUNT_UP";

  /**
   * Unmatched strings return COUNT_DOWN. A null argument throws NullPointerException from the
   * string switch.
   */
  public static TimerDisplayMode fromSharedPref(String sharedPrefValue) {
    switch (sharedPrefValue) {
      case SHARED_PREF_COUNT_DOWN:
        return COUNT_DOWN;
      case SHARED_PREF_COUNT_UP:
        return COUNT_UP;
      default:
        return COUNT_DOWN;
    }
  }

  /**
   * Index 0 is COUNT_DOWN and index 1 is COUNT_UP. getAllUiNames relies on this order to line up
   * its labels.
   */
  public static List<TimerDisplayMode> getAllModes() {
    return Arrays.asList(
        COUNT_DOWN,
        COUNT_UP
    );
  }

  /**
   * Label i is the label of getAllModes().get(i).
   */
  public static String[] getAllUiNames(Context context) {
    List<TimerDisplayMode> displayModes = TimerDisplayMode.getAllModes();
    String[] timerDisplayNames = new String[displayModes.size()];
    for (int i = 0; i < displayModes.size(); i++) {
      timerDisplayNames[i] = displayModes.get(i).getUiName(context);
    }
    return timerDisplayNames;
  }

  public String getUiName(Context context) {
    switch (this) {
      case COUNT_DOWN:
        return context.getString(R.string.timer_displays_count_down);
      case COUNT_UP:
        return context.getString(R.string.timer_displays_count_up);
      default:
        return "";
    }
  }

  public String toSharedPref() {
    switch (this) {
      case COUNT_DOWN:
        return SHARED_PREF_COUNT_DOWN;
      case COUNT_UP:
        return SHARED_PREF_COUNT_UP;
      default:
        return "";
    }
  }
}
