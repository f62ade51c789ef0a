/*
 * Base for numeric pickers that take a value digit by digit into a row of TrackingTextView digits.
 * Subclasses supply the layout, convert between the digits and the picked value, and colour the
 * indicator. onCreateView wires ten digit buttons to DigitClickListener mode 0. setupDigitView
 * registers each display digit in digitViews, which that listener shifts on every press.
 * onActivityCreated restores the value, preferring saved state over the initial-value argument,
 * which onSaveInstanceState fills from getPickedValue.
 */
package app.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterix.tsp.R;
import com.briterix.widget.TrackingTextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ui.fonts.AppTypefaces;

public abstract class NumericPadFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Index 0 holds the digit that receives each new key press, and higher indexes hold older
     * digits, in the order setupDigitView added them.
     */
    public final ArrayList<TrackingTextView> digitViews = new ArrayList<>();
    /**
     * Stays true until the first key press, which zeros every digit before entering the new one.
     */
    public boolean freshInput = true;
    public View backButtonLayout;

    public abstract int getLayoutId();

    public abstract int getPickedValue();

    public abstract void setPickedValue(int value);

    public abstract void applyIndicatorColor(int color);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each instance with no registered digit views.
        digitViews.clear();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // -1 marks a missing colour and is still passed on to applyIndicatorColor.
        int indicatorColor = arguments != null && (arguments.containsKey("ARG_INDICATOR_COLOR_REF")) ?
                arguments.getInt("ARG_INDICATOR_COLOR_REF") : -1;
        applyIndicatorColor(indicatorColor);

        int initialValue;
        if (savedInstanceState != null) {
            initialValue = savedInstanceState.getInt("INSTANCE_STATE_PICKED_VALUE");
        }
        else {
            initialValue = (arguments != null && (arguments.containsKey("ARG_INDICATOR_INITIAL_VALUE"))) ?
                    arguments.getInt("ARG_INDICATOR_INITIAL_VALUE") : -1;
        }

        // -1 means no value, so the digits keep their layout defaults; a stored value of -1 is
        // skipped the same way.
        if (initialValue != -1) {
            setPickedValue(initialValue);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup result = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        bindDigitButton(result, R.id.tvp_0_numeric_button);
        bindDigitButton(result, R.id.tvp_1_numeric_button);
        bindDigitButton(result, R.id.tvp_2_numeric_button);
        bindDigitButton(result, R.id.tvp_3_numeric_button);
        bindDigitButton(result, R.id.tvp_4_numeric_button);
        bindDigitButton(result, R.id.tvp_5_numeric_button);
        bindDigitButton(result, R.id.tvp_6_numeric_button);
        bindDigitButton(result, R.id.tvp_7_numeric_button);
        bindDigitButton(result, R.id.tvp_8_numeric_button);
        bindDigitButton(result, R.id.tvp_9_numeric_button);

        backButtonLayout = result.findViewById(R.id.back_button_layout);
        backButtonLayout.setOnClickListener(new SettingsRowClickListener(0, this));


        return result;
    }

    public final void bindDigitButton(ViewGroup parent, int id) {
        TrackingTextView digitMotionView = parent.findViewById(id);
        digitMotionView.setOnClickListener(new DigitClickListener(0, this));
        AppTypefaces faces = AppTypefaces.getInstance(null);
        digitMotionView.setTypeface(faces.robotoThin);
    }

    public final Integer getDigitValue(int index) {
        // Reads the digit at the given index as shown on screen; index 0 is the newest digit.
        return Integer.parseInt(digitViews.get(index).getText().toString());
    }

    public final void setupDigitView(int id, int digitColorRes, boolean clear) {
        // Needs getView(), so it can only be called after onCreateView has returned the layout.
        TrackingTextView digitTextView = (TrackingTextView)getView().findViewById(id);
        digitTextView.setInnerVerticalPadding(0);
        AppTypefaces faces = AppTypefaces.getInstance(null);
        Typeface robotoThin = faces.robotoThin;
        Typeface robotoBold = faces.robotoBold;
        // A true clear selects the bold face; otherwise the thin face is used.
        Typeface typeface = clear ? robotoBold : robotoThin;
        digitTextView.setTypeface(typeface);
        digitTextView.setMeasureOnlyDigitsForMonospaceText(true);
        digitTextView.setMonospaceText(true);
        if (digitColorRes != -1) {
            digitTextView.setTextColor(getResources().getColor(digitColorRes));
        }
        // The first view added becomes index 0, the one DigitClickListener writes each new press
        // into.
        digitViews.add(digitTextView);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        int pickedValue = getPickedValue();
        outState.putInt("INSTANCE_STATE_PICKED_VALUE", pickedValue);
    }
}
