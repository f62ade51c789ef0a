/*
 * Alert dialog asking the user to open Google Fit settings. onCreate fills a shared layout with a
 * check-marked title and a message, then wires an open-settings button, a cancel button and a show
 * listener.
 */
package app.fitness.session;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briterix.tsp.R;

import app.settings.DialogButtonColorListener;

public final class FitSettingsDialog extends AlertDialog {

    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant, and
     * reading it from another class runs this class's initializer.
     */
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    public FitSettingsDialog(Context context) { super(context, 0); }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.general_alert_dialog_layout, null);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.google_fit_setting_dialog_title);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
        textView = view.findViewById(R.id.message);
        textView.setText(R.string.google_fit_setting_dialog_message);
        // The view and buttons are set before super.onCreate, because AlertDialog.onCreate
        // installs the controller content. Later changes would not show.
        setView(view);
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        setButton(-1, getContext().getString(R.string.google_fit_setting_dialog_open_setting), new OpenSettingsListener(this));
        setButton(-2, getContext().getString(R.string.cancel), new CancelListener());
        setOnShowListener(new DialogButtonColorListener(this, 1));
        super.onCreate(savedInstanceState);
    }
}
