/*
 * Holds dialog helpers for one activity. It reuses the Google Fit dialog fragment already
 * registered under its tag, opens a private preferences file, and shows a connection-error alert
 * built from string resource ids.
 */
package app.fitness.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.briterix.tsp.R;

import dialogs.AlertDialogFragment;
import dialogs.GoogleFitDialogFragment;

public final class GoogleFitDialogsHelper {

    public final SharedPreferences prefs;

    public final GoogleFitDialogFragment fitDialog;

    public final FragmentActivity activity;

    public GoogleFitDialogsHelper(FragmentActivity activity) {
        // Reusing the tagged fragment keeps the instance the fragment manager restored after
        // recreation; a new one is created but not shown here.
        GoogleFitDialogFragment existing = (GoogleFitDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GOOGLE_FIT_DIALOG_TAG");
        if (existing == null) {
            existing = new GoogleFitDialogFragment();
        }
        this.fitDialog = existing;
        this.activity = activity;
        prefs = activity.getSharedPreferences("GoogleFitDialogsHelper", Context.MODE_PRIVATE);
    }

    public final void showConnectionError() {
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_TITLE_RES", R.string.dialog_we_have_problem_title);
        bundle.putInt("ARG_MESSAGE_RES", R.string.google_failed_connecting_message);
        bundle.putInt("ARG_POS_BUTTON_RES", R.string.OK);
        AlertDialogFragment errorDialog = new AlertDialogFragment();
        errorDialog.setArguments(bundle);
        // show commits a fragment transaction, which throws IllegalStateException if the activity
        // has already saved its state.
        errorDialog.show(activity.getSupportFragmentManager(), "Google fit could not connect");
    }

}
