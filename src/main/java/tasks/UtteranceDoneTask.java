package tasks;

import app.beep.PlaybackTracker;
import app.beep.VoiceAssistant;

/**
 * Runs on the main looper when the engine has finished or dropped an utterance (kind 1): the id
 * leaves the assistant's list and, if it was still tracked, the pending count goes down with it.
 */
public final class UtteranceDoneTask implements Runnable {

    public final VoiceAssistant assistant;
    public final int kind;
    public final String utteranceId;

    public UtteranceDoneTask(VoiceAssistant assistant, int kind, String utteranceId) {
        this.assistant = assistant;
        this.kind = kind;
        this.utteranceId = utteranceId;
    }

    @Override
    public void run() {
        // An id already flushed by a later message was untracked then, so it is not counted twice.
        if (assistant.utterances.remove(utteranceId)) {
            PlaybackTracker tracker = PlaybackTracker.getInstance();
            tracker.pendingCount.decrementAndGet();
            tracker.notifyListeners();
        }
    }
}
