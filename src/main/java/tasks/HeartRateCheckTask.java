package tasks;

import app.beep.VoiceAssistant;

/**
 * The voice assistant's periodic heart-rate check (kind 1), posted 30 s apart: it speaks the
 * current heart rate, which schedules the next check.
 */
public final class HeartRateCheckTask implements Runnable {

    public final int kind;
    public final VoiceAssistant assistant;

    public HeartRateCheckTask(int kind, VoiceAssistant assistant) {
        this.kind = kind;
        this.assistant = assistant;
    }

    @Override
    public void run() {
        assistant.announceHeartRate();
    }
}
