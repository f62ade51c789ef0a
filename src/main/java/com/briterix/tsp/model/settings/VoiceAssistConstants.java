/*
 * Holds the label resource ids for the voice-assist modes and the fixed order in which
 * VoiceAssistMode.getAll lists them.
 */
package com.briterix.tsp.model.settings;

import com.briterix.tsp.R;

import java.util.Arrays;
import java.util.List;

class VoiceAssistConstants {

  static final int UI_NAME_VOICE_ASSIST_OFF = R.string.voice_assist_off;
  static final int UI_NAME_VOICE_ASSIST_AMERICAN_ENGLISH = R.string.voice_assist_english_american;
  static final int UI_NAME_VOICE_ASSIST_BRITISH_ENGLISH = R.string.voice_assist_english_british;

  /**
   * Index i here matches label i from VoiceAssistMode.getAllUiNames.
   */
  static List<VoiceAssistMode> getVoiceAssistModes() {
    return Arrays.asList(
        VoiceAssistMode.OFF,
        VoiceAssistMode.ENGLISH_AMERICAN,
        VoiceAssistMode.ENGLISH_BRITISH
    );
  }
}
