/*
 * Vibrates the device for 500 ms at the start of each session interval when the interval vibration
 * setting is on, and keeps a flag that stays true for that same span, cleared by a Handler on the
 * main looper.
 */
package com.briterix.tsp.sound;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import com.briterix.tsp.model.SessionController;
import com.briterix.tsp.util.AppSettings;

public class VibrationController {

    private static final long VIBRATION_INTERVAL = 500L;

    private AppSettings appSettings;

    private Handler handler;

    private volatile boolean isVibrating;

    private Vibrator vibrator;

    public VibrationController(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.appSettings = AppSettings.getInstance(context);
        this.handler = new Handler(context.getMainLooper());
    }

    private void vibrate() {
        this.vibrator.vibrate(VIBRATION_INTERVAL);
        isVibrating = true;
        // Clears the flag after the vibration length; the delays match, so isVibrating reports
        // true for about as long as the vibrator runs.
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isVibrating = false;
            }
        }, VIBRATION_INTERVAL);
    }

    public boolean isVibrating() {
        return this.isVibrating;
    }

    public boolean vibrateIfNeeded(SessionController sessionController) {
        // Fires only when the current interval's elapsed time is exactly 0; the return value also
        // stays true for calls that land within 500 ms of an earlier vibration.
        if (sessionController.getCurrentInterval().getElapsedTime() == 0 && appSettings.isIntervalVibrationEnabled()) {
            vibrate();
        }
        return this.isVibrating;
    }

}
