/*
 * Reacts to a key press in one of two modes. In mode 0 the target is a NumericPadFragment, and the
 * pressed key's text enters its digit views like a calculator display. The first press on a fresh
 * pad zeros every digit, then each press shifts all digits one place up and writes the new digit
 * at index 0. Any other mode only shows a short toast in a GoogleFitSettingsFragment's context.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briterix.tsp.R;
import com.briterix.widget.TrackingTextView;

import androidx.fragment.app.Fragment;

import settings.ui.GoogleFitSettingsFragment;

public final class DigitClickListener implements View.OnClickListener {

    public final int mode;
    public final Fragment target;

    public DigitClickListener(int mode, Fragment target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                NumericPadFragment numericPad =(NumericPadFragment) target;

                // The button's text must parse as an integer, otherwise parseInt throws
                // NumberFormatException.
                Integer clickedValue = Integer.parseInt(((TextView)v).getText().toString());

                int maxSize = numericPad.digitViews.size();

                boolean freshInput = numericPad.freshInput;
                if (freshInput) {
                    numericPad.freshInput = false;
                    // Reset views to zero on first input
                    for (TrackingTextView view : numericPad.digitViews) {
                        view.setText("0");
                    }
                }

                // Shift every digit one position up, dropping the highest one
                int removeIndex = maxSize - 1;
                // Example with indexes 2, 1, 0 holding 1, 2, 3 (reading 123) and a press of 5:
                // they become 2, 3, 5, reading 235, and the old index-2 digit is lost. With a
                // single digit view the shift is skipped.
                if (removeIndex > 0) {
                    for (int i = removeIndex; i > 0; i--) {
                        TrackingTextView potentialView = numericPad.digitViews.get(i - 1);
                        String digit = potentialView.getText().toString();
                        numericPad.digitViews.get(i).setText(digit);
                    }
                }

                numericPad.digitViews.get(0).setText(String.valueOf(clickedValue));

                break;
            }
            default: {
                GoogleFitSettingsFragment googleFit = (GoogleFitSettingsFragment) target;
                Toast.makeText(googleFit.requireContext(),
                        R.string.update_in_google_fit_toast,
                        Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }
}
