/*
 * Positive-button handler that opens GoogleFitSettingsActivity using the stored dialog's context;
 * the clicked DialogInterface and button index are ignored.
 */
package app.fitness.session;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.briterix.tsp.activity.GoogleFitSettingsActivity;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {

    public final FitSettingsDialog dialog;

    public OpenSettingsListener(FitSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = dialog.getContext();
        Intent intent = new Intent(context, GoogleFitSettingsActivity.class);
        // The dialog does not dismiss itself here, because AlertDialog buttons dismiss it after
        // the click.
        context.startActivity(intent);
    }
}
