/*
 * Single-choice version of the picker: checkedItems holds one position, taken from saved state,
 * from the ARG_CHECKED_ITEM argument or from setCheckedItem. Set passes that position to
 * onPositiveButtonClicked, which subclasses override.
 */
package com.briterix.tsp.dialog;

import android.os.Bundle;

import java.util.ArrayList;

public class ListValuePickerDialogFragment extends AbsListValuePickerDialogFragment {
	
	protected static final String ARG_CHECKED_ITEM = "ARG_CHECKED_ITEM";
	protected static final String INSTANCE_STATE_CHECKED_ITEM = "INSTANCE_STATE_CHECKED_ITEM";
	
	public static class ArgsBuilder {
		protected Bundle args;
		
		public ArgsBuilder() {
			args = new Bundle();
			// Preset to single choice, so base-class taps keep exactly one position.
			args.putInt(ARG_MODE, MODE_VALUE_SINGLECHOICE);
		}
		
		public Bundle build() {
			return args;
		}
		
		public ArgsBuilder setCheckedItem(int item) {
			args.putInt(ARG_CHECKED_ITEM, item);
			return this;
		}
	
		public ArgsBuilder setElementsColorRef(int elementsColorRef) {
			args.putInt(ARG_ELEMENTS_COLOR_REF, elementsColorRef);
			return this;
		}

		public ArgsBuilder setTitle(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}
		
		public ArgsBuilder setValues(String[] values) {
			args.putStringArray(ARG_VALUES, values);
			return this;
		}
	}
	
	public int getCheckedItem() {
		// The selection is the first entry, the only one under single choice.
		return checkedItems.get(0);
	}
	
	@Override
	protected void onChoiceConfirmed() {
		onPositiveButtonClicked(getCheckedItem());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkedItems = new ArrayList<Integer>();
		
		// Saved state wins over arguments, so a recreated dialog keeps the last tap.
		if (savedInstanceState != null) {
			checkedItems.add(savedInstanceState.getInt(INSTANCE_STATE_CHECKED_ITEM));
		} else {
			// Without ARG_CHECKED_ITEM, getInt returns 0, the first row.
			checkedItems.add(getArguments().getInt(ARG_CHECKED_ITEM));
		}
	}
	
	public void onPositiveButtonClicked(int selectedItemPosition) {
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(INSTANCE_STATE_CHECKED_ITEM, getCheckedItem());
		
		super.onSaveInstanceState(outState);
	}
	
	public void setCheckedItem(int checkedItem) {
		// Row binding reads this field, so the new item shows at the next redraw; if called before
		// onCreate, onCreate replaces it.
		checkedItems = new ArrayList<Integer>();
		checkedItems.add(checkedItem);
	}
}
