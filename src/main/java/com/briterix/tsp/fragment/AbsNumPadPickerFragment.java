/*
 * Implements a numeric keypad that edits a row of digit views, with subclasses giving the layout,
 * the indicator views and the meaning of the value. onCreateView wires ten digit buttons and an
 * erase button; onActivityCreated then has the subclass add its indicator views through
 * onInitViews and fills them with a start value taken from saved state or the arguments. Digits
 * enter at index 0 of indicatorTextViewsStack and push older digits toward higher indexes, while
 * erase shifts them back. The first digit typed after creation clears the start value instead of
 * shifting it. The picked value from the subclass is saved in instance state.
 */
package com.briterix.tsp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.util.FontStorage;
import com.briterix.widget.TrackingTextView;

import java.util.ArrayList;

public abstract class AbsNumPadPickerFragment extends Fragment {
    //============================================== Constants ===========================================================

    public static String ARG_INDICATOR_COLOR_REF = "ARG_INDICATOR_COLOR_REF";
    public static String ARG_INDICATOR_INITIAL_VALUE = "ARG_INDICATOR_INITIAL_VALUE";
    private static final String INSTANCE_STATE_PICKED_VALUE = "INSTANCE_STATE_PICKED_VALUE";

    //==========================================================================================================================
    //============================================== Protected Fields & Views ==================================================

    protected ArrayList<TrackingTextView> indicatorTextViewsStack = new ArrayList<>();
    protected Context context;
    /**
     * Stays true until the first digit press, so that press replaces the start value; it is not
     * saved and starts as true in each new instance.
     */
    private boolean shouldResetInitialValue = true;
    protected View eraseButton;

    //==========================================================================================================================
    //============================================== Private Methods ===========================================================

    private void addDigitValueToIndicator(int newDigit, boolean shouldResetValue) {
        if (shouldResetValue) {
            for (TextView indicatorTextView : indicatorTextViewsStack) {
                indicatorTextView.setText("0");
            }
        }

        // Walks from the top index down so each slot copies its lower neighbour before that
        // neighbour is overwritten.
        for (int i = indicatorTextViewsStack.size() - 1; i > 0; i--) {
            String textToSet = indicatorTextViewsStack.get(i - 1).getText().toString();
            indicatorTextViewsStack.get(i).setText(textToSet);
        }

        indicatorTextViewsStack.get(0).setText(String.valueOf(newDigit));
    }

    /**
     * Enables erase only when at least one slot shows something other than "0"; if every slot is
     * zero, erase stays disabled.
     */
    private void checkIfShouldEnableEraseButton() {
        boolean shouldEnableEraseButton = false;

        for (TextView indicatorTextView : indicatorTextViewsStack) {
            if (!indicatorTextView.getText().toString().equals("0")) {
                shouldEnableEraseButton = true;
                break;
            }
        }

        eraseButton.setEnabled(shouldEnableEraseButton);
    }

    private void initNumericButton(View rootView, int viewId) {
        TrackingTextView button = (TrackingTextView) rootView.findViewById(viewId);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit comes from the button's own text, so each numeric button must show a
                // single integer for parseInt to succeed.
                processNumericButtonClick((TextView) v);
            }
        });

        button.setTypeface(FontStorage.getInstance(context).getRobotoThin());
    }

    /**
     * Reverses a digit press: from 2,1,0 it gives 1,0,0, and the last slot is refilled with "0".
     */
    private void processEraseClick() {
        for (int i = 0; i < indicatorTextViewsStack.size() - 1; i++) {
            String textToSet = indicatorTextViewsStack.get(i + 1).getText().toString();
            indicatorTextViewsStack.get(i).setText(textToSet);
        }

        indicatorTextViewsStack.get(indicatorTextViewsStack.size() - 1).setText("0");
    }

    private void processNumericButtonClick(TextView clickedButtonTextView) {
        int newDigit = Integer.parseInt(clickedButtonTextView.getText().toString());

        // The flag is read before it is cleared, so only this first press gets a reset.
        boolean shouldResetPickedValue = shouldResetInitialValue;

        if (shouldResetInitialValue) {
            shouldResetInitialValue = false;
        }

        addDigitValueToIndicator(newDigit, shouldResetPickedValue);
    }

    //==========================================================================================================================
    //============================================== Protected Methods =========================================================

    public abstract int getLayoutId();

    public abstract int getPickedValue();

    /**
     * Uses getView, so it can only run once onCreateView has returned, as it does when called from
     * onInitViews in onActivityCreated. A color reference of -1 keeps the layout's text color.
     */
    protected void initDigitIndicatorTextView(int indicatorTextViewId, boolean shouldBeBold, int numberColorReference) {
        TrackingTextView digitIndicatorTextView = (TrackingTextView) getView().findViewById(indicatorTextViewId);

        digitIndicatorTextView.setInnerVerticalPadding(0.0F);
        digitIndicatorTextView.setTypeface(shouldBeBold ? FontStorage.getInstance(context).getRobotoBold() : FontStorage.getInstance(context).getRobotoThin());
        digitIndicatorTextView.setMeasureOnlyDigitsForMonospaceText(true);
        digitIndicatorTextView.setMonospaceText(true);

        if (numberColorReference != -1) {
            digitIndicatorTextView.setTextColor(getResources().getColor(numberColorReference));
        }

        // Append order decides each view's index in the stack and so its place in the shift order.
        indicatorTextViewsStack.add(digitIndicatorTextView);
    }

    protected abstract void initIndicatorWithValue(int value);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int numbersColorReference = (getArguments() != null && getArguments().containsKey(ARG_INDICATOR_COLOR_REF))
                ? getArguments().getInt(ARG_INDICATOR_COLOR_REF) : -1;

        // The subclass must add its indicator views here, before the start value below is written
        // into them.
        onInitViews(numbersColorReference);

        int initialValue;

        if (savedInstanceState != null) {
            initialValue = savedInstanceState.getInt(INSTANCE_STATE_PICKED_VALUE);

        } else {
            if (getArguments() != null && getArguments().containsKey(ARG_INDICATOR_INITIAL_VALUE)) {
                initialValue = getArguments().getInt(ARG_INDICATOR_INITIAL_VALUE);

            } else {
                // A -1 start value means nothing is shown from outside, so the views keep what
                // onInitViews set. A saved picked value of -1 is skipped in the same way.
                initialValue = -1;
            }

        }

        if (initialValue != -1) {
            initIndicatorWithValue(initialValue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empties the stack so views from an earlier view hierarchy are not mixed with the ones
        // onInitViews adds.
        indicatorTextViewsStack.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        initNumericButton(rootView, R.id.tvp_0_numeric_button);
        initNumericButton(rootView, R.id.tvp_1_numeric_button);
        initNumericButton(rootView, R.id.tvp_2_numeric_button);
        initNumericButton(rootView, R.id.tvp_3_numeric_button);
        initNumericButton(rootView, R.id.tvp_4_numeric_button);
        initNumericButton(rootView, R.id.tvp_5_numeric_button);
        initNumericButton(rootView, R.id.tvp_6_numeric_button);
        initNumericButton(rootView, R.id.tvp_7_numeric_button);
        initNumericButton(rootView, R.id.tvp_8_numeric_button);
        initNumericButton(rootView, R.id.tvp_9_numeric_button);

        eraseButton = rootView.findViewById(R.id.back_button_layout);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processEraseClick();
            }
        });

        return rootView;
    }

    protected abstract void onInitViews(int digitsColorRef);

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the picked value computed by the subclass, which onActivityCreated reads back
        // before it looks at the arguments.
        savedInstanceState.putInt(INSTANCE_STATE_PICKED_VALUE, getPickedValue());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Helper for subclasses to read one slot's digit; a slot whose text is not an integer makes
     * parseInt throw.
     */
    protected Integer parseIntFromTextViewWithIndex(int index) {
        return Integer.parseInt(indicatorTextViewsStack.get(index).getText().toString());
    }
}
