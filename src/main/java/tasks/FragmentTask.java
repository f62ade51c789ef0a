package tasks;

import android.content.Intent;

import com.briterix.tsp.activity.SettingsActivity;

import app.settings.EnableButtonsRunnable;
import app.settings.HomeFragment;
import app.settings.SessionRunnable;
import workout.TimerNotifier;

/**
 * Runs when the settings button's pulse has ended (mode 1, the settings opener of the home
 * screen): the buttons come back, a session that is not idle is reset one second later, and the
 * settings screen opens with the loaded preset under request code 15.
 */
public final class FragmentTask implements Runnable {

    public final int mode;
    public final HomeFragment fragment;

    public FragmentTask(int mode, HomeFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new EnableButtonsRunnable(fragment, 1).run();
        TimerNotifier session = fragment.workoutSession;
        // State 1 is the idle state; onActivityResult cancels this reset if the user comes back
        // sooner.
        if (session != null && session.progress.state != 1) {
            fragment.delayHandler.postDelayed(new SessionRunnable(fragment, 1), HomeFragment.DELAY_ONE_SECOND);
        }
        Intent intent = new Intent(fragment.getActivity(), SettingsActivity.class);
        intent.putExtra("preset", fragment.currentPreset);
        // Started from the activity, which hands the result on to the fragment.
        fragment.getActivity().startActivityForResult(intent, 15);
    }
}
