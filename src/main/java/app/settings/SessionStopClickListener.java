/*
 * Moves a running workout session back one interval through the home fragment's bound session
 * service. Nothing happens when the fit flag is on, the session has finished, a workout is
 * starting, or no service is bound.
 */
package app.settings;

import android.view.View;

import app.core.AppState;
import com.briterix.tsp.app.SessionService;

public final class SessionStopClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public SessionStopClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = HomeFragment.DEFAULT_INDEX;
        HomeFragment homeFragment = this.fragment;
        homeFragment.getClass();
        if (!AppState.getInstance().fitEnabled && !homeFragment.workoutSession.progress.finished && !homeFragment.workoutStarting) {
            SessionService sessionService = homeFragment.sessionService;
            if (sessionService != null) {
                sessionService.skipToPreviousInterval();
            }
        }
    }
}
