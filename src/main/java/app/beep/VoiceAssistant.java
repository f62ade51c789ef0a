/*
 * Turns timer events into spoken messages through Android TextToSpeech. Each TimerNotifier
 * callback either resets per-workout state, announces the workout starting, pausing, resuming or
 * resetting, or calls announceProgress, which compares the current interval, set and cycle with
 * those of the previous tick to decide which enabled alerts to speak. Every message goes through
 * speak(), which tracks utterance ids in a list and mirrors additions and removals into
 * PlaybackTracker's pending count. A separate handler runs a heart-rate check every 30 seconds
 * while the workout runs; pausing, resetting and completion cancel it.
 */
package app.beep;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.briterix.tsp.R;

import app.core.Settings2;
import heartrate.HeartRateSample;
import tasks.HeartRateCheckTask;
import tasks.UtteranceDoneTask;
import app.util.IntervalTypeUtil;
import voice.AlertRule;
import com.briterix.tsp.model.settings.VoiceAssistMode;
import workout.Interval;
import workout.TimerNotifier;
import workout.Workout;
import workout.WorkoutProgress;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Speaks workout progress, set and cycle counts, and periodic heart-rate reports. It also keeps
 * the pending count of PlaybackTracker equal to the size of its own utterance list.
 */
public final class VoiceAssistant implements TextToSpeech.OnInitListener, TimerNotifier.TimerListener {
    public final Workout workout;
    public final Context context;
    public final VoiceAssistMode settings;
    public final Handler mainHandler;
    public final TextToSpeech tts;
    public final Handler handler;
    /**
     * Ids of utterances queued and not yet removed; each add or remove is matched by an increment
     * or decrement of PlaybackTracker's count.
     */
    public final ArrayList<String> utterances;
    /**
     * When true, the next speak() flushes the TextToSpeech queue instead of appending, so a start,
     * pause, resume or reset message replaces stale speech.
     */
    public boolean speakingPaused;
    public final ArrayList<AlertRule> alerts;
    /**
     * Interval for which "halfway" was last spoken, so it is said once per interval.
     */
    public Interval halfwayInterval;
    /**
     * Set and cycle seen on the previous progress tick; 0 after onStarted, so the first tick
     * counts as a new set and cycle.
     */
    public int lastSet;
    public int lastCycle;
    /**
     * Only cleared to 0 in the code here; announceHeartRate speaks nothing while it is 0.
     */
    public int heartRate;
    public int previousHeartRate;
    /**
     * Once true, stays true and silences every announcement.
     */
    public boolean ttsFailed;
    /**
     * When set, onReset clears it and skips exactly one reset announcement.
     */
    public boolean skipNextReset;

    public VoiceAssistant(Context context, Workout workout) {
        this.utterances = new ArrayList<>();

        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
        // Kept apart from mainHandler because removeCallbacksAndMessages(null) is called on this
        // one to cancel heart-rate checks, which must not also drop posted utterance-done tasks.
        this.handler = new Handler(context.getMainLooper());
        this.settings = Settings2.getInstance().getVoiceAssistMode();
        this.alerts = Settings2.getInstance().getVoiceAssistOptions();
        // Initialisation is asynchronous and ends in onInit; until then speak() calls may not be
        // voiced.
        this.tts = new TextToSpeech(context, this);
        this.workout = workout;
    }

    @Override
    public final void onInit(int status) {
        if (!this.settings.voiceAssistEnabled) {
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            // Speaks in the language of the chosen speaker (American or British English)
            this.tts.setLanguage(this.settings.locale);
        }
        // The error broadcast goes out at most once per instance, and only when voice assist is
        // enabled.
        if (status != TextToSpeech.SUCCESS && !this.ttsFailed) {
            this.ttsFailed = true;
            Intent intent = new Intent("ACTION_ERROR_INITIALIZING_VOICE_ASSIST");
            // Restricting the intent to this app's package keeps the broadcast inside the app.
            intent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(intent);
        }
    }

    @Override
    public final void onStarted(TimerNotifier t, WorkoutProgress progress) {
        this.halfwayInterval = null;
        this.lastSet = 0;
        this.lastCycle = 0;
        this.previousHeartRate = 0;
        // Drops all tracked ids and decrements the tracker once for each removed id, so its count
        // falls back by this list's size.
        Iterator<String> iterator = this.utterances.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
            PlaybackTracker pendingUtterances = PlaybackTracker.getInstance();
            pendingUtterances.pendingCount.decrementAndGet();
            pendingUtterances.notifyListeners();
        }

        if (!this.settings.voiceAssistEnabled || this.ttsFailed) {
            return;
        }

        // Makes the first message of the workout flush anything still queued from before.
        this.speakingPaused = true;
        if (hasAlert(1)) {
            speak(String.format(this.context.getString(R.string.voice_assist_message_workout_started_format), this.workout.name));
        }
        // With lastSet and lastCycle just zeroed, this first call also triggers the set and cycle
        // announcements.
        announceProgress(progress);
        scheduleHeartRateCheck();
    }

    public final void scheduleHeartRateCheck() {
        boolean shouldSchedule = this.settings.voiceAssistEnabled && !this.ttsFailed && hasAlert(10);
        if (!shouldSchedule) {
            return;
        }
        // Cancelling before posting leaves at most one pending check on this handler.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(new HeartRateCheckTask(1, this), 30000L);
    }

    @Override
    public final void onResumed(TimerNotifier t) {
        if (this.settings.voiceAssistEnabled && !this.ttsFailed) {
            this.speakingPaused = true;
            if (hasAlert(1)) {
                speak(String.format(this.context.getString(R.string.voice_assist_message_workout_resumed_format), this.workout.name));
            }
            scheduleHeartRateCheck();
        }
    }

    @Override
    public final void onPaused() {
        if (this.settings.voiceAssistEnabled && !this.ttsFailed) {
            this.speakingPaused = true;
            this.heartRate = 0;
            this.previousHeartRate = 0;
            this.handler.removeCallbacksAndMessages(null);
            if (hasAlert(1)) {
                speakResource(R.string.voice_assist_message_workout_paused);
            }
        }
    }

    @Override
    public final void onReset(TimerNotifier t) {
        if (this.skipNextReset) {
            this.skipNextReset = false;
        } else if (this.settings.voiceAssistEnabled && !this.ttsFailed) {
            this.speakingPaused = true;
            this.heartRate = 0;
            this.previousHeartRate = 0;
            this.handler.removeCallbacksAndMessages(null);
            if (hasAlert(1)) {
                speakResource(R.string.voice_assist_message_workout_reset);
            }
        }
    }

    @Override
    public final void onCompleted(HeartRateSample heartRateSample) {
        this.heartRate = 0;
        this.previousHeartRate = 0;
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onUpdated(TimerNotifier t, WorkoutProgress progress, HeartRateSample heartRateSample) {
        // Progress flagged as finished is not announced.
        if (this.settings.voiceAssistEnabled && !this.ttsFailed && !progress.finished) {
            announceProgress(progress);
        }
    }

    @Override
    public final void onFinish(TimerNotifier t) {
        // Do nothing.
    }

    @Override
    public final void onStop(TimerNotifier t) {
        // Do nothing.
    }

    public final void announceHeartRate() {
        int resId;
        if (this.heartRate == 0) {
            return;
        }
        // With no earlier reading the difference is taken as 0, so the first report uses the
        // "same" message; e.g. previous 120 and now 128 gives diff 8 and the "up" message.
        int diff = this.previousHeartRate == 0 ? 0 : this.heartRate - this.previousHeartRate;
        if (diff == 0) {
            resId = R.string.voice_assist_message_heart_rate_is_the_same_format;
        } else if (diff > 0) {
            resId = R.string.voice_assist_message_heart_rate_up_format;
        } else {
            resId = R.string.voice_assist_message_heart_rate_down_format;
        }
        speak(String.format(this.context.getString(resId), this.heartRate));
        this.previousHeartRate = this.heartRate;
        // Re-arms the 30-second check, so reports repeat while alert 10 stays enabled.
        scheduleHeartRateCheck();
    }

    // Whether the user enabled the voice alert with the given id.
    public final boolean hasAlert(int type) {
        for (AlertRule rule : this.alerts) {
            if (rule.type == type) {
                return true;
            }
        }
        return false;
    }

    public final void announceProgress(WorkoutProgress progress) {
        Interval interval = progress.current;
        // repeats counts ticks into the interval; e.g. time 30 and repeats 23 give remaining 7,
        // the point at which the next interval is announced.
        int remaining = interval.time - interval.repeats;
        // 1 only on the first tick of an interval (repeats 0), which selects the interval-start
        // branch.
        int elapsed = interval.repeats == 0 ? 1 : 0;
        int setNumber = progress.set;
        int cycle = progress.cycle;

        if (elapsed != 0) {
            // A new interval clears the halfway marker so it can be announced again.
            this.halfwayInterval = null;
            if (hasAlert(3)) {
                speak(intervalName(interval));
            }
            // Durations, like the coming-up, ongoing and halfway alerts, are skipped for intervals
            // shorter than 20.
            if (hasAlert(4) && interval.time >= 20) {
                speak(formatDuration(interval.time));
            }
        } else {
            if (hasAlert(5) && interval.time >= 20 && remaining == 7) {
                Interval nextInterval = null;
                // On the last interval of the list there is no next one, so nothing is announced.
                if (progress.index + 1 < progress.intervals.size()) {
                    nextInterval = progress.intervals.get(progress.index + 1);
                }
                if (nextInterval != null) {
                    speak(String.format(this.context.getString(R.string.voice_assist_message_interval_coming_up), intervalName(nextInterval)));
                }
            }
            if (hasAlert(6)) {
                // Both ongoing messages fire at the tick where repeats is 10.
                if (interval.type == 5 && interval.repeats == 10 && interval.time >= 20) {
                    speakResource(R.string.voice_assist_message_interval_recovery_ongoing);
                }
                if (interval.type == 6 && interval.repeats == 10 && interval.time >= 20) {
                    speakResource(R.string.voice_assist_message_interval_cooldown_ongoing);
                }
            }
        }

        boolean cycleChanged = cycle > this.lastCycle;
        if (hasAlert(9) && cycleChanged) {
            Workout workout = progress.workout;
            if (workout.cycles > 1) {
                // e.g. cycles 3 and current cycle 1 give 2 left, passed to the plural string as
                // both quantity and arguments (1, 2); cycle 3 gives 0 and the last-cycle message.
                int cyclesLeft = workout.cycles - cycle;
                if (cyclesLeft == 0) {
                    speakResource(R.string.voice_assist_message_cycles_last_cycle);
                } else {
                    String message = this.context.getResources().getQuantityString(R.plurals.current_cycle_cycles_left_ph, cyclesLeft, cycle, cyclesLeft);
                    speak(message);
                }
            }
        }

        // New set when the cycle advanced and the set number did not grow (e.g. lastCycle 1,
        // lastSet 3, now cycle 2, set 1), when the set grew within the same cycle, or when the
        // cycle advanced from no set yet.
        boolean isNewSet = (cycle > this.lastCycle && setNumber <= this.lastSet)
                || (cycle == this.lastCycle && setNumber > this.lastSet)
                || (cycle > this.lastCycle && this.lastSet == 0);
        if (hasAlert(8) && isNewSet) {
            Workout workout2 = progress.workout;
            Interval exercise = this.workout.exercise;
            boolean hasExercise = exercise != null && exercise.time > 0;
            Interval rest = this.workout.rest;
            // Needs an exercise or rest interval of positive time in this.workout and more than
            // one set in the progress's workout; e.g. sets 4 at set 2 gives 2 left.
            if ((hasExercise || (rest != null && rest.time > 0)) && workout2.sets > 1) {
                int setsLeft = workout2.sets - setNumber;
                if (setsLeft == 0) {
                    speakResource(R.string.voice_assist_message_sets_last_set);
                } else {
                    String message2 = this.context.getResources().getQuantityString(R.plurals.current_set_sets_left_ph, setsLeft, setNumber, setsLeft);
                    speak(message2);
                }
            }
        }

        if (hasAlert(7) && interval.time >= 20) {
            // e.g. repeats 15 of time 30 gives 0.5, the first tick that qualifies; the type check
            // lets a later interval of another type announce again.
            float progressFraction = interval.repeats / (float) interval.time;
            if (progressFraction >= 0.5f && (this.halfwayInterval == null || this.halfwayInterval.type != interval.type)) {
                speakResource(R.string.voice_assist_message_halfway);
                this.halfwayInterval = interval;
            }
        }
        // Stored last, so every comparison above uses the previous tick's values.
        this.lastSet = setNumber;
        this.lastCycle = cycle;
    }

    public final String intervalName(Interval interval) {
        int resId;
        // The case numbers refer to IntervalTypeUtil.ordinal's result, not to the raw type codes
        // compared in announceProgress.
        switch (IntervalTypeUtil.ordinal(interval.type)) {
            case 2:
                resId = R.string.voice_assist_message_exercise;
                break;
            case 4:
                resId = R.string.voice_assist_message_recovery;
                break;
            case 5:
                resId = R.string.voice_assist_message_cooldown;
                break;
            case 3:
                resId = R.string.voice_assist_message_rest;
                break;
            case 0:
                resId = R.string.voice_assist_message_initial_countdown;
                break;
            case 1:
                resId = R.string.voice_assist_message_warmup;
                break;
            default:
                resId = -1;
                break;
        }
        return this.context.getString(resId);
    }

    public final String formatDuration(int secs) {
        int totalSeconds = secs;
        StringBuilder sb = new StringBuilder();
        // e.g. 90 appends the minutes plural for 1 then the seconds plural for 30, joined with no
        // separator; 120 gives minutes only, and 45 or 0 gives seconds only.
        int mins = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        if (mins > 0) {
            sb.append(pluralize(R.plurals.minutes_ph, mins));
        }
        if (mins == 0 || seconds > 0) {
            sb.append(pluralize(R.plurals.seconds_ph, seconds));
        }
        return sb.toString();
    }

    public final String pluralize(int resId, int n) {
        // n serves as both the plural quantity and the single format argument.
        return this.context.getResources().getQuantityString(resId, n, n);
    }

    public final void speakResource(int resId) {
        speak(this.context.getString(resId));
    }

    public final void speak(String message) {
        // Appending the current time in milliseconds keeps ids distinct when the same message text
        // is spoken again.
        String utteranceId = message + System.currentTimeMillis();
        // The listener is replaced on every call; its callbacks may arrive off the main thread, so
        // both completion and error post an UtteranceDoneTask with the id to mainHandler.
        this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public final void onStart(String utteranceId2) {
            }

            @Override
            public final void onDone(String utteranceId2) {
                VoiceAssistant.this.mainHandler.post(new UtteranceDoneTask(VoiceAssistant.this, 1, utteranceId2));
            }

            @Override
            public final void onError(String utteranceId2) {
                VoiceAssistant.this.mainHandler.post(new UtteranceDoneTask(VoiceAssistant.this, 1, utteranceId2));
            }
        });

        int queueMode = TextToSpeech.QUEUE_ADD;
        if (this.speakingPaused) {
            queueMode = TextToSpeech.QUEUE_FLUSH;
            this.speakingPaused = false;
            // Ids are dropped here since the flush discards whatever they named, and the tracker
            // is decremented once for each.
            Iterator<String> iterator = this.utterances.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                PlaybackTracker pendingUtterances = PlaybackTracker.getInstance();
                pendingUtterances.pendingCount.decrementAndGet();
                pendingUtterances.notifyListeners();
            }
        }
        // Recorded before speaking so a completion callback can find the id in the list.
        this.utterances.add(utteranceId);
        this.tts.speak(message, queueMode, null, utteranceId);
        PlaybackTracker pendingUtterances2 = PlaybackTracker.getInstance();
        pendingUtterances2.pendingCount.incrementAndGet();
        pendingUtterances2.notifyListeners();
    }
}
