/*
 * Shows the Google Fit sharing row with its switch and, while sharing is on, the birth year,
 * height and weight fields. The switch starts from Settings2; SwitchCheckedListener reports each
 * toggle to the activity and calls updateFitState, which hides and clears the fields when sharing
 * is off. bindUserData may arrive before or after the view exists, so it keeps the state in
 * userData and onViewCreated replays it. The birth year comes from a dialog whose result returns
 * through onYearSelected and is stored under the user_year_of_birth preference.
 */
package settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.briterix.tsp.R;
import app.core.Settings2;
import handlers.YearIconClickListener;
import model.SessionBuilderState;
import app.settings.DigitClickListener;
import app.settings.SettingsRowClickListener;

public class GoogleFitSettingsFragment extends Fragment
        implements BirthYearDialogFragment.OnYearSelectedListener {

    public static final int STATE_DEFAULT = 0;

    public SwitchMaterial googleFitSwitch;
    public TextView subtitleView;
    public TextInputLayout yearOfBirthLayout;
    public TextInputLayout weightLayout;
    public TextInputLayout heightLayout;

    public TextInputEditText yearOfBirthInput;
    public TextInputEditText weightInput;
    public TextInputEditText heightInput;
    /**
     * The last state given to bindUserData; it stays null until one arrives, and then
     * onViewCreated binds nothing.
     */
    public SessionBuilderState userData;
    public View userDataHint;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.fragment_google_fit_settings,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        googleFitSwitch = view.findViewById(
                R.id.row_settings_switch);
        subtitleView = view.findViewById(R.id.row_settings_subtitle);

        googleFitSwitch.setVisibility(View.VISIBLE);
        // setChecked runs before the listener is attached, so restoring the stored value does not
        // fire SwitchCheckedListener.
        googleFitSwitch.setChecked(Settings2.getInstance().shouldShareGoogleFit());

        googleFitSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));

        TextView title = (TextView) view.findViewById(R.id.row_settings_title);
        title.setText(getString(R.string.settings_share_google_fit));

        ImageView icon = (ImageView) view.findViewById(R.id.row_settings_icon);
        icon.setImageResource(R.drawable.icon_google_fit);

        View settingContainer = view.findViewById(R.id.setting_container);
        settingContainer.setOnClickListener(
                new SettingsRowClickListener(1, this));
        // clear the row background
        settingContainer.setBackground(null);

        userDataHint = view.findViewById(R.id.user_data_hint_text);

        yearOfBirthInput = view.findViewById(R.id.user_year_of_birth);
        heightInput = view.findViewById(R.id.user_height);
        weightInput = view.findViewById(R.id.user_weight);

        yearOfBirthLayout = view.findViewById(R.id.user_year_of_birth_input_layout);
        heightLayout = view.findViewById(R.id.user_height_input_layout);
        weightLayout = view.findViewById(R.id.user_weight_input_layout);

        // height and weight share one click handler
        final DigitClickListener digitClickListener = new DigitClickListener(
                1, this);
        heightInput.setOnClickListener(digitClickListener);
        weightInput.setOnClickListener(digitClickListener);

        // present user's birth year
        int yearOfBirth = Settings2.getInstance().getYearOfBirth();
        // A stored value of zero or less, including the -1 written when sharing is turned off,
        // shows an empty field.
        yearOfBirthInput.setText(yearOfBirth > 0 ? String.valueOf(yearOfBirth) : null);
        yearOfBirthInput.setOnClickListener(
                new YearIconClickListener(this));

        yearOfBirthLayout.setEndIconOnClickListener(new YearIconClickListener(this));

        // Runs only after every view is found, because updateFitState touches the layouts and
        // inputs; the switch already holds the stored setting, so the subtitle matches it.
        updateFitState(Settings2.getInstance().shouldShareGoogleFit());
        // Replays any state that arrived before the view existed; it does nothing if none has.
        bindUserData(userData);
    }

    @Override
    public void onYearSelected(int year) {
        // commit() writes synchronously, and -1 is stored as well, which the readers here treat as
        // no year.
        Settings2.getInstance().prefs.edit().putInt("user_year_of_birth", year).commit();
        yearOfBirthInput.setText(year > 0 ? String.valueOf(year) : null);
    }

    public void updateFitState(boolean isShared) {
        // The subtitle follows the switch's current checked state rather than isShared; the two
        // agree when called from the listener or right after setChecked.
        subtitleView.setText(getString(googleFitSwitch.isChecked() ? R.string.On : R.string.Off));
        // Turning sharing on shows nothing here; the fields become visible only through
        // bindUserData.
        if (!isShared) {
            yearOfBirthLayout.setVisibility(View.GONE);
            weightLayout.setVisibility(View.GONE);
            heightLayout.setVisibility(View.GONE);
            userDataHint.setVisibility(View.GONE);
            // Only height and weight are cleared here; the year is cleared when the switch
            // listener calls onYearSelected(-1).
            weightInput.setText(null);
            heightInput.setText(null);
        }
    }

    public void bindUserData(SessionBuilderState state) {
        // A null state is ignored and the previously kept userData stays in place.
        if (state == null) return;
        // Stored before the view check so onViewCreated can apply it once the views exist.
        userData = state;
        // Returns early when isAdded() is false or the inputs are not yet bound.
        if (!isAdded() || heightInput == null || weightInput == null) {
            return;
        }
        // Binding any state makes the fields visible, whatever position the switch is in.
        yearOfBirthLayout.setVisibility(View.VISIBLE);
        weightLayout.setVisibility(View.VISIBLE);
        heightLayout.setVisibility(View.VISIBLE);
        userDataHint.setVisibility(View.VISIBLE);
        // Values of zero or less leave the field empty; a height of 180 is passed as the float
        // 180.0 into the google_fit_user_height_ph string.
        if (state.height > 0) {
            heightInput.setText(
                    getResources().getString(R.string.google_fit_user_height_ph, (float) state.height));
        } else {
            heightInput.setText(null);
        }
        if (state.weight > 0) {
            weightInput.setText(
                    getResources().getString(R.string.google_fit_user_weight_ph, (float) state.weight));
        } else {
            weightInput.setText(null);
        }
    }

    /**
     * The hosting activity has to implement this for switch toggles to take any effect.
     */
    public interface OnFitToggleListener {
        void onFitToggled(boolean checked);
    }

}
