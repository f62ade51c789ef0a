/*
 * Builds a dialog with a year picker that runs from 1900 to the current year, preset to the stored
 * birth year or to 1988 when none is stored. Save hands the picker to YearPickerClickListener,
 * which forwards the chosen year to the parent fragment if that parent implements
 * OnYearSelectedListener; Cancel only dismisses. DialogShowListener colors the Save button once
 * the dialog appears.
 */
package settings.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briterix.tsp.R;
import app.core.Settings2;
import ui.fonts.AppTypefaces;
import java.util.Calendar;

public class BirthYearDialogFragment extends DialogFragment {

    public static final int STATE_DEFAULT = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        Calendar calendar = Calendar.getInstance();
        View dialogView = inflater.inflate(R.layout.user_birth_year_dialog, null);
        NumberPicker picker = dialogView.findViewById(R.id.year_picker);

        TextView title = dialogView.findViewById(R.id.title);
        AppTypefaces fonts = AppTypefaces.getInstance(requireContext());
        title.setTypeface(fonts.robotoThin);

        picker.setMinValue(1900);
        // The upper bound is read when the dialog is created, so the current year is the latest
        // choice.
        picker.setMaxValue(calendar.get(Calendar.YEAR));
        int yearOfBirth = Settings2.getInstance().getYearOfBirth();
        // Zero or less means no year is stored; the settings fragment writes -1 to clear it.
        if (yearOfBirth > 0) {
            picker.setValue(yearOfBirth);
        } else {
            picker.setValue(1988);
        }
        builder.setView(dialogView);
        DialogInterface.OnClickListener clickListener = new YearPickerClickListener(this, picker);
        builder.setPositiveButton(R.string.Save, clickListener);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog d = builder.create();
        // AlertDialog buttons exist only after the dialog is shown, so the coloring has to wait
        // for an OnShowListener.
        d.setOnShowListener(new DialogShowListener(this, d));
        return d;
    }

    public interface OnYearSelectedListener {
        void onYearSelected(int year);
    }

}
