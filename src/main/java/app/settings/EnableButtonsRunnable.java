/*
 * Runs a home fragment step chosen by action: 0 switches to the workout layout with false, and any
 * other value re-enables the settings and play buttons that ButtonClickHandler's action 0
 * disables.
 */
package app.settings;

public final class EnableButtonsRunnable implements Runnable {

    public final int action;
    public final HomeFragment fragment;

    public EnableButtonsRunnable(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                fragment.switchToWorkoutLayout(false);
                break;
            default:
                fragment.settingsButton.setEnabled(true);
                fragment.playButton.setEnabled(true);
                break;
        }
    }

}
