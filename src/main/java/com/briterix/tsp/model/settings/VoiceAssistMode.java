/*
 * Models a voice-assist setting as a value that pairs an optional speech locale with an enabled
 * flag, a stored preference string and a label resource. Three shared instances cover off, US
 * English and UK English. fromSharedPref resolves stored strings to those instances, and getAll
 * and getAllUiNames give the picker order. Equality goes by behaviour rather than by key: disabled
 * modes all equal one another, and enabled modes compare by locale.
 */
package com.briterix.tsp.model.settings;

import android.content.Context;

import java.util.List;
import java.util.Locale;

public class VoiceAssistMode {

  private static final String SHARED_PREF_OFF = "OFF";
  private static final String SHARED_PREF_ENGLISH_AMERICAN = "ENGLISH_AMERICAN";
  private static final String SHARED_PREF_ENGLISH_BRITISH = "ENGLISH_BRITISH";

  public static final VoiceAssistMode OFF = new VoiceAssistMode(
      null,
      false,
      SHARED_PREF_OFF,
      VoiceAssistConstants.UI_NAME_VOICE_ASSIST_OFF
  );
  public static final VoiceAssistMode ENGLISH_AMERICAN = new VoiceAssistMode(
      Locale.US,
      true,
      SHARED_PREF_ENGLISH_AMERICAN,
      VoiceAssistConstants.UI_NAME_VOICE_ASSIST_AMERICAN_ENGLISH
  );
  public static final VoiceAssistMode ENGLISH_BRITISH = new VoiceAssistMode(
      Locale.UK,
      true,
      SHARED_PREF_ENGLISH_BRITISH,
      VoiceAssistConstants.UI_NAME_VOICE_ASSIST_BRITISH_ENGLISH
  );

  public static List<VoiceAssistMode> getAll() {
    return VoiceAssistConstants.getVoiceAssistModes();
  }

  /**
   * Returns the shared instances, so a known string always yields the same object. An unknown
   * string yields OFF, and a null argument throws NullPointerException from the switch.
   */
  public static VoiceAssistMode fromSharedPref(String sharedPrefValue) {
    switch (sharedPrefValue) {
      case SHARED_PREF_OFF:
        return OFF;
      case SHARED_PREF_ENGLISH_AMERICAN:
        return ENGLISH_AMERICAN;
      case SHARED_PREF_ENGLISH_BRITISH:
        return ENGLISH_BRITISH;
      default:
        return OFF;
    }
  }

  public static String[] getAllUiNames(Context context) {
    List<VoiceAssistMode> voiceAssistModes = getAll();
    final String[] voiceAssistModeUiNames = new String[voiceAssistModes.size()];
    for (int i = 0; i < voiceAssistModes.size(); i++) {
      voiceAssistModeUiNames[i] = voiceAssistModes.get(i).getUiName(context);
    }
    return voiceAssistModeUiNames;
  }

  /**
   * OFF carries a null locale, so callers should check voiceAssistEnabled before using it.
   */
  public final Locale locale;
  public final boolean voiceAssistEnabled;
  public final int labelRes;
  private String sharedPrefKey;

  /**
   * The constructor is public, but fromSharedPref only ever returns the three shared instances.
   */
  public VoiceAssistMode(Locale locale, boolean isVoiceAssistEnabled, String key, int uiName) {
    this.locale = locale;
    voiceAssistEnabled = isVoiceAssistEnabled;
    sharedPrefKey = key;
    labelRes = uiName;
  }

  /**
   * A disabled mode compares only the enabled flag, so OFF equals any instance whose flag is
   * false. An enabled mode compares locales, so two enabled Locale.US instances are equal even if
   * their keys or labels differ.
   */
  @Override
  public boolean equals(Object other) {
    VoiceAssistMode otherVA = (VoiceAssistMode) other;
    if (!voiceAssistEnabled) {
      return voiceAssistEnabled == otherVA.isVoiceAssistEnabled();
    } else {
      return getLocale().equals(otherVA.getLocale());
    }
  }

  /**
   * Matches equals: every disabled mode hashes to 0, and an enabled mode hashes by its locale.
   */
  @Override
  public int hashCode() {
    return voiceAssistEnabled && locale != null ? locale.hashCode() : 0;
  }

  /**
   * labelRes is a string resource id, resolved against the given context.
   */
  public String getUiName(Context context) {
    return context.getString(labelRes);
  }

  public String toSharedPref() {
    return sharedPrefKey;
  }

  public Locale getLocale() {
    return locale;
  }

  public boolean isVoiceAssistEnabled() {
    return voiceAssistEnabled;
  }
}
