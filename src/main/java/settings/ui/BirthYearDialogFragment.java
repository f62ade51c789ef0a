package settings.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.b_2;
import androidx.fragment.app.n_2;

import com.briterix.tsp.R;
import app.core.Settings2;
import ui.fonts.AppTypefaces;
import java.util.Calendar;

public class BirthYearDialogFragment extends n_2 {

    public static final int STATE_DEFAULT = 0;

    @Override
    public Dialog s0() {
        b_2.a_2 builder = new b_2.a_2(G());
        // Get the layout inflater
        LayoutInflater inflater = G().getLayoutInflater();

        Calendar calendar = Calendar.getInstance();
        View dialogView = inflater.inflate(R.layout.user_birth_year_dialog, null);
        NumberPicker picker = dialogView.findViewById(R.id.year_picker);

        TextView title = dialogView.findViewById(R.id.title);
        AppTypefaces fonts = AppTypefaces.getInstance(I());
        title.setTypeface(fonts.robotoThin);

        // Choosable years run from 1900 to the current year.
        picker.setMinValue(1900);
        picker.setMaxValue(calendar.get(Calendar.YEAR));
        int yearOfBirth = Settings2.getInstance().getYearOfBirth();
        // With no stored year, the picker starts at 1988.
        if (yearOfBirth > 0) {
            picker.setValue(yearOfBirth);
        } else {
            picker.setValue(1988);
        }
        builder.a.p = dialogView;
        DialogInterface.OnClickListener clickListener = new YearPickerClickListener(this, picker);
        AlertController.b_2 p = builder.a;
        // Save reports the picked year through YearPickerClickListener.
        p.g = p.a.getText(R.string.Save);
        p.h = clickListener;
        p.i = p.a.getText(R.string.cancel);
        // Cancel has no listener, so it only closes the dialog.
        p.j = null;

        b_2 d = builder.a();
        // Attached before the dialog is returned, so it is in place before the first show.
        d.setOnShowListener(new DialogShowListener(this, d));
        return d;
    }

    public interface OnYearSelectedListener {
        void onYearSelected(int year);
    }

}
