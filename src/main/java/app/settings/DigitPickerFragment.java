/*
 * Two-digit numeric pad for values 0 to 99 that maps a number to a ones digit view and a dozens
 * digit view and back.
 */
package app.settings;

import com.briterix.tsp.R;

public class DigitPickerFragment extends NumericPadFragment {

    public DigitPickerFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_num_pad_digit_picker;
    }

    @Override
    public int getPickedValue() {
        int value = 0;

        // index 0 holds the ones digit, index 1 the dozens
        value += 10 * getDigitValue(1);
        value += getDigitValue(0);

        return value;
    }

    @Override
    public void setPickedValue(int value) {

        // For 37, dozens is 3 and ones is 7, and getPickedValue reads them back as 10 * 3 + 7.
        int dozens = value / 10;
        int ones = value % 10;

        digitViews.get(0).setText(String.valueOf(ones));
        digitViews.get(1).setText(String.valueOf(dozens));
    }

    @Override
    public void applyIndicatorColor(int color) {
        setupDigitView(R.id.ones_textview, color, true);
        setupDigitView(R.id.dozens_textview, color, true);
    }
}
