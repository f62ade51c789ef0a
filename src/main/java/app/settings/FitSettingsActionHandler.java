/*
 * Runs a settings action on the SettingsFragment held as target. Kind 0 opens the app store
 * through Utils.openAppStore with the fragment's activity, and 1 or any other value starts
 * GoogleFitSettingsActivity.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;

import com.briterix.tsp.activity.GoogleFitSettingsActivity;

import app.core.Utils;

import workout.ListItem;

/**
 * kind picks the settings action.
 */
public final class FitSettingsActionHandler implements ListItem.CheckChangeListener {
    public final int kind;
    public final Object target;

    public FitSettingsActionHandler(int kind, Object arg) {
        this.kind = kind;
        target = arg;
    }

    @Override
    public final void onCheckedChanged(ListItem listItem, Boolean aBoolean) {
        switch (kind) {
            case 1:
            default: {
                // target is cast to SettingsFragment in both branches, so any other type throws
                // ClassCastException. requireContext and requireActivity throw if the fragment is
                // not attached.
                SettingsFragment settingsFragment = (SettingsFragment) target;
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                Context context = settingsFragment.requireContext();
                context.startActivity(new Intent(context, GoogleFitSettingsActivity.class));
                return;
            }
            case 0: {
                SettingsFragment settingsFragment2 = (SettingsFragment) target;
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                Utils.openAppStore(settingsFragment2.requireActivity());
                return;
            }
        }
    }
}
