package app.fitness.session;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {

    /**
     * Negative button. It does nothing beyond the dismissal AlertDialog performs on its own.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // reading the static field makes sure the dialog class is initialized
        int code = FitSettingsDialog.DEFAULT_CODE;
    }
}
