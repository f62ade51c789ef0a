package callbacks;

import app.beep.VibrationHelper;

/**
 * Posted by VibrationHelper when a step's vibration has run its time (kind 2): it stops the
 * vibrator.
 */
public final class VibrationStopTask implements Runnable {

    public final int kind;
    public final VibrationHelper helper;

    public VibrationStopTask(int kind, VibrationHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.vibrator.cancel();
    }
}
