/*
 * Neutral button of the Google Fit dialog: reports false to the fragment's listener when one is
 * set, then dismisses the dialog.
 */
package dialogs;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    public final GoogleFitDialogFragment fragment;

    public CancelClickListener(final GoogleFitDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // notify the registered listener
        final GoogleFitDialogFragment.ResultListener listener = this.fragment.listener;
        // A null listener just skips the report; the dialog still closes.
        if (listener != null) {
            listener.onResult(false);
        }
        // dismiss the dialog
        this.fragment.dismiss();
    }
}
