/*
 * Hosts a list picker in which several items can be checked at once and hands the checked item
 * indexes to onPositiveButtonClicked when the choice is confirmed. The selection is kept as a
 * boxed Integer list in checkedItems and turned into an int array whenever it leaves the fragment:
 * for the callback, for getCheckedItems and for saved state. onCreate restores the selection from
 * saved state if present, otherwise from the arguments written by ArgsBuilder. ArgsBuilder fills
 * the arguments Bundle, including the mode value the picker reads.
 */
package com.briterix.tsp.dialog;

import android.os.Bundle;

import java.util.ArrayList;

public class MultichoiceListValuePickerDialogFragment extends AbsListValuePickerDialogFragment {

    //============================================== Constants ===========================================================

    protected static final String ARG_CHECKED_ITEMS = "ARG_CHECKED_ITEMS";
    protected static final String INSTANCE_STATE_CHECKED_ITEMS = "INSTANCE_STATE_CHECKED_ITEMS";

    //============================================= Private methods ======================================================

    /**
     * Boxes the given item indexes into a list of Integer.
     */
    private ArrayList<Integer> convertFromPrimitivesArray(int[] items) {
        ArrayList<Integer> resultArray = new ArrayList<>();

        for (int itemIndex : items) {
            resultArray.add(itemIndex);
        }

        return resultArray;
    }

    /**
     * Copies checkedItems in list order into a new array, so callers get a snapshot that later
     * edits to the list do not change; an empty list gives an empty array.
     */
    private int[] convertToPrimitivesArray() {
        int[] resultArray = new int[checkedItems.size()];

        for (int itemIndex = 0; itemIndex < checkedItems.size(); itemIndex++) {

            resultArray[itemIndex] = checkedItems.get(itemIndex);
        }

        return resultArray;
    }

    //============================================= Public Methods =======================================================

    public int[] getCheckedItems() {
        return convertToPrimitivesArray();
    }

    //============================================= Override Methods =====================================================

    @Override
    protected void onChoiceConfirmed() {
        onPositiveButtonClicked(convertToPrimitivesArray());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] preCheckedItems;

        // Saved state wins over the arguments, so after recreation the user's last selection is
        // shown rather than the one first passed in.
        if (savedInstanceState != null) {
            preCheckedItems = savedInstanceState.getIntArray(INSTANCE_STATE_CHECKED_ITEMS);
        } else {
            Bundle bundle = getArguments();
            preCheckedItems = bundle.getIntArray(ARG_CHECKED_ITEMS);
        }

        // Both branches pass the array straight through, so the arguments are expected to carry
        // ARG_CHECKED_ITEMS, as ArgsBuilder.setCheckedItems writes it.
        checkedItems = convertFromPrimitivesArray(preCheckedItems);
    }

    /**
     * Callback method used when positive button in value picker was pressed.
     *
     * @param indexes An array of indexes of elements selected by the user.
     */
    public void onPositiveButtonClicked(int[] indexes) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current selection under its own key, which onCreate reads back before it
        // looks at the arguments.
        outState.putIntArray(INSTANCE_STATE_CHECKED_ITEMS, convertToPrimitivesArray());
        super.onSaveInstanceState(outState);
    }

    public void setCheckedItems(int[] checkedItems) {
        this.checkedItems = convertFromPrimitivesArray(checkedItems);
    }

    //============================================== Classes =============================================================

    public static class ArgsBuilder {

        protected Bundle args;

        public ArgsBuilder() {
            args = new Bundle();
            // multiple choice mode
            args.putInt("ARG_MODE", 1);
        }

        /**
         * Returns the builder's own Bundle rather than a copy, so setters called after build still
         * change the returned arguments.
         */
        public Bundle build() {
            return args;
        }

        //=========================================== Argument Setters =================================================
        public ArgsBuilder setCheckedItems(int[] checkedItems) {
            args.putIntArray(ARG_CHECKED_ITEMS, checkedItems);
            return this;
        }

        public ArgsBuilder setElementsColorRef(int elementsColorRef) {
            args.putInt("ARG_ELEMENTS_COLOR_REF", elementsColorRef);
            return this;
        }

        public ArgsBuilder setTitle(String title) {
            args.putString("ARG_TITLE", title);
            return this;
        }

        public ArgsBuilder setValues(String[] values) {
            args.putStringArray("ARG_VALUES", values);
            return this;
        }
    }
}
