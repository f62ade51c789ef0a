/*
 * Asks whether to connect Google Fit, using a custom layout with its own two buttons instead of
 * AlertDialog buttons, and reports the answer to a ConnectListener. The connect button reports
 * true; the other button and cancelling report false, and both buttons then dismiss. The listener
 * is a plain field, not kept in the arguments, so a recreated fragment has none until setListener
 * is called again.
 */
package com.briterix.tsp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.briterix.tsp.R;

public class GoogleFitDialogFragment extends DialogFragment {

	public interface ConnectListener {

		public void onUserChoice(boolean connectGoogleFit);
	}

	private ConnectListener listener;

	private void onCallback(boolean connectGoogleFit) {
		// Skipped when no listener was set, so the choice is then dropped.
		if (listener != null) {
			listener.onUserChoice(connectGoogleFit);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onCallback(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View customView = inflater.inflate(R.layout.dialog_google_fit, null);

		final TextView message = (TextView) customView.findViewById(R.id.dialog_google_fit_message);
		// The message resource is parsed as HTML.
		message.setText(Html.fromHtml(getString(R.string.dialog_connect_google_fit_message)));

		Button button = (Button) customView.findViewById(R.id.dialog_google_fit_positive_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallback(true);
				dismiss();
			}
		});

		button = (Button) customView.findViewById(R.id.dialog_google_fit_neutral_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallback(false);
				dismiss();
			}
		});

		builder.setView(customView);

		final AlertDialog dialog = builder.create();
		// Fullscreen window and the soft keyboard state is requested as visible when the dialog
		// shows.
		dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		return dialog;
	}

	public void setListener(ConnectListener listener) {
		this.listener = listener;
	}

}
