/*
 * Dialog asking the user to connect Google Fit, built from a custom layout whose own buttons
 * replace the AlertDialog buttons. The positive button goes through ActionClickListener with code
 * 0 and reports true; the neutral button and a cancel report false. Each path reports to the
 * public listener field, which the host sets before showing the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briterix.tsp.R;

/**
 * {@link DialogFragment} implementation which shows an alert dialog asking the user to connect to
 * Google Fit.
 */
public class GoogleFitDialogFragment extends DialogFragment {

	public static final int DEFAULT_VALUE = 0;

    public interface ResultListener {
        void onResult(boolean result);
    }

    /**
     * Set by the host; while null, every result is dropped silently.
     */
    public ResultListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

        final LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        final View dialogView = layoutInflater.inflate(R.layout.dialog_google_fit, null);

        ((TextView) dialogView.findViewById(R.id.dialog_google_fit_message))
                .setText(R.string.dialog_connect_google_fit_message);
        ((Button) dialogView.findViewById(R.id.dialog_google_fit_positive_button))
                .setOnClickListener(
                        new ActionClickListener(0, this));
        ((Button) dialogView.findViewById(R.id.dialog_google_fit_neutral_button))
                .setOnClickListener(new CancelClickListener(this));

        // Buttons live inside this view, so AlertDialog's automatic dismiss on click does not
        // apply and each listener calls dismiss itself.
        alertDialogBuilder.setView(dialogView);

        //Create alertDialog
        final Dialog alertDialog = alertDialogBuilder.create();
        // The window exists once create() has returned, so getWindow is not null here.
        alertDialog
                .getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alertDialog
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return alertDialog;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Runs on back press or an outside tap. dismiss() from the button listeners does not pass
        // through here, so each path reports only once.
        if (this.listener != null) {
            this.listener.onResult(false);
        }
    }
}
