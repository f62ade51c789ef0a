/*
 * Installed by AlertDialogFragment only when ARG_POS_BUTTON_COLOR is present, so getInt below
 * always finds a real colour rather than its 0 default.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Applies the positive button colour from the fragment's arguments once the dialog is shown.
 */
public final class ButtonColorListener implements DialogInterface.OnShowListener {

    public final  AlertDialogFragment fragment;
    public final  AlertDialog dialog;

    public ButtonColorListener(final  AlertDialogFragment fragment, final  AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // Buttons exist only once the dialog is shown, which is why this runs in onShow; the
        // result is null when no positive text was set.
        final TextView buttonPositive = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonPositive != null) {
            buttonPositive.setTextColor(
                    fragment.requireArguments().getInt(
                            AlertDialogFragment.ARG_POS_BUTTON_COLOR));
        }
    }
}
