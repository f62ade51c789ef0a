package settings.ui;

import android.widget.CompoundButton;

public final class SwitchCheckedListener implements
        CompoundButton.OnCheckedChangeListener {

    public final GoogleFitSettingsFragment fragment;

    public SwitchCheckedListener(GoogleFitSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final int STATE_DEFAULT = GoogleFitSettingsFragment.STATE_DEFAULT;
        // Nothing happens unless fragment.getActivity() implements OnFitToggleListener, not even the
        // subtitle or field update.
        if (fragment.getActivity() instanceof GoogleFitSettingsFragment.OnFitToggleListener) {
            ((GoogleFitSettingsFragment.OnFitToggleListener) fragment.getActivity())
                    .onFitToggled(isChecked);
            // Runs after the listener is notified, so the UI reflects the new switch state.
            fragment.updateFitState(isChecked);
            if (!isChecked) {
                // reset the birth year when sharing is turned off
                fragment.onYearSelected(-1);
            }
        }
    }

}
