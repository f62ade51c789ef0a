/*
 * Colors the dialog's Save button in the app's orange after the dialog appears, because
 * AlertDialog creates its buttons only on show; the fragment supplies the resources.
 */
package settings.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.briterix.tsp.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final BirthYearDialogFragment fragment;
    public final AlertDialog dialog;

    public DialogShowListener(BirthYearDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // color the positive button
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.appOrangeColor));
    }

}
