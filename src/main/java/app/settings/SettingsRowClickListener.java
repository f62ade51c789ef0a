/*
 * Click listener that acts on the fragment it holds according to kind: 0 shifts a
 * NumericPadFragment's digits, and any other value clicks a GoogleFitSettingsFragment's switch.
 * The fragment must be the type its kind expects, or the cast throws.
 */
package app.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

import settings.ui.GoogleFitSettingsFragment;

public final class SettingsRowClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment fragment;

    public SettingsRowClickListener(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NumericPadFragment valueSelectionFragment = (NumericPadFragment) this.fragment;
                // Shift every digit one place to the left and clear the last one.
                for (int i = 0; i < valueSelectionFragment.digitViews.size() - 1; i++) {
                    String text = valueSelectionFragment.digitViews.get(i + 1).getText().toString();
                    valueSelectionFragment.digitViews.get(i).setText(text);
                }
                // For example, digits 1, 2, 3 become 2, 3, 0. With a single digit view the loop
                // does not run and that digit simply becomes 0.
                valueSelectionFragment.digitViews.get(valueSelectionFragment.digitViews.size() - 1).setText("0");
                return;
            default:
                GoogleFitSettingsFragment googleFitSettingsFragment = (GoogleFitSettingsFragment) this.fragment;
                // performClick runs the switch's own click handling as if it had been tapped.
                googleFitSettingsFragment.googleFitSwitch.performClick();
                return;
        }
    }
}
