/*
 * Handles the Save button of the birth year dialog: it reads the picker's value at click time, so
 * the year is whatever the picker shows then, and hands it onward. The which argument is ignored
 * because only the positive button uses this listener.
 */
package settings.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

public final class YearPickerClickListener implements DialogInterface.OnClickListener {

    public final BirthYearDialogFragment dialogFragment;
    public final NumberPicker picker;

    public YearPickerClickListener(BirthYearDialogFragment birthYearDialogFragment, NumberPicker picker) {
        this.dialogFragment = birthYearDialogFragment;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The year goes to the parent fragment only when it implements OnYearSelectedListener;
        // otherwise the choice is dropped.
        Fragment parentFragment = dialogFragment.getParentFragment();
        if (parentFragment instanceof BirthYearDialogFragment.OnYearSelectedListener) {
            ((BirthYearDialogFragment.OnYearSelectedListener) parentFragment)
                    .onYearSelected(picker.getValue());
        }
    }

}
