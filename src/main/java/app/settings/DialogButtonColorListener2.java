/*
 * Turns an AlertDialog's positive button red each time the dialog is shown, reading the colour
 * through the app-wide TspApplication.instance resources.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

public final class DialogButtonColorListener2 implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public DialogButtonColorListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // An AlertDialog's buttons exist only once it is shown, which is why the colour is set in
        // onShow.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(TspApplication.instance.getResources().getColor(R.color.red_delete));
    }

}
