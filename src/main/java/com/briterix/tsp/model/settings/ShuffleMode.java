/*
 * Converts the shuffle setting between its stored preference string, its localized picker and
 * subtitle labels, and its picker order. fromSharedPref and toSharedPref are inverses for OFF,
 * SONGS and ALBUMS, and any other stored string reads back as OFF.
 */
package com.briterix.tsp.model.settings;

import android.content.Context;

import com.briterix.tsp.R;

import java.util.Arrays;
import java.util.List;

public enum ShuffleMode {

  OFF,
  SONGS,
  ALBUMS;

  private static final String SHARED_PREF_OFF = "OFF";
  private static final String SHARED_PREF_SONGS = "SONGS";
  private static final String SHARED_PREF_ALBUMS = "ALBUMS";

  /**
   * Any string other than the three constants, such as an empty one, returns OFF. A null argument
   * throws NullPointerException from the string switch.
   */
  public static ShuffleMode fromSharedPref(String sharedPrefValue) {
    switch (sharedPrefValue) {
      case SHARED_PREF_OFF:
        return OFF;
      case SHARED_PREF_SONGS:
        return SONGS;
      case SHARED_PREF_ALBUMS:
        return ALBUMS;
      default:
        return OFF;
    }
  }

  /**
   * Picker positions follow this order: 0 OFF, 1 SONGS, 2 ALBUMS. Inserting a mode in the middle
   * shifts every index after it.
   */
  public static List<ShuffleMode> getAllModes() {
    return Arrays.asList(
        OFF,
        SONGS,
        ALBUMS
    );
  }

  /**
   * Each label is taken from getPickerName, in getAllModes order, so the array index matches the
   * list index.
   */
  public static String[] getAllPickerNames(Context context) {
    List<ShuffleMode> modes = getAllModes();
    String[] modeNames = new String[modes.size()];
    for (int i = 0; i < modes.size(); i++) {
      modeNames[i] = modes.get(i).getPickerName(context);
    }
    return modeNames;
  }

  public String getPickerName(Context context) {
    switch (this) {
      case OFF:
        return context.getString(R.string.shuffle_picker_off);
      case SONGS:
        return context.getString(R.string.shuffle_picker_songs);
      case ALBUMS:
        return context.getString(R.string.shuffle_picker_albums);
      default:
        return "";
    }
  }

  /**
   * Subtitle labels use a separate set of string resources from the picker labels, so each mode
   * needs both.
   */
  public String getSubtitleName(Context context) {
    switch (this) {
      case OFF:
        return context.getString(R.string.shuffle_subtitle_off);
      case SONGS:
        return context.getString(R.string.shuffle_subtitle_songs);
      case ALBUMS:
        return context.getString(R.string.shuffle_subtitle_albums);
      default:
        return "";
    }
  }

  /**
   * The stored values are fixed constants, so renaming an enum constant leaves saved preferences
   * readable.
   */
  public String toSharedPref() {
    switch (this) {
      case OFF:
        return SHARED_PREF_OFF;
      case SONGS:
        return SHARED_PREF_SONGS;
      case ALBUMS:
        return SHARED_PREF_ALBUMS;
      default:
        return "";
    }
  }
}
