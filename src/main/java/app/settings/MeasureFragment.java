/*
 * Edits one numeric preset field described by the IntervalData passed in ARG_DATA. onCreateView()
 * embeds a time picker when ARG_INTERVAL is given and a digit picker otherwise, seeded with the
 * current value; on recreation it finds the existing picker by tag. onPause() writes the picked
 * value into the preset row's named column through the presets content provider. When an interval
 * is present, the advanced-settings button is added and may pulse, with IntervalAnimationListener
 * counting the pulses in shared preferences.
 */
package app.settings;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briterix.tsp.R;
import app.core.AppTracker;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.TSPActionBar;
import colors.ColorResolver;
import workout.Interval;

import java.io.Serializable;

public class MeasureFragment extends Fragment implements AppTracker.LabelSource {
    /**
     * The package's default shared preferences file (package name plus "_preferences", mode 0
     * being MODE_PRIVATE), which IntervalAnimationListener also uses.
     */
    public SharedPreferences prefs;
    public ObjectAnimator pulseAnimator;
    public Interval interval;
    public IntervalData intervalData;
    public ImageView actionImage;
    /**
     * Set on every path through onCreateView(); onPause() and onDestroy() read its picked value.
     */
    public NumericPadFragment picker;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measure, container, false);
        Context context = getActivity();
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        Bundle arguments = requireArguments();
        this.intervalData = (IntervalData) arguments.getSerializable("ARG_DATA");
        if (arguments.containsKey("ARG_INTERVAL")) {
            this.interval = (Interval) arguments.getParcelable("ARG_INTERVAL");
        }
        Bundle bundle = new Bundle();
        // A picker is added only on a fresh creation. After recreation, the fragment manager
        // restores the child itself, and adding another would stack a second picker.
        if (savedInstanceState == null) {
            Interval interval = this.interval;
            if (interval != null) {
                this.picker = new TimePickerFragment();
                // Only the time picker gets an indicator color, which is resolved from the
                // interval; both pickers get the initial value.
                bundle.putInt("ARG_INDICATOR_COLOR_REF", ColorResolver.resolve(getActivity(), interval));
            } else {
                this.picker = new DigitPickerFragment();
            }
            bundle.putInt("ARG_INDICATOR_INITIAL_VALUE", this.intervalData.value);
            this.picker.setArguments(bundle);
            FragmentManager supportFragmentManager = getChildFragmentManager();
            supportFragmentManager.beginTransaction().add(R.id.container, this.picker, "TAG_VALUE_PICKER_FRAGMENT").commit();
        } else {
            this.picker = (NumericPadFragment) getChildFragmentManager().findFragmentByTag("TAG_VALUE_PICKER_FRAGMENT");
        }
        TSPActionBar actionBar = (TSPActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(this.intervalData.titleRes);
        actionBar.showBackButton();
        if (this.interval != null) {
            AdvancedIntervalClickListener advancedListener = new AdvancedIntervalClickListener(this);
            ImageView imageButton = actionBar.imageButton;
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(R.drawable.selector_btn_interval_advanced);
            imageButton.setOnClickListener(advancedListener);
            ((LinearLayout.LayoutParams) imageButton.getLayoutParams()).setMargins(0, 0, actionBar.imageButtonMargin, 0);
            this.actionImage = actionBar.getImageButton();
            // The pulse plays while the preference is absent or true, because the default is true.
            if (this.prefs.getBoolean("should_show_advanced_interval_settings_animations", true)) {
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.actionImage, View.ALPHA, 1.0f, 0.0f);
                this.pulseAnimator = ofFloat;
                // A repeat count of 3 gives four runs of 1500 ms, each fading from 1 to 0 and
                // restarting at 1, so the pulse lasts about 6 seconds in all.
                ofFloat.setRepeatCount(3);
                this.pulseAnimator.setDuration(1500);
                this.pulseAnimator.setInterpolator(new LinearInterpolator());
                this.pulseAnimator.addListener(new IntervalAnimationListener(this));
                this.pulseAnimator.start();
            }
        }
        AppTracker.getInstance();
        label();
        return view;
    }

    /**
     * The tracking branch runs only when the picked value differs from the value the screen opened
     * with.
     */
    @Override
    public final void onDestroy() {
        if (this.intervalData.value != this.picker.getPickedValue()) {
            String.format("%s %s %s", this.intervalData.label, Integer.valueOf(this.picker.getPickedValue()), "picked");
            AppTracker.getInstance();
        }
        super.onDestroy();
    }

    /**
     * The picked value is stored as a string in the column named by columnName for row presetId.
     * For example, presetId 7, column "sets" and value 12 update CONTENT_URI/7 with sets = "12".
     * This happens on every pause, whether or not the value changed.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Context context = getActivity();
        IntervalData data = this.intervalData;
        int i = data.presetId;
        String str = data.columnName;
        String valueOf = String.valueOf(this.picker.getPickedValue());
        Uri preset = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, String.valueOf(i));
        ContentValues contentValues = new ContentValues();
        contentValues.put(str, valueOf);
        context.getContentResolver().update(preset, contentValues, null, null);
    }

    /**
     * For example, the label "Cooldown" gives "Cooldown duration picker".
     */
    @Override
    public final String label() {
        return String.format("%s duration picker", this.intervalData.label);
    }

    /**
     * Serializable so that it can travel in the ARG_DATA bundle entry. presetId and columnName
     * locate the cell to update, label feeds the tracking text, titleRes sets the action bar title
     * and value seeds the picker.
     */
    public static final class IntervalData implements Serializable {
        public int presetId;
        public String columnName;
        public String label;
        public int titleRes;
        public int value;
    }
}
