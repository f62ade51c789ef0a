package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;
import com.briterix.tsp.model.settings.MusicInterruptionsMode;
import com.briterix.tsp.model.settings.ShuffleMode;
import com.briterix.tsp.model.settings.TimerDisplayMode;
import com.briterix.tsp.model.settings.VoiceAssistMode;

import java.util.ArrayList;
import java.util.Set;

import voice.AlertRule;
import voice.AlertRuleRegistry;

/**
 * The user's settings, kept in the app's default shared preferences.
 */
public final class Settings2 {

    /**
     * Beep keys (BeepRegistry) used while the user has chosen none: interval, continuous,
     * three-second and halfway beep.
     */
    public static final String defaultTickSound = "Short Beep";
    public static final String defaultEndSound = "";
    public static final String defaultBeepSound = "Click";
    public static final String defaultSetSound = "";

    private static Settings2 instance;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    private Settings2(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public static synchronized Settings2 getInstance() {
        if (instance == null) {
            instance = new Settings2(PreferenceManager.getDefaultSharedPreferences(TspApplication.instance));
        }
        return instance;
    }

    /**
     * Written only by Utils.setProUnlocked after a purchase check.
     */
    public boolean isProUser() {
        return prefs.getBoolean("pro_user", false);
    }

    /**
     * "app_theme" is 1 for the white theme (the default) and 0 for the black one.
     */
    public int getAppTheme() {
        return prefs.getInt("app_theme", 1) == 0 ? R.style.AppThemeBlack : R.style.AppThemeWhite;
    }

    public TimerDisplayMode getTimerDisplayMode() {
        return TimerDisplayMode.fromSharedPref(prefs.getString("timer_display_mode", "COUNT_DOWN"));
    }

    public ShuffleMode getShuffleMode() {
        return ShuffleMode.fromSharedPref(prefs.getString("shuffle", "OFF"));
    }

    public MusicInterruptionsMode getMusicInterruptions() {
        return MusicInterruptionsMode.fromSharedPref(prefs.getString("music_interruptions", "IGNORE"));
    }

    public VoiceAssistMode getVoiceAssistMode() {
        return VoiceAssistMode.fromSharedPref(prefs.getString("voice_assist_mode", "OFF"));
    }

    public void setVoiceAssistMode(VoiceAssistMode mode) {
        editor.putString("voice_assist_mode", mode.toSharedPref()).commit();
    }

    /**
     * The voice announcements switched on, as stored in "voice_assist_options"; with nothing
     * stored, all of them but the halfway one.
     */
    public ArrayList<AlertRule> getVoiceAssistOptions() {
        Set<String> options = prefs.getStringSet("voice_assist_options", null);
        ArrayList<AlertRule> rules = new ArrayList<>();
        for (AlertRule rule : AlertRuleRegistry.getAll()) {
            if (options == null ? !rule.key.equals("HALFWAY") : options.contains(rule.key)) {
                rules.add(rule);
            }
        }
        return rules;
    }

    public String getHeartRateMonitorName() {
        return prefs.getString("heart_rate_monitor_name", null);
    }

    /**
     * The stored year of birth, or -1 when none is stored.
     */
    public int getYearOfBirth() {
        return prefs.getInt("user_year_of_birth", -1);
    }

    /**
     * The callers' other name for the stored year of birth: they subtract it from the current year.
     */
    public int getUserAge() {
        return getYearOfBirth();
    }

    public boolean shouldShareGoogleFit() {
        return prefs.getBoolean("share_google_fit", false);
    }

    public void setShareGoogleFit(boolean share) {
        editor.putBoolean("share_google_fit", share).commit();
    }

    public void setPendingConsent(boolean pending) {
        editor.putBoolean("pending_consent", pending).commit();
    }

    public void setConsentFailed(boolean failed) {
        editor.putBoolean("consent_failed", failed).commit();
    }
}
