/*
 * Starts the workout session on the home fragment's bound SessionService, first setting AppState's
 * vibrateOn to false. It does nothing once the fragment is detached or has no activity, and skips
 * the start when no service is bound.
 */
package app.settings;

import app.core.AppState;
import com.briterix.tsp.app.SessionService;

public final class SessionResumeRunnable implements Runnable {

    public final HomeFragment fragment;

    public SessionResumeRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        /* Only start the session while the fragment still has its activity */
        if (fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        AppState.getInstance().vibrateOn = false;
        SessionService sessionService = fragment.sessionService;
        if (sessionService != null) {
            sessionService.startSession();
        }
    }

}
