/*
 * Runs one of two fragment actions on a click, chosen by the int given at construction. With 0 it
 * treats the target as a HomeFragment and skips a running session to its next interval. Any other
 * value treats the target as a SettingsFragment and opens the upgrade flow. The target is cast
 * inside each case, so the id must match the fragment type passed in.
 */
package app.settings;

import android.view.View;

import app.core.AppState;
import com.briterix.tsp.app.SessionService;

public final class ActionClickListener2 implements View.OnClickListener {

    private final int actionId;
    public final BaseProStatusFragment target;

    public ActionClickListener2(BaseProStatusFragment target, int i) {
        this.actionId = i;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (actionId) {

            case 0:
                HomeFragment homeFragment = (HomeFragment) this.target;
                int i = HomeFragment.DEFAULT_INDEX;
                homeFragment.getClass();
                // The skip happens only when the fit flag is off, the session's progress is not
                // finished and no workout is starting. Otherwise, or when no session service is
                // bound, the click does nothing.
                if (!AppState.getInstance().fitEnabled && !homeFragment.workoutSession.progress.finished && !homeFragment.workoutStarting) {
                    SessionService sessionService = homeFragment.sessionService;
                    if (sessionService != null) {
                        sessionService.skipToNextInterval();
                        return;
                    }
                    return;
                }
                return;
            default:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                settingsFragment.analytics.getClass();
                settingsFragment.launchUpgrade();
                return;
        }
    }
}
