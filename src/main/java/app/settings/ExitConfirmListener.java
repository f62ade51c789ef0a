package app.settings;

import android.content.DialogInterface;

/**
 * The exit dialog's positive button: the host leaves the app, and the dialog's dismiss listener,
 * which runs after this click, then resets the session.
 */
public final class ExitConfirmListener implements DialogInterface.OnClickListener {

    public final HomeFragment fragment;

    public ExitConfirmListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.hostNavigator.notifyExit();
        fragment.exitConfirmed = true;
    }
}
