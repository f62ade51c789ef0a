package runnables;

import com.briterix.tsp.activity.MainActivity;

/**
 * The consent timeout of the launch screen (index 1): when no consent answer has arrived by the
 * time it runs, it counts as the answer and the home screen opens.
 */
public final class IndexedRunnable implements Runnable {

    public final MainActivity activity;
    /**
     * The one-element flag shared with the consent listener.
     */
    public final boolean[] responded;
    public final int index;

    public IndexedRunnable(MainActivity activity, boolean[] responded, int index) {
        this.activity = activity;
        this.responded = responded;
        this.index = index;
    }

    @Override
    public void run() {
        if (!responded[0] && !activity.isFinishing()) {
            responded[0] = true;
            activity.openHomeActivity();
        }
    }
}
