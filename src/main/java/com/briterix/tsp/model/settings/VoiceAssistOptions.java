/*
 * Converts between the voice-assist options saved in AppSettings and the integer positions of a
 * multi-choice picker. The full option list fixes what each position means. getAllOptionsUiNames
 * and both position methods rebuild that list, so index i names the same option everywhere.
 * getSelectedOptionsPositions reads the saved options and reports their indices, and
 * saveSelectedOptions turns chosen indices back into options and writes them.
 */
package com.briterix.tsp.model.settings;

import android.content.Context;

import com.briterix.tsp.util.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceAssistOptions {

  /**
   * Returns a new mutable list on every call, so callers can change it without affecting later
   * calls. Its order is the picker order, WORKOUT at 0 through HEART_RATE_MONITOR at 5.
   */
  public static ArrayList<VoiceAssistOption> getAllOptionsList() {
    return new ArrayList<>(Arrays.asList(
        new VoiceAssistOption(VoiceAssistOption.Type.WORKOUT),
        new VoiceAssistOption(VoiceAssistOption.Type.INTERVAL),
        new VoiceAssistOption(VoiceAssistOption.Type.HALFWAY),
        new VoiceAssistOption(VoiceAssistOption.Type.SETS),
        new VoiceAssistOption(VoiceAssistOption.Type.CYCLES),
        new VoiceAssistOption(VoiceAssistOption.Type.HEART_RATE_MONITOR)
    ));
  }

  /**
   * Label i belongs to the option at position i of getAllOptionsList.
   */
  public static String[] getAllOptionsUiNames(Context context) {
    List<VoiceAssistOption> allOptionsList = getAllOptionsList();
    String[] optionNames = new String[allOptionsList.size()];
    for (int i = 0; i < allOptionsList.size(); i++) {
      optionNames[i] = allOptionsList.get(i).getUiName(context);
    }
    return optionNames;
  }

  /**
   * Holds the full list without HALFWAY, in the same relative order, as a new mutable list.
   */
  public static ArrayList<VoiceAssistOption> getDefaultOptionsList() {
    return new ArrayList<>(Arrays.asList(
        new VoiceAssistOption(VoiceAssistOption.Type.WORKOUT),
        new VoiceAssistOption(VoiceAssistOption.Type.INTERVAL),
        new VoiceAssistOption(VoiceAssistOption.Type.SETS),
        new VoiceAssistOption(VoiceAssistOption.Type.CYCLES),
        new VoiceAssistOption(VoiceAssistOption.Type.HEART_RATE_MONITOR)
    ));
  }

  /**
   * Walks the full list rather than the saved one, so positions come out ascending even if the
   * saved order differs. A duplicated saved option still gives one position, and an empty saved
   * list gives an empty array. For example, saved [SETS, WORKOUT] gives {0, 3}; contains matches
   * because equals compares types only.
   */
  public static int[] getSelectedOptionsPositions(Context context) {
    ArrayList<VoiceAssistOption> selectedOptions =
        AppSettings.getInstance(context).getVoiceAssistOptions();
    ArrayList<Integer> selectedOptionPositions = new ArrayList<>();

    ArrayList<VoiceAssistOption> allOptionsList = getAllOptionsList();
    for (int i = 0; i < allOptionsList.size(); i++) {
      if (selectedOptions.contains(allOptionsList.get(i))) {
        selectedOptionPositions.add(i);
      }
    }

    // Unboxes the collected positions into the int array the picker expects.
    int[] selection = new int[selectedOptionPositions.size()];
    for (int i = 0; i < selectedOptionPositions.size(); i++) {
      selection[i] = selectedOptionPositions.get(i);
    }

    return selection;
  }

  /**
   * Each position must be in 0..5, or get throws IndexOutOfBoundsException. Options are saved in
   * the order the positions are given, so {3, 0} saves [SETS, WORKOUT], and a repeated position
   * saves that option twice.
   */
  public static void saveSelectedOptions(Context context, int[] selectedPositions) {
    ArrayList<VoiceAssistOption> allOptionsList = getAllOptionsList();
    ArrayList<VoiceAssistOption> selectedOptions = new ArrayList<>();
    for (int i = 0; i < selectedPositions.length; i++) {
      selectedOptions.add(allOptionsList.get(selectedPositions[i]));
    }

    AppSettings.getInstance(context).setVoiceAssistOptions(selectedOptions);
  }
}
