/*
 * Returns a yes/no choice from the shared list picker.
 */
package com.briterix.tsp.activity;

public class BooleanPickerActivity extends SettingsListValuePickerActivity {

    /**
     * Choices of labels to use for the falsey/truthy values.
     */
    public static final int[] noYesLabels = {com.briterix.tsp.R.string.No, com.briterix.tsp.R.string.Yes};
    public static final int[] offOnLabels = {com.briterix.tsp.R.string.Off, com.briterix.tsp.R.string.On};

    @Override
    public final void finish() {
        // A checked position of 0 means false and any other means true; with noYesLabels, picking
        // Yes at position 1 yields true.
        boolean enabled = ((Integer) pickerFragment.checkedItems.get(0)).intValue() != 0;
        resultIntent.putExtra("EXTRA_RESULT_ENABLED", enabled);
        super.finish();
    }
}
