package handlers;

import android.view.View;

import settings.ui.BirthYearDialogFragment;
import settings.ui.GoogleFitSettingsFragment;

/**
 * The year-of-birth field and its end icon: both open the year picker. It is shown on the child
 * fragment manager, so the picked year reaches the settings fragment as the dialog's parent.
 */
public final class YearIconClickListener implements View.OnClickListener {

    public final GoogleFitSettingsFragment fragment;

    public YearIconClickListener(GoogleFitSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        new BirthYearDialogFragment().show(fragment.getChildFragmentManager(), "BIRTH_YEAR_DIALOG");
    }
}
