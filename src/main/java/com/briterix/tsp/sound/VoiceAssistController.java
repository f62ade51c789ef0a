/*
 * Turns workout session events and heart-rate readings into spoken phrases through Android
 * TextToSpeech. The session controller calls the listener methods. onSessionStarted and
 * onSessionUpdated feed reportSessionUpdated, which compares the current interval, set and cycle
 * with the values seen on the previous update and queues phrases through sayVoiceAssistMessage.
 * Each queued utterance id is kept in pendingVoiceMessages. SoundSession gets a start report when
 * a phrase is queued and a stop report when the engine finishes or fails it, or when the id is
 * cleared. Start, pause, reset and resume set a flag so the next phrase flushes the engine queue,
 * and heart-rate phrases are driven by a BPM change threshold plus a repeating 30-second timer on
 * the main looper.
 */
package com.briterix.tsp.sound;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.briterix.tsp.R;
import com.briterix.tsp.model.Interval;
import com.briterix.tsp.model.Preset;
import com.briterix.tsp.model.Session;
import com.briterix.tsp.model.SessionController;
import com.briterix.tsp.model.settings.VoiceAssistMode;
import com.briterix.tsp.model.settings.VoiceAssistOption;
import com.briterix.tsp.statistics.StatisticsWorkout;
import com.briterix.tsp.statistics.WorkoutTracker;
import com.briterix.tsp.util.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class VoiceAssistController implements TextToSpeech.OnInitListener,
        SessionController.SessionListener {
    /**
     * Broadcast action sent from onInit when the engine reports a failed start; sent at most once,
     * because errorInitializing is checked and set first.
     */
    public static final String ACTION_ERROR_INITIALIZING_VOICE_ASSIST = "ACTION_ERROR_INITIALIZING_VOICE_ASSIST";

    private static final boolean DEBUG_ENABLED = false;
    /**
     * Smallest change from the last announced BPM that triggers an announcement straight away:
     * with 120 announced, a reading of 130 speaks at once, while 129 waits for the timer.
     */
    private static final int HRM_ANNOUNCEMENT_THRESHOLD_BPM = 10;
    /**
     * Delay before the timer announces the heart rate again; each announcement restarts it, so
     * phrases come at least this often while readings exist.
     */
    private static final int HRM_ANNOUNCEMENT_PERIOD_MILLIS = 30 * 1000;
    private static final String TAG = "VoiceAssistController";
    private Context context;
    private Preset preset;
    /**
     * Utterance ids handed to the engine but not yet reported finished; an id is the message text
     * followed by the current time in milliseconds.
     */
    private ArrayList<String> pendingVoiceMessages = new ArrayList<>();
    /**
     * Set by session start, pause, reset and resume and by clearUpQueueOnNextMessage; consumed and
     * cleared by the next sayVoiceAssistMessage call.
     */
    private boolean shouldFlushVoiceQueueForNextMessage;
    /**
     * Set when onInit reports failure or prepare finds the locale unavailable; most public entry
     * points then return without speaking.
     */
    private boolean errorInitializing;
    private VoiceAssistMode voiceAssistMode;
    /**
     * Interval that last received the halfway phrase; reportSessionUpdated resets it to null at
     * every interval start.
     */
    private Interval halfwayMessagePlayedForInterval;
    /**
     * Zero means no reading yet, for both this field and the last announced value below.
     */
    private int lastKnownBpm;
    private int lastKnownAnnouncedBpm;
    private Handler uiThreadHandler;
    private TextToSpeech textToSpeech;
    private ArrayList<VoiceAssistOption> voiceAssistOptions;
    /**
     * Set and cycle from the previous update, used to detect transitions; onSessionStarted resets
     * both to 0, so the first update always counts as a new cycle.
     */
    private int lastSeenSet;
    private int lastSeenCycle;
    private boolean doNotProcessNextResetAction;
    /**
     * Kept apart from uiThreadHandler so removeCallbacksAndMessages(null) on it cancels only the
     * heart-rate timer and never the posted utterance callbacks.
     */
    private Handler hrmAnnouncementTimer;

    public VoiceAssistController(Context context, Preset preset) {
        this.context = context;
        this.uiThreadHandler = new Handler(context.getMainLooper());
        this.hrmAnnouncementTimer = new Handler(context.getMainLooper());
        this.voiceAssistMode = AppSettings.getInstance(context).
                getVoiceAssistMode();
        this.voiceAssistOptions = AppSettings.getInstance(context).
                getVoiceAssistOptions();
        // The engine starts asynchronously and calls onInit later; prepare is what sets the
        // language.
        this.textToSpeech = new TextToSpeech(context, this);
        this.preset = preset;
    }

    /**
     * Picks the phrase by the sign of the change since the last announcement. On the first
     * announcement the last announced value is 0, so the difference is forced to 0 and the "same"
     * phrase is used, e.g. a first reading of 95 speaks the same-rate phrase with 95.
     */
    private void announceHeartRate() {
        if (lastKnownBpm == 0) {
            return;
        }

        int difference = (lastKnownAnnouncedBpm == 0) ? 0 : lastKnownBpm - lastKnownAnnouncedBpm;

        String sayText = String.format(getString(difference == 0 ?
                R.string.voice_assist_message_heart_rate_is_the_same_format :
                (difference > 0 ? R.string.voice_assist_message_heart_rate_up_format : R.string.voice_assist_message_heart_rate_down_format)),
                lastKnownBpm);
        sayVoiceAssistMessage(sayText);

        lastKnownAnnouncedBpm = lastKnownBpm;

        // Restarting the timer here means the next time-based announcement is 30 seconds after
        // this one, whether this one came from the timer or from the threshold.
        rescheduleBpmAnnouncementTimer();
    }

    /**
     * Sends one stop report to SoundSession per removed id, matching the start report sent when
     * that id was queued.
     */
    private void clearPendingVoiceMessages() {
        Iterator<String> iterator = pendingVoiceMessages.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
            SoundSession.getInstance().reportStopPlayingVoiceMessage();
        }
    }

    private void debug(String text) {
    }

    /**
     * Converts whole seconds into spoken words: 45 gives "45 seconds", 60 gives only "1 minute"
     * because zero seconds are dropped once minutes exist, and 0 gives "0 seconds".
     */
    private String getFormattedTime(int time) {
        StringBuilder stringBuilder = new StringBuilder();
        int minutes = time / 60;
        int seconds = time % 60;
        if (minutes > 0) {
            stringBuilder.append(String.valueOf(minutes) + " " +
                    getString(minutes == 1 ? R.string.minute : R.string.minutes));
        }
        if (minutes == 0 || seconds > 0) {
            stringBuilder.append(String.valueOf(seconds) + " " +
                    getString(seconds == 1 ? R.string.second : R.string.seconds));
        }
        return stringBuilder.toString();
    }

    private String getIntervalName(Interval interval) {
        return getString(getIntervalNameRes(interval));
    }

    /**
     * Interval types not listed in the switch yield -1.
     */
    private int getIntervalNameRes(Interval interval) {
        switch (interval.getType()) {
            case EXERCISE:
                return R.string.voice_assist_message_exercise;
            case COOLDOWN:
                return R.string.voice_assist_message_cooldown;
            case INITIAL_COUNTDOWN:
                return R.string.voice_assist_message_initial_countdown;
            case RECOVERY:
                return R.string.voice_assist_message_recovery;
            case REST:
                return R.string.voice_assist_message_rest;
            case WARMUP:
                return R.string.voice_assist_message_warmup;
        }
        return -1;
    }

    private String getString(int resourceId) {
        return context.getString(resourceId);
    }

    private boolean isCyclesInformationEnabled() {
        return isOptionEnabled(VoiceAssistOption.Type.CYCLES);
    }

    private boolean isHalfwayInformationEnabled() {
        return isOptionEnabled(VoiceAssistOption.Type.HALFWAY);
    }

    /**
     * Heart-rate phrases need voice assist enabled, no initialization error and the heart-rate
     * option present; reportHeartRateBpm and rescheduleBpmAnnouncementTimer both rely on this
     * check.
     */
    private boolean isHeartRateDataAnnouncementPossible() {
        if (!voiceAssistMode.isVoiceAssistEnabled()) {
            return false;
        }

        if (errorInitializing) {
            return false;
        }

        if (!isHeartRateMonitorInformationEnabled()) {
            return false;
        }

        return true;
    }

    private boolean isHeartRateMonitorInformationEnabled() {
        return isOptionEnabled(VoiceAssistOption.Type.HEART_RATE_MONITOR);
    }

    private boolean isIntervalInformationEnabled() {
        return isOptionEnabled(VoiceAssistOption.Type.INTERVAL);
    }

    /**
     * An option counts as enabled only by its presence in the list loaded from AppSettings at
     * construction; later settings changes are not seen.
     */
    private boolean isOptionEnabled(VoiceAssistOption.Type type) {
        for (VoiceAssistOption voiceAssistOption : voiceAssistOptions) {
            if (voiceAssistOption.getType() == type) {
                return true;
            }
        }
        return false;
    }

    private boolean isSetsInformationEnabled() {
        return isOptionEnabled(VoiceAssistOption.Type.SETS);
    }

    private boolean isWorkoutInformationEnabled() {
        return isOptionEnabled(VoiceAssistOption.Type.WORKOUT);
    }

    private void logHeartRate(String message) {
    }

    /**
     * The parameter has the same name as the field, so "this." marks the field. The interval must
     * last at least 20 seconds and be at least half done, e.g. 20 of 40 seconds gives 0.5 and
     * speaks. elapsedTime is a float, so the ratio is not truncated.
     */
    private void processHalwayVoiceAssist(Interval halfwayMessagePlayedForInterval, float elapsedTime, int totalTime) {
        //Check prerequisites
        if (!isHalfwayInformationEnabled()) {
            return;
        }
        if (totalTime < 20) {
            return;
        }
        if (elapsedTime / totalTime < 0.5f) {
            return;
        }

        // Matches by interval type rather than by instance; the reset to null at each interval
        // start is what lets the next interval of the same type get its own phrase.
        if (this.halfwayMessagePlayedForInterval != null &&
                this.halfwayMessagePlayedForInterval.getType() == halfwayMessagePlayedForInterval.getType()) {
            return;
        }

        sayVoiceAssistMessage(R.string.voice_assist_message_halfway);
        this.halfwayMessagePlayedForInterval = halfwayMessagePlayedForInterval;
    }

    /**
     * Engine progress callbacks may arrive off the main thread, so the list check and removal are
     * posted to the main looper, where the list is otherwise used.
     */
    private void processMessageStoppedPlayingCallback(final String messageId) {
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingVoiceMessages.contains(messageId)) {
                    SoundSession.getInstance().reportStopPlayingVoiceMessage();
                    pendingVoiceMessages.remove(messageId);
                }
            }
        });
    }

    /**
     * Runs on every session tick. It announces the interval name at interval start, the next
     * interval when 7 seconds remain, ongoing recovery or cooldown at 10 seconds in, and cycle,
     * set and halfway phrases. Then it records the set and cycle for the next comparison.
     */
    private void reportSessionUpdated(Session session) {
        Interval currentInterval = session.getCurrentInterval();
        int elapsedTime = currentInterval.getElapsedTime();
        int totalTime = currentInterval.getTotalTime();
        int timeLeft = currentInterval.getTimeLeft();

        // An interval start is recognised only by an update whose elapsed time is exactly 0.
        boolean isIntervalStart = (currentInterval.getElapsedTime() == 0) ? true : false;
        int currentSet = session.getCurrentSet();
        int currentCycle = session.getCurrentCycle();

        if (isIntervalStart) {
            halfwayMessagePlayedForInterval = null;
        }

        if (isIntervalInformationEnabled()) {
            if (isIntervalStart) {
                String intervalName = getIntervalName(currentInterval);
                //Add the time if it is at least 20 seconds
                if (currentInterval.getTotalTime() >= 20) {
                    sayVoiceAssistMessage(intervalName +
                            getFormattedTime(currentInterval.getTotalTime()));
                } else {
                    sayVoiceAssistMessage(intervalName);
                }
            } else {
                // Fires only on the update where exactly 7 seconds remain, and only for intervals
                // of at least 20 seconds; nothing is said when there is no next interval.
                if (totalTime >= 20 && timeLeft == 7) {
                    //Get next interval and announce it
                    Interval nextInterval = session.getNextInterval();
                    if (nextInterval != null) {
                        sayVoiceAssistMessage(String.format(getString(R.string.voice_assist_message_interval_coming_up), getIntervalName(nextInterval)));
                    }
                }
                if (currentInterval.getType() == Interval.Type.RECOVERY && elapsedTime == 10 &&
                        totalTime >= 20) {
                    sayVoiceAssistMessage(R.string.voice_assist_message_interval_recovery_ongoing);
                }
                if (currentInterval.getType() == Interval.Type.COOLDOWN && elapsedTime == 10 &&
                        totalTime >= 20) {
                    sayVoiceAssistMessage(R.string.voice_assist_message_interval_cooldown_ongoing);
                }
            }
        }

        //Cycle voice assist

        boolean isNextCycle =
                (currentCycle > lastSeenCycle);
        // A cycle counts as new when its number rises above the last seen one. With 4 cycles and
        // current cycle 3, one cycle remains, giving "Cycle 3, 1 Cycle left". Reaching cycle 4
        // gives the last-cycle phrase, and single-cycle sessions say nothing.
        if (isCyclesInformationEnabled()) {
            if (isNextCycle && session.getNumberOfCycles() > 1) {
                int remainingCycles = session.getNumberOfCycles() - currentCycle;
                if (remainingCycles == 0) {
                    sayVoiceAssistMessage(R.string.voice_assist_message_cycles_last_cycle);
                } else {
                    String message = getString(R.string.Cycle) + " " + String.valueOf(currentCycle) + ", " +
                            String.valueOf(remainingCycles) + " " +
                            (remainingCycles == 1 ? getString(R.string.Cycle) : getString(R.string.Cycles)) +
                            " " + getString(R.string.left);
                    sayVoiceAssistMessage(message);
                }
            }
        }

        //Set voice assist
        boolean isNextSet =
                ((currentCycle > lastSeenCycle) && (currentSet <= lastSeenSet)) ||
                        ((currentCycle == lastSeenCycle) && (currentSet > lastSeenSet)) ||
                        (currentCycle > lastSeenCycle) && (lastSeenSet == 0);

        // The set check treats three cases as a new set: a new cycle whose set number is not above
        // the last one, e.g. cycle 1 set 3 then cycle 2 set 1; a higher set in the same cycle; or
        // a new cycle when no set was seen yet. Announcements then follow the cycle pattern, e.g.
        // 3 sets at set 3 give the last-set phrase.
        if (isSetsInformationEnabled() && preset.hasValidStateToHaveSets()) {
            if (isNextSet && session.getNumberOfSets() > 1) {
                int remainingSets = session.getNumberOfSets() - currentSet;
                if (remainingSets == 0) {
                    sayVoiceAssistMessage(R.string.voice_assist_message_sets_last_set);
                } else {
                    String message = getString(R.string.Set) + " " + String.valueOf(currentSet) + ", " +
                            String.valueOf(remainingSets) + " " +
                            (remainingSets == 1 ? getString(R.string.Set) : getString(R.string.Sets)) +
                            " " + getString(R.string.left);
                    sayVoiceAssistMessage(message);
                }
            }
        }

        processHalwayVoiceAssist(currentInterval, elapsedTime, totalTime);

        // Must come after all comparisons above, which read the previous values.
        lastSeenSet = currentSet;
        lastSeenCycle = currentCycle;
    }

    /**
     * Removing pending callbacks before posting keeps at most one timer waiting.
     */
    private void rescheduleBpmAnnouncementTimer() {
        if (!isHeartRateDataAnnouncementPossible()) {
            return;
        }

        hrmAnnouncementTimer.removeCallbacksAndMessages(null);
        hrmAnnouncementTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                logHeartRate("Announce heart rate - TIME limit hit");
                announceHeartRate();
            }
        }, HRM_ANNOUNCEMENT_PERIOD_MILLIS);

    }

    private void sayVoiceAssistMessage(int messageResource) {
        sayVoiceAssistMessage(context.getString(messageResource));
    }

    /**
     * The progress listener is replaced on every call, but each replacement behaves the same, so
     * utterances queued earlier still get their stop reports.
     */
    private void sayVoiceAssistMessage(String message) {
        String messageId = message + String.valueOf(System.currentTimeMillis());

        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String messageId) {
                processMessageStoppedPlayingCallback(messageId);
            }

            @Override
            public void onError(String messageId) {
                processMessageStoppedPlayingCallback(messageId);
            }

            @Override
            public void onStart(String utteranceId) {
            }

        });

        int queueMode;
        // On a flush the engine drops its queued speech, so the pending ids are cleared first to
        // send their stop reports before the new id is added.
        if (shouldFlushVoiceQueueForNextMessage) {
            queueMode = TextToSpeech.QUEUE_FLUSH;
            shouldFlushVoiceQueueForNextMessage = false;
            clearPendingVoiceMessages();
        } else {
            queueMode = TextToSpeech.QUEUE_ADD;
        }

        pendingVoiceMessages.add(messageId);
        textToSpeech.speak(message, queueMode, null, messageId);

        SoundSession.getInstance().reportStartPlayingVoiceMessage();
    }

    /**
     * Zeroing lastKnownBpm makes the next reading count as the first one, so it is announced at
     * once.
     */
    private void stopBpmAnnouncementTimer() {
        lastKnownBpm = 0;
        lastKnownAnnouncedBpm = 0;
        hrmAnnouncementTimer.removeCallbacksAndMessages(null);
    }

    /**
     * Makes the next voice message flush the voice assist queue, dropping all pending messages.
     */
    public void clearUpQueueOnNextMessage() {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }
        shouldFlushVoiceQueueForNextMessage = true;
    }

    /**
     * Tells this controller to skip processing the next reset action.
     */
    public void doNotProcessNextResetAction() {
        doNotProcessNextResetAction = true;
    }

    @Override
    public void onInit(int status) {
        // Failure is only flagged when voice assist is enabled. If prepare already set
        // errorInitializing, no broadcast is sent here.
        if (!voiceAssistMode.isVoiceAssistEnabled()) {
            return;
        }

        if (status != TextToSpeech.SUCCESS) {
            if (!errorInitializing) {
                errorInitializing = true;
                Intent errorInitializingIntent = new Intent(ACTION_ERROR_INITIALIZING_VOICE_ASSIST);
                context.sendBroadcast(errorInitializingIntent);
            }
        }
    }

    @Override
    public void onSessionCompleted(SessionController sessionController,
                                   Session session) {
        // No phrase here; the completion phrase comes from reportSessionCompleted.
        stopBpmAnnouncementTimer();
    }

    @Override
    public void onSessionPaused(SessionController sessionController,
                                Session session) {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }

        // Pause flushes queued speech so the paused phrase is heard at once, and the timer stops
        // until onSessionResumed reschedules it.
        shouldFlushVoiceQueueForNextMessage = true;

        stopBpmAnnouncementTimer();

        if (isWorkoutInformationEnabled()) {
            sayVoiceAssistMessage(R.string.voice_assist_message_workout_paused);
        }
    }

    @Override
    public void onSessionReset(SessionController sessionController,
                               Session session) {
        // Checked before the voice-assist guard, so the flag is consumed even when voice assist is
        // off.
        if (doNotProcessNextResetAction) {
            doNotProcessNextResetAction = false;
            return;
        }

        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }

        shouldFlushVoiceQueueForNextMessage = true;

        stopBpmAnnouncementTimer();

        if (isWorkoutInformationEnabled()) {
            sayVoiceAssistMessage(R.string.voice_assist_message_workout_reset);
        }
    }

    @Override
    public void onSessionResumed(SessionController sessionController,
                                 Session session) {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }

        shouldFlushVoiceQueueForNextMessage = true;

        if (isWorkoutInformationEnabled()) {
            sayVoiceAssistMessage(String.format(context.getString(R.string.voice_assist_message_workout_resumed_format),
                    preset.getName()));
        }

        rescheduleBpmAnnouncementTimer();
    }

    @Override
    public void onSessionStarted(SessionController sessionController,
                                 Session session) {
        // Tracking state is reset before the guard, so a later session starts from zero even if
        // this one speaks nothing.
        halfwayMessagePlayedForInterval = null;
        lastSeenSet = 0;
        lastSeenCycle = 0;
        lastKnownAnnouncedBpm = 0;
        clearPendingVoiceMessages();

        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }

        shouldFlushVoiceQueueForNextMessage = true;

        if (isWorkoutInformationEnabled()) {
            sayVoiceAssistMessage(String.format(context.getString(R.string.voice_assist_message_workout_started_format),
                    preset.getName()));
        }
        // Called after the started phrase is queued, so the first interval name follows it instead
        // of being flushed by it.
        reportSessionUpdated(session);

        rescheduleBpmAnnouncementTimer();
    }

    @Override
    public void onSessionUpdated(SessionController sessionController,
                                 Session session) {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }

        // Updates that arrive once the workout is complete are ignored, leaving the completion
        // phrase to reportSessionCompleted.
        if (!session.isWorkoutCompleted()) {
            reportSessionUpdated(session);
        }
    }

    /**
     * Sets the voice assist locale, or marks voice assist as failed if the locale is not available.
     */
    public void prepare() {
        if (!voiceAssistMode.isVoiceAssistEnabled()) {
            return;
        }
        Locale locale = voiceAssistMode.getLocale();
        // isLanguageAvailable returns negative codes for missing or unsupported languages and zero
        // or more when the language can be used.
        if (textToSpeech.isLanguageAvailable(locale) >= 0) {
            textToSpeech.setLanguage(locale);
        } else {
            errorInitializing = true; //Incompatible locale
        }
    }

    /**
     * The engine is shut down in both branches; the heart-rate timer is stopped only when voice
     * assist is on and started without error.
     */
    public void release() {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            textToSpeech.shutdown();
            return;
        }
        stopBpmAnnouncementTimer();
        textToSpeech.shutdown();
    }

    /**
     * Zero readings are ignored, so they never reset the first-reading state. Example: first
     * reading 100 speaks at once; then 105 is silent and 110 speaks, since the change from 100
     * reaches the 10 BPM threshold.
     */
    public void reportHeartRateBpm(int currentBpm) {
        if (!isHeartRateDataAnnouncementPossible()) {
            return;
        }

        if (currentBpm == 0) {
            return;
        }

        boolean isFirstUpdate = (lastKnownBpm == 0);

        lastKnownBpm = currentBpm;

        if (isFirstUpdate) {
            logHeartRate("Announce heart rate - FIRST value");
            announceHeartRate();
        } else {
            if (Math.abs(lastKnownBpm - lastKnownAnnouncedBpm) >=
                    HRM_ANNOUNCEMENT_THRESHOLD_BPM) {
                logHeartRate("Announce heart rate - THRESHOLD limit hit");
                announceHeartRate();
            }
        }
    }

    public void reportSessionCompleted(Session session, WorkoutTracker workoutTracker) {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }

        if (isWorkoutInformationEnabled()) {
            StatisticsWorkout workout = workoutTracker.getWorkout();
            // Duration is in milliseconds and becomes whole seconds, e.g. 125000 becomes 125
            // before being turned into words.
            int workoutTime = Math.round(workout.getDuration() / 1000L);
            StringBuilder completedMessageBuilder = new StringBuilder();
            completedMessageBuilder.append(String.format(context.getString(R.string.voice_assist_message_workout_completed_time_part_time_format), getFormattedTime(workoutTime)));
            int caloriesExpended = Math.round(workout.getCaloriesExpended());
            // Calories are spoken only when they round to at least 1, so 0.4 adds nothing.
            if (caloriesExpended > 0) {
                String caloriesString = String.valueOf(caloriesExpended) + " " +
                        getString(caloriesExpended == 1 ? R.string.calorie : R.string.calories);
                completedMessageBuilder.append(String.format(context.getString(R.string.voice_assist_message_workout_completed_calories_time_format), caloriesString));

            }
            sayVoiceAssistMessage(completedMessageBuilder.toString());
        } else {
            // With workout information off, a short done phrase still plays.
            sayVoiceAssistMessage(context.getString(R.string.voice_assist_message_done));
        }
    }

    public void stop() {
        if (!voiceAssistMode.isVoiceAssistEnabled() || errorInitializing) {
            return;
        }
        stopBpmAnnouncementTimer();
        // Stops current and queued speech but leaves the engine alive for later use; release is
        // what shuts it down.
        textToSpeech.stop();
    }
}
