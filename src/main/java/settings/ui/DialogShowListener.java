package settings.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.b_2;

import com.briterix.tsp.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final BirthYearDialogFragment fragment;
    public final b_2 dialog;

    public DialogShowListener(BirthYearDialogFragment fragment, b_2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // color the positive button
        dialog.w.k.setTextColor(fragment.L().getColor(R.color.appOrangeColor));
    }

}
