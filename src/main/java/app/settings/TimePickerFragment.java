/*
 * Hours, minutes and seconds pad that stores a duration as a count of seconds across five digit
 * views. Index 0 and 1 hold the seconds ones and dozens, 2 and 3 the minutes ones and dozens, and
 * 4 the hours. getPickedValue and setPickedValue convert between that layout and the second count,
 * and applyIndicatorColor styles the digits and the three letter indicators.
 */
package app.settings;

import com.briterix.tsp.R;
import com.briterix.widget.TrackingTextView;

public class TimePickerFragment extends NumericPadFragment {

    public TimePickerFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_num_pad_time_picker;
    }

    @Override
    public int getPickedValue() {
        // For a display of 1:23:45 the digits give 3600 + 1200 + 180 + 40 + 5 = 5025 seconds.
        int value = 0;

        // digit views run from the seconds ones (0) up to the hours (4)
        value += 3600 * getDigitValue(4);
        value += 600 * getDigitValue(3);
        value += 60 * getDigitValue(2);
        value += 10 * getDigitValue(1);
        value += getDigitValue(0);

        return value;
    }

    @Override
    public void setPickedValue(int value) {
        // 5025 splits into 1 hour and 1425 seconds, then 23 minutes and 45 seconds, which fills
        // the views with 5, 4, 3, 2 and 1 from index 0 up. Hours of 10 or more show as several
        // characters in one view.
        int hours = value / 3600;
        int remainingSeconds = value % 3600;
        int minutes = remainingSeconds / 60;
        int minutesDozens = minutes / 10;
        int minutesDozensOnes = minutes % 10;
        int seconds = remainingSeconds % 60;
        int secondsDozens = seconds / 10;
        int secondsOnes = seconds % 10;

        digitViews.get(0).setText(String.valueOf(secondsOnes));
        digitViews.get(1).setText(String.valueOf(secondsDozens));
        digitViews.get(2).setText(String.valueOf(minutesDozensOnes));
        digitViews.get(3).setText(String.valueOf(minutesDozens));
        digitViews.get(4).setText(String.valueOf(hours));
    }

    @Override
    public void applyIndicatorColor(int color) {

        // The set-up calls run in index order, seconds ones first and hours last, matching the
        // mapping used by getPickedValue.
        digitViews.clear();

        setDigitHighlight(R.id.seconds_textview_ones, color);
        setDigitHighlight(R.id.seconds_textview_dozens, color);

        setDigitHighlight(R.id.minutes_textview_dozens_ones, color);
        setDigitHighlight(R.id.minutes_textview_dozens, color);

        setDigitHighlight(R.id.hours_textview, color);

        setIndicatorColor(R.id.hours_textview_letter_indicator, color);
        setIndicatorColor(R.id.minutes_textview_letter_indicator, color);
        setIndicatorColor(R.id.seconds_textview_letter_indicator, color);
    }

    public void setIndicatorColor(int textViewId, int color) {

        // Needs the fragment's view to exist; color is a color resource id resolved through
        // getResources.
        TrackingTextView indicatorTextView = (TrackingTextView) getView().findViewById(textViewId);

        indicatorTextView.setInnerVerticalPadding(0f);
        indicatorTextView.setTextColor(getResources().getColor(color));
    }

    public void setDigitHighlight(int textViewId, int colorId) {

        boolean isMainDigit;

        // Minutes and hours digits are set up as main digits, and seconds digits as secondary
        // ones.
        switch (textViewId) {
            case R.id.minutes_textview_dozens_ones:
            case R.id.minutes_textview_dozens:
            case R.id.hours_textview: {

                isMainDigit = true;
                break;
            }

            default: {
                isMainDigit = false;
                break;
            }
        }

        setupDigitView(textViewId, colorId, isMainDigit);
    }
}
