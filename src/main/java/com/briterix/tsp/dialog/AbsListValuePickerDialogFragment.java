/*
 * Base dialog for picking one or several entries from a list of strings. onCreate reads mode,
 * title, values and an accent color from the fragment arguments; onCreateDialog then builds an
 * AlertDialog whose custom view holds a title, a divider and a ListView, all tinted with that
 * color. Subclasses own checkedItems and must create it before the dialog is built, because every
 * row reads it to draw its check state and every tap edits it. A tap calls onRowClicked; Set calls
 * onChoiceConfirmed and then dismisses, while Cancel only dismisses.
 */
package com.briterix.tsp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.model.SettingsEntry;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.Utils;

import java.util.List;

public abstract class AbsListValuePickerDialogFragment extends DialogFragment implements
		AnalyticsTracker.AnalyticsAppView, DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

	protected static final String ARG_ELEMENTS_COLOR_REF = "ARG_ELEMENTS_COLOR_REF";
	protected static final String ARG_MODE = "ARG_MODE";
	/**
	 * The key that identifies the title for this picker
	 */
	protected static final String ARG_TITLE = "ARG_TITLE";

	/**
	 * The key that identifies the values in this picker
	 */
	protected static final String ARG_VALUES = "ARG_VALUES";

	/**
	 * Stored under ARG_MODE; any other value makes row taps leave checkedItems unchanged.
	 */
	protected static final int MODE_VALUE_MULTICHOICE = 1;
	protected static final int MODE_VALUE_SINGLECHOICE = 0;
	private static final String TAG = "ValuePicker";

	protected AlertDialog alertDialog;
	protected AnalyticsTracker analyticsTracker;
	protected AlertDialog.Builder builder;
	/**
	 * Holds positions into values, not the strings; single-choice taps leave exactly one entry.
	 */
	protected List<Integer> checkedItems;
	protected int elementsColor;
	/**
	 * Read only for the title when ARG_TITLE is null or empty; nothing here assigns it.
	 */
	protected SettingsEntry entry;
	protected ListView listView;
	private int mode;
	protected String title;
	protected String[] values;

	/**
	 * When true, a tap closes the dialog after updating the selection and before onRowClicked
	 * runs.
	 */
	protected boolean shouldDismissOnRowClicked = false;

	public String[] getValues() {
		return values;
	}

	@Override
	public String getViewTrackingLabel() {
		return null;
	}

	/**
	 * Both buttons report to onClick below, which tells them apart by the which argument.
	 */
	protected void initAlertDialogBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton(R.string.Set, this);
		builder.setNeutralButton(R.string.Cancel, this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		dismiss();
	}

	protected abstract void onChoiceConfirmed();

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only neutral and positive are handled, the two buttons set in initAlertDialogBuilder.
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			dismiss();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			onChoiceConfirmed();
			dismiss();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mode = getArguments().getInt(ARG_MODE);
		title = getArguments().getString(ARG_TITLE);
		values = getArguments().getStringArray(ARG_VALUES);
		if (getArguments().containsKey(ARG_ELEMENTS_COLOR_REF)) {
			// The argument is a color resource id, resolved here to a color value.
			elementsColor = getResources().getColor(getArguments().getInt(ARG_ELEMENTS_COLOR_REF));
		} else {
			elementsColor = getResources().getColor(R.color.value_pickers_elements_color_default);
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		analyticsTracker = AnalyticsTracker.getInstance(getActivity());

		// The dialog theme is taken from the current theme's dialogsStyle attribute.
		builder = new AlertDialog.Builder(getActivity(), Utils.getResFromAttr(getActivity(), R.attr.dialogsStyle));
		initAlertDialogBuilder(builder);

		// inflate & find views
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_layout, null);
		TextView titleView = (TextView) v.findViewById(android.R.id.title);
		if (! TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			// Entry was passed
			titleView.setText(entry.getTitle());
		}
		titleView.setTextColor(elementsColor);
		v.findViewById(R.id.titleDivider).setBackgroundColor(elementsColor);
		FrameLayout container = (FrameLayout) v.findViewById(android.R.id.content);

		listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.value_picker_listview, null);
		container.addView(listView);

		// getView runs for every row shown, so the check drawable and click listener are rebuilt
		// each time a row is bound.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.row_dialog_value_picker, values) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View row = super.getView(position, convertView, parent);
				final CheckedTextView textView = (CheckedTextView) row.findViewById(android.R.id.text1);

				StateListDrawable states = new StateListDrawable();
				GradientDrawable gd = (GradientDrawable) getContext().getResources().getDrawable(
						R.drawable.shape_value_picker_checked).mutate();
				gd.setColor(elementsColor);
				states.addState(new int[] { android.R.attr.state_checked }, gd);
				gd = (GradientDrawable) getContext().getResources().getDrawable(
						R.drawable.shape_value_picker_unchecked);
				states.addState(new int[] { -android.R.attr.state_checked }, gd);

				textView.setCheckMarkDrawable(states);
				textView.setText(values[position]);
				// Check state comes from checkedItems, not from the ListView's own choice mode.
				textView.setChecked(checkedItems.contains(position));
				// The tag keeps the position this view was last bound to, which the listener reads
				// when tapped.
				textView.setTag(position);

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Integer position = (Integer) textView.getTag();

						if (mode == MODE_VALUE_SINGLECHOICE) {
							// Single choice: tapping 3 with [1] checked leaves [3].
							checkedItems.clear();
							checkedItems.add(position);
						} else if (mode == MODE_VALUE_MULTICHOICE) {
							if (checkedItems.contains(position)) {
								// position is an Integer, so this removes by value, not by index:
								// with [0, 4] checked, tapping 4 leaves [0].
								checkedItems.remove(position);
							} else {
								checkedItems.add(position);
							}
						}
						textView.setChecked(true);
						// Rebinds every visible row so checks match checkedItems, e.g. the old
						// single choice loses its mark.
						notifyDataSetChanged();

						if (shouldDismissOnRowClicked) {
							dismiss();
						}

						onRowClicked(position);
					}
				});

				return row;

			}
		};

		listView.setAdapter(arrayAdapter);
		builder.setView(v);

		alertDialog = builder.create();
		// The dialog window is fullscreen, hiding the status bar while it shows.
		alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		analyticsTracker.trackAppView(this);
		return alertDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	protected void onRowClicked(int position) {

	}
}
