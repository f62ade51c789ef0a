package app.core;

import app.beep.BeepController;
import app.beep.VoiceAssistant;
import workout.TimerNotifier;

/**
 * What the running app shares between its screens and the workout service, for this process only.
 */
public final class AppState {

    public static AppState instance;

    /**
     * The workout session of the bound service and its sound parts.
     */
    public TimerNotifier workout;
    public BeepController beepController;
    public VoiceAssistant voiceAssistant;

    /**
     * The end-of-workout sequence is running.
     */
    public boolean fitEnabled;
    /**
     * A delayed start of the workout is pending.
     */
    public boolean vibrateOn;
    /**
     * The share popup was visible.
     */
    public boolean soundOn;
    public boolean proUser;

    public static AppState getInstance() {
        synchronized (AppState.class) {
            if (instance == null) {
                instance = new AppState();
            }
            return instance;
        }
    }
}
