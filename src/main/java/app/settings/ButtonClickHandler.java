/*
 * Routes a view click by action code. Action 0 starts the home screen's settings transition; any
 * other value opens a feedback message about adding custom quotes.
 */
package app.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.Defaults;
import app.core.Utils;
import tasks.FragmentTask;

public final class ButtonClickHandler implements View.OnClickListener {

    public final int action;
    public final Fragment fragment;

    public ButtonClickHandler(int action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // Both buttons are disabled first so a second tap cannot start another transition;
                // EnableButtonsRunnable's non-zero action turns them back on.
                HomeFragment homeFragment = (HomeFragment) fragment;
                homeFragment.settingsButton.setEnabled(false);
                homeFragment.playButton.setEnabled(false);
                // Pulses the settings button, then runs the follow-up task
                homeFragment.controlsHandler.animateOnSettingsOpened(new FragmentTask(1, homeFragment));
                break;
            }
            // Any action other than 0 lands here, and fragment must then be a
            // QuotesDisplayFragment or the cast fails.
            default:
                Utils.sendFeedback(((QuotesDisplayFragment) fragment).getContext(), "I am interested in adding my own quotes",
                        Defaults.Feedback.RECIPIENT);
                break;
        }
    }

}
