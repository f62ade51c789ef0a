package app.settings;

import android.content.DialogInterface;

/**
 * Runs when the exit dialog closes: after a confirmed exit the session is reset; otherwise a
 * workout that the dialog itself paused is resumed, and one the user had paused stays paused.
 */
public final class ExitDismissListener implements DialogInterface.OnDismissListener {

    public final HomeFragment fragment;
    public final boolean resume;

    public ExitDismissListener(HomeFragment fragment, boolean resume) {
        this.fragment = fragment;
        this.resume = resume;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.exitConfirmed) {
            fragment.exitConfirmed = false;
            fragment.resetSession();
        } else if (resume) {
            fragment.startWorkout();
        }
    }
}
