package com.briterix.tsp.app;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.briterix.tsp.provider.SongsContentProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.beep.BeepController;
import app.beep.PauseAwareController;
import app.beep.SoundPlayer;
import app.beep.VibrationHelper;
import app.beep.VoiceAssistant;
import app.core.AppState;
import app.core.DataStore;
import app.core.Settings2;
import app.fitness.session.FitnessSessionManager;
import app.notify.NotificationHelper;
import bluetooth.HeartRateSensor;
import heartrate.HeartRateMonitor;
import heartrate.HeartRateSample;
import heartrate.SessionSegment;
import ui.listeners.PlaylistTask;
import ui.listeners.ServiceCallbacks;
import workout.Interval;
import workout.Song;
import workout.TimerNotifier;
import workout.WorkoutProgress;

/**
 * Owns the workout while it runs: a one-second tick drives the session, and each step drives the
 * beeps, the vibration, the music, the statistics and the foreground notification. HomeFragment
 * binds it (and starts it, so it outlives the binding) and builds each session on it. It also
 * keeps the heart-rate monitor connected during a workout and stores the workout counters.
 */
public class SessionService extends Service implements TimerNotifier.TimerListener {

    public static final int FLAG_NONE = 0;
    /**
     * Shown in place of a heart rate (above 999) after a connected monitor was lost.
     */
    public static final int HRM_ERROR_VALUE = 1000;
    private static final String TAG = "SessionService";

    /**
     * Screens bound to the service (HomeFragment) register themselves in listeners.
     */
    public interface TickListener {
    }

    public final class LocalBinder extends Binder {
        public SessionService getService() {
            return SessionService.this;
        }
    }

    public final ArrayList<WeakReference<TickListener>> listeners = new ArrayList<>();
    public TimerNotifier session;
    public final HeartRateMonitor sessionConfig = new HeartRateMonitor();
    public BeepController beepController;
    public VoiceAssistant voiceAssistant;
    public VibrationHelper vibrationHelper;
    public PauseAwareController audioCues;
    public HeartRateManager heartRateManager;
    public NotificationHelper notificationHelper;
    /**
     * The workout's Google Fit session, while sharing is on: it reads the body data at the start
     * and inserts the session at the end.
     */
    public FitnessSessionManager fitManager;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean inForeground;
    /**
     * The current heart rate in bpm: 0 while none is known, HRM_ERROR_VALUE after a lost monitor.
     */
    public int hrmRetryCount;
    /**
     * A connection error was broadcast and no screen has shown it yet.
     */
    public boolean hrmErrorReported;

    private final IBinder binder = new LocalBinder();

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks only while running; the COMPLETED tick ends the chain.
            if (session == null || session.progress.state != 2) {
                return;
            }
            session.tick();
            if (session.progress.state == 2) {
                startTimer();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        vibrationHelper = new VibrationHelper(this);
        audioCues = new PauseAwareController(this);
        heartRateManager = new HeartRateManager();
        sessionConfig.setMetMap(MET_VALUES);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("ACTION_STOP_SERVICE".equals(action)) {
            stopTimer();
            audioCues.stop();
            heartRateManager.disconnect();
            stopForeground(true);
            inForeground = false;
            stopSelf();
        } else if ("ACTION_DISMISS_NOTIFICATION_AND_RESET_SESSION".equals(action)) {
            if (session != null && session.progress.started && !session.progress.finished) {
                resetSession();
            }
            stopForeground(true);
            notificationHelper.manager.cancel(NotificationHelper.NOTIFICATION_ID);
            inForeground = false;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopTimer();
        audioCues.stop();
        heartRateManager.disconnect();
        if (beepController != null) {
            beepController.handler.removeCallbacksAndMessages(null);
            for (SoundPlayer player : beepController.beeps) {
                player.release();
            }
        }
        if (voiceAssistant != null) {
            voiceAssistant.tts.shutdown();
        }
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Whether a heart-rate monitor has been paired (its address is stored).
     */
    public static boolean hasHeartRateMonitor() {
        return Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null) != null;
    }

    /**
     * Starts the session built by HomeFragment: STARTED goes to the listeners (the voice assistant
     * among them), then the one-second tick runs.
     */
    public void startSession() {
        if (session == null) {
            return;
        }
        if (voiceAssistant != null) {
            session.addListener(voiceAssistant);
        }
        session.start();
        if (session.progress.state == 2) {
            startTimer();
        }
    }

    public void startTimer() {
        mainHandler.removeCallbacks(tickRunnable);
        mainHandler.postDelayed(tickRunnable, 1000);
    }

    public void stopTimer() {
        mainHandler.removeCallbacks(tickRunnable);
    }

    /**
     * A reset after at least one finished exercise counts as a partly completed workout.
     */
    public void resetSession() {
        stopTimer();
        if (session == null) {
            return;
        }
        if (session.isFinishedAtLeastOneExercise()) {
            DataStore.getInstance().editor
                    .putLong("KEY_LAST_PARTIALLY_COMPLETED_WORKOUT_TIMESTAMP", System.currentTimeMillis()).commit();
        }
        session.reset();
    }

    public void skipToNextInterval() {
        if (session != null) {
            session.jumpForward();
        }
    }

    public void skipToPreviousInterval() {
        if (session != null) {
            session.jumpBack();
        }
    }

    /**
     * Shows the session's state in the foreground notification, while the service is in the
     * foreground.
     */
    public void updateNotification() {
        if (inForeground && session != null) {
            notificationHelper.manager.notify(NotificationHelper.NOTIFICATION_ID, notificationHelper.build(session));
        }
    }

    /**
     * Runs when the notification is taken away from a paused or idle session: the tick stops, and
     * an idle session also lets go of the music and the heart-rate monitor.
     */
    public void cleanup() {
        stopTimer();
        inForeground = false;
        if (session == null || session.progress.state == 1) {
            audioCues.stop();
            heartRateManager.disconnect();
            hrmRetryCount = 0;
        }
    }

    /**
     * Connects the paired heart-rate monitor. With Bluetooth off the screen is asked to turn it on
     * (HRM_BLUETOOTH_DISABLED_ACTION); its answer comes back here or to
     * onHeartRateConnectionFailed.
     */
    public void connectHeartRate() {
        if (!hasHeartRateMonitor()) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null || !bluetoothManager.getAdapter().isEnabled()) {
            sendHrmBroadcast("HRM_BLUETOOTH_DISABLED_ACTION");
            return;
        }
        heartRateManager.connect(Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null));
    }

    /**
     * Counts a failed connection. With report set, the error is broadcast to the screen and kept
     * in hrmErrorReported until a screen shows it.
     */
    public void onHeartRateConnectionFailed(boolean report) {
        hrmRetryCount = 0;
        DataStore dataStore = DataStore.getInstance();
        dataStore.editor.putInt("KEY_FAILED_HRM_CONNECTION_ATTEMPTS",
                dataStore.prefs.getInt("KEY_FAILED_HRM_CONNECTION_ATTEMPTS", 0) + 1).commit();
        if (report) {
            hrmErrorReported = true;
            sendHrmBroadcast("HRM_CONNECTION_ERROR_ACTION");
        }
    }

    /**
     * Loads the selected songs in their user order off the main thread, then hands them to
     * PlaylistTask, which sets the music's track order by the shuffle setting.
     */
    public void loadSongs() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Song> songs = new ArrayList<>();
                Cursor cursor = getContentResolver().query(SongsContentProvider.CONTENT_URI, Song.COLUMNS, null, null, "user_order");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            Song song = new Song();
                            song.readFromCursor(cursor);
                            songs.add(song);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                mainHandler.post(new PlaylistTask(SessionService.this, 0, songs));
            }
        });
    }

    public void sendHrmBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Foreground as media playback: the manifest's connected-device type would also need a granted
     * Bluetooth permission, which a workout without a monitor does not have.
     */
    public void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.NOTIFICATION_ID, notificationHelper.build(session),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NotificationHelper.NOTIFICATION_ID, notificationHelper.build(session));
        }
        inForeground = true;
    }

    /**
     * STARTED.
     */
    @Override
    public void onStarted(TimerNotifier timer, WorkoutProgress progress) {
        connectHeartRate();
        fitManager = null;
        if (Settings2.getInstance().shouldShareGoogleFit()) {
            fitManager = new FitnessSessionManager(this);
            fitManager.readHistory();
        }
        sessionConfig.start(activityLevelOf(progress.current));
        HeartRateSample sample = sessionConfig.getWorkout();
        sample.cycles = timer.workout.cycles;
        sample.setsPerCycle = timer.workout.sets;
        audioCues.start();
        showNotification();
        onStep(timer, progress);
    }

    /**
     * UPDATED: a tick or a jump.
     */
    @Override
    public void onUpdated(TimerNotifier timer, WorkoutProgress progress, HeartRateSample hr) {
        onStep(timer, progress);
    }

    /**
     * RESUMED.
     */
    @Override
    public void onResumed(TimerNotifier timer) {
        sessionConfig.resume(activityLevelOf(timer.progress.current));
        audioCues.resume();
        showNotification();
    }

    /**
     * PAUSED.
     */
    @Override
    public void onPaused() {
        sessionConfig.pause();
        audioCues.pause();
        updateNotification();
    }

    /**
     * RESET.
     */
    @Override
    public void onReset(TimerNotifier timer) {
        stopTimer();
        audioCues.stop();
        heartRateManager.disconnect();
        hrmRetryCount = 0;
        stopForeground(true);
        inForeground = false;
    }

    /**
     * COMPLETED: the completion phase has run its time.
     */
    @Override
    public void onCompleted(HeartRateSample hr) {
        stopTimer();
        AppState.getInstance().fitEnabled = false;
        audioCues.stop();
        heartRateManager.disconnect();
        hrmRetryCount = 0;
        updateNotification();
    }

    @Override
    public void onStop(TimerNotifier timer) {
        // No event is sent for this callback.
    }

    @Override
    public void onFinish(TimerNotifier timer) {
        // No event is sent for this callback.
    }

    /**
     * Beeps and vibration for the current interval, the start of a new statistics segment, and the
     * start of the completion phase. Beeps stop after the completion phase's first one.
     */
    public void onStep(TimerNotifier timer, WorkoutProgress progress) {
        Interval current = progress.current;
        if (current == null) {
            return;
        }
        if (!progress.finished || current.repeats == 0) {
            if (beepController != null) {
                beepController.onStateChanged(current);
            }
            vibrationHelper.vibrateOnStep(timer);
        }
        if (current.repeats == 0) {
            if (progress.finished) {
                onWorkoutFinished(timer);
            } else {
                sessionConfig.newIntervalStarted(activityLevelOf(current));
            }
        }
        updateNotification();
    }

    /**
     * The last interval is over: the end-of-workout sequence runs (AppState.fitEnabled), the
     * workout is counted, and the statistics are closed and, when sharing is on, inserted into
     * Google Fit, which fills the segments' calories before the share popup shows them.
     */
    public void onWorkoutFinished(TimerNotifier timer) {
        AppState.getInstance().fitEnabled = true;
        DataStore dataStore = DataStore.getInstance();
        dataStore.editor.putInt("KEY_WORKOUT_COUNT", dataStore.prefs.getInt("KEY_WORKOUT_COUNT", 0) + 1)
                .putLong("KEY_LAST_COMPLETED_WORKOUT_TIMESTAMP", System.currentTimeMillis()).commit();
        sessionConfig.complete();
        HeartRateSample sample = sessionConfig.getWorkout();
        // A workout with no segments is not recorded; a failed insert is only logged.
        if (fitManager != null && Settings2.getInstance().shouldShareGoogleFit() && !sample.segments.isEmpty()) {
            try {
                fitManager.listener = new ServiceCallbacks(this);
                fitManager.insertSession(timer.workout.name, sample);
            } catch (Exception e) {
                Log.w(TAG, "Google Fit session not inserted", e);
            }
        }
    }

    /**
     * The MET of each activity level (Compendium of Physical Activities): the multiple of the
     * resting energy use that FitnessSessionManager's calorie formula gives a segment of it.
     */
    public static final HashMap<SessionSegment.ActivityLevel, Float> MET_VALUES = new HashMap<>();

    static {
        // resting
        MET_VALUES.put(SessionSegment.ActivityLevel.STILL, 1.0f);
        // walking very slowly
        MET_VALUES.put(SessionSegment.ActivityLevel.RECOVERY, 2.3f);
        // walking slowly
        MET_VALUES.put(SessionSegment.ActivityLevel.WORKOUT_MILD, 2.9f);
        // walking, 3 mph
        MET_VALUES.put(SessionSegment.ActivityLevel.WALKING, 3.3f);
        // calisthenics, light or moderate effort
        MET_VALUES.put(SessionSegment.ActivityLevel.WARMUP, 3.5f);
        // calisthenics or circuit training, vigorous effort
        MET_VALUES.put(SessionSegment.ActivityLevel.WORKOUT_INTENSE, 8.0f);
    }

    /**
     * Countdown and anything else still, warm-up, exercise intense, rest mild, recovery, cool-down
     * walking.
     */
    public static SessionSegment.ActivityLevel activityLevelOf(Interval interval) {
        switch (interval == null ? 0 : interval.type) {
            case 2:
                return SessionSegment.ActivityLevel.WARMUP;
            case 3:
                return SessionSegment.ActivityLevel.WORKOUT_INTENSE;
            case 4:
                return SessionSegment.ActivityLevel.WORKOUT_MILD;
            case 5:
                return SessionSegment.ActivityLevel.RECOVERY;
            case 6:
                return SessionSegment.ActivityLevel.WALKING;
            default:
                return SessionSegment.ActivityLevel.STILL;
        }
    }

    /**
     * The connection to the paired monitor (bluetooth.HeartRateSensor) and its readings.
     */
    public final class HeartRateManager implements HeartRateSensor.HeartRateListener {

        public HeartRateSensor sensor;
        public boolean connected;

        public void connect(String address) {
            disconnect();
            sensor = new HeartRateSensor(SessionService.this, address);
            sensor.listener = this;
            sensor.connect();
        }

        public void disconnect() {
            if (sensor != null) {
                sensor.listener = null;
                sensor.disconnect();
                sensor = null;
            }
            connected = false;
        }

        /**
         * A fresh connection to the paired monitor.
         */
        public void reconnect() {
            disconnect();
            connectHeartRate();
        }

        @Override
        public void onConnectedToHeartRateMonitor() {
            connected = true;
            DataStore.getInstance().editor.putInt("KEY_FAILED_HRM_CONNECTION_ATTEMPTS", 0).commit();
        }

        @Override
        public void onHeartRateDataUpdated(int bpm) {
            hrmRetryCount = bpm;
            if (voiceAssistant != null) {
                voiceAssistant.heartRate = bpm;
            }
            if (session != null && session.progress.state == 2 && !session.progress.finished) {
                sessionConfig.logHeartRate(bpm);
            }
        }

        /**
         * A monitor that was connected and is lost shows the error value and is connected again
         * once; one that could not be reached counts as a failed connection.
         */
        @Override
        public void onCouldNotConnectToHeartRateMonitor() {
            if (connected) {
                connected = false;
                hrmRetryCount = HRM_ERROR_VALUE;
                sendHrmBroadcast("HRM_DISCONNECTED_ACTION");
                reconnect();
            } else {
                disconnect();
                onHeartRateConnectionFailed(true);
            }
        }
    }
}
