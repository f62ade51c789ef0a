/*
 * Dialog fragment whose title, message, buttons and cancelability are all stored in its arguments
 * Bundle by the nested Builder, so the same Bundle rebuilds them when the fragment is recreated.
 * Each text can be given as a string or as a string resource id; onCreateDialog prefers a
 * non-empty string and otherwise looks up the resource. Any part left unset is left out of the
 * dialog. Button presses go to the hosting activity when it implements the nested OnClickListener.
 */
package com.briterix.tsp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	private static final String ARG_CANCELABLE = "ARG_CANCELABLE";

	private static final String ARG_HTML_MESSAGE_RES = "ARG_HTML_MESSAGE_RES";

	private static final String ARG_MESSAGE = "ARG_MESSAGE";

	private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";

	private static final String ARG_NEGATIVE_BUTTON = "ARG_NEGATIVE_BUTTON";

	private static final String ARG_NEGATIVE_BUTTON_RES = "ARG_NEGATIVE_BUTTON_RES";

	private static final String ARG_NEUTRAL_BUTTON = "ARG_NEUTRAL_BUTTON";

	private static final String ARG_NEUTRAL_BUTTON_RES = "ARG_NEUTRAL_BUTTON_RES";

	private static final String ARG_POS_BUTTON = "ARG_POS_BUTTON";

	private static final String ARG_POS_BUTTON_RES = "ARG_POS_BUTTON_RES";

	private static final String ARG_TITLE = "ARG_TITLE";

	private static final String ARG_TITLE_RES = "ARG_TITLE_RES";

	public static class Builder {

		/**
		 * Collects each setter's value; create passes this Bundle to the fragment as its
		 * arguments, so settings made after create still reach it.
		 */
		protected Bundle args;

		public Builder() {
			args = new Bundle();
		}

		public AlertDialogFragment create() {
			AlertDialogFragment d = new AlertDialogFragment();
			d.setArguments(args);
			return d;
		}

		public Builder setCancelable(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE, cancelable);
			return this;
		}

		/**
		 * Shown only when neither a plain message string nor a message resource yields text; the
		 * resource is parsed as HTML.
		 */
		public Builder setHtmlMessage(int resource) {
			args.putInt(ARG_HTML_MESSAGE_RES, resource);
			return this;
		}

		public Builder setMessage(int resource) {
			args.putInt(ARG_MESSAGE_RES, resource);
			return this;
		}

		public Builder setMessage(String message) {
			args.putString(ARG_MESSAGE, message);
			return this;
		}

		public Builder setNegativeButton(int resource) {
			args.putInt(ARG_NEGATIVE_BUTTON_RES, resource);
			return this;
		}

		public Builder setNegativeButton(String text) {
			args.putString(ARG_NEGATIVE_BUTTON, text);
			return this;
		}

		public Builder setNeutralButton(int resource) {
			args.putInt(ARG_NEUTRAL_BUTTON_RES, resource);
			return this;
		}

		public Builder setNeutralButton(String text) {
			args.putString(ARG_NEUTRAL_BUTTON, text);
			return this;
		}

		public Builder setPositiveButton(int resource) {
			args.putInt(ARG_POS_BUTTON_RES, resource);
			return this;
		}

		public Builder setPositiveButton(String text) {
			args.putString(ARG_POS_BUTTON, text);
			return this;
		}

		public Builder setTitle(int resource) {
			args.putInt(ARG_TITLE_RES, resource);
			return this;
		}

		public Builder setTitle(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}
	}

	public interface OnClickListener {
		/**
		 * which is the DialogInterface button constant that was pressed, e.g. BUTTON_POSITIVE.
		 */
		public void onDialogFragmentClick(AlertDialogFragment alertDialogFragment, DialogInterface dialog, int which);
	}

	/**
	 * A non-empty string argument wins; otherwise a present resource id is resolved through
	 * Fragment.getString(int). With neither, the result is null or empty and that part is skipped,
	 * e.g. title "Hi" plus a title resource gives "Hi".
	 */
	private String getString(String arg, String resArg) {
		String s = getArguments().getString(arg);
		if (TextUtils.isEmpty(s) && getArguments().containsKey(resArg)) {
			s = getString(getArguments().getInt(resArg));
		}
		return s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Checked at each press; an activity without the interface gets no callback.
		if (getActivity() instanceof OnClickListener) {
			((OnClickListener) getActivity()).onDialogFragmentClick(this, dialog, which);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String title = getString(ARG_TITLE, ARG_TITLE_RES);
		final String message = getString(ARG_MESSAGE, ARG_MESSAGE_RES);
		final String positiveButton = getString(ARG_POS_BUTTON, ARG_POS_BUTTON_RES);
		final String neutralButton = getString(ARG_NEUTRAL_BUTTON, ARG_NEUTRAL_BUTTON_RES);
		final String negativeButton = getString(ARG_NEGATIVE_BUTTON, ARG_NEGATIVE_BUTTON_RES);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		} else {
			// Reached only when the plain message is empty.
			if (getArguments().containsKey(ARG_HTML_MESSAGE_RES)) {
				builder.setMessage(Html.fromHtml(getString(getArguments().getInt(ARG_HTML_MESSAGE_RES))));
			}
		}

		if (!TextUtils.isEmpty(positiveButton)) {
			builder.setPositiveButton(positiveButton, this);
		}

		if (!TextUtils.isEmpty(neutralButton)) {
			builder.setNeutralButton(neutralButton, this);
		}

		if (!TextUtils.isEmpty(negativeButton)) {
			builder.setNegativeButton(negativeButton, this);
		}

		// Applied to the fragment, so it controls back-press and outside-touch cancel; when
		// absent, the default stays.
		if (getArguments().containsKey(ARG_CANCELABLE)) {
			setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
		}

		AlertDialog d = builder.create();
		return d;
	}
}
