package app.core;

import android.util.Log;

import workout.Interval;

/**
 * The app's analytics: each event is written to the log.
 */
public final class AppTracker {

    private static final String TAG = "AppTracker";
    private static final String[] INTERVAL_LABELS = {"initial countdown interval", "warmup interval",
            "exercise interval", "rest interval", "recovery interval", "cooldown interval"};

    private static AppTracker instance;

    /**
     * A screen that names itself in the tracking.
     */
    public interface LabelSource {
        String label();
    }

    public static synchronized AppTracker getInstance() {
        if (instance == null) {
            instance = new AppTracker();
        }
        return instance;
    }

    public void logGoogleFit(boolean enabled) {
        Log.i(TAG, "google fit " + (enabled ? "enabled" : "disabled"));
    }

    public void logBeep(String intervalLabel, String beepKey) {
        Log.i(TAG, intervalLabel + " beep set to " + beepKey);
    }

    public void logBeepSelected(String beepLabel, String beepKey) {
        Log.i(TAG, beepLabel + " beep set to " + beepKey);
    }

    /**
     * The tracking name of the interval's type (types 1 to 6).
     */
    public String intervalLabel(Interval interval) {
        return INTERVAL_LABELS[interval.type - 1];
    }
}
