/*
 * Gives a half-second vibration at the first tick of each interval when the "interval_vibration"
 * preference is on. The system vibrator, the shared settings and a main-looper handler are fetched
 * once in the constructor; after vibrating, a VibrationStopTask is posted 500 ms later on that
 * handler.
 */
package app.beep;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import app.core.Settings2;
import callbacks.VibrationStopTask;
import workout.TimerNotifier;

public final class VibrationHelper {
    public final Vibrator vibrator;
    public final Settings2 settings;
    public final Handler handler;

    public VibrationHelper(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.settings = Settings2.getInstance();
        this.handler = new Handler(context.getMainLooper());
    }

    public final void vibrateOnStep(TimerNotifier t) {
        // Fires only when repeats is 0, that is the first tick of the current interval, and the
        // preference defaults to off.
        if (t.progress.current.repeats != 0 || !this.settings.prefs.getBoolean("interval_vibration", false)) {
            return;
        }

        this.vibrator.vibrate(500L);
        this.handler.postDelayed(new VibrationStopTask(2, this), 500L);
    }
}
