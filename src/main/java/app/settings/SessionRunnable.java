/*
 * Runs one of two session steps for the home fragment: action 0 binds the session service, and any
 * other value sends ACTION_DISMISS_NOTIFICATION_AND_RESET_SESSION to SessionService through
 * startService.
 */
package app.settings;

import android.content.Intent;

import com.briterix.tsp.app.SessionService;

public final class SessionRunnable implements Runnable {

    public final int action;
    public final HomeFragment fragment;

    public SessionRunnable(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                fragment.bindSessionService();
                break;
            default: {
                // getActivity is used here without a null check, so the fragment must be attached
                // when this branch runs.
                Intent intent = new Intent(fragment.getActivity(), SessionService.class);
                intent.setAction("ACTION_DISMISS_NOTIFICATION_AND_RESET_SESSION");
                fragment.getActivity().startService(intent);
                break;
            }
        }
    }

}
