/*
 * Colors an AlertDialog's positive button once the dialog is shown: a delete red for mode 0, and
 * the app orange for any other mode.
 */
package app.settings;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

import app.fitness.session.FitSettingsDialog;

final public class DialogButtonColorListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final int mode;

    public DialogButtonColorListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // This is done in onShow because getButton returns the button only after the dialog has
        // been shown.
        switch (mode) {
            case 0: {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(TspApplication.instance.getResources().getColor(R.color.red_delete));
                break;
            }
            default: {
                // Any mode other than 0 needs a FitSettingsDialog, or this cast throws
                // ClassCastException.
                FitSettingsDialog fitDialog = (FitSettingsDialog) dialog;
                fitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(fitDialog.getContext().getResources().getColor(R.color.appOrangeColor));
                break;
            }
        }
    }
}
