package app.settings;

import android.content.Intent;
import android.view.View;

import com.briterix.tsp.activity.IntervalSettingsActivity;

/**
 * The measure screen's advanced button: opens the interval's own settings (its beep, and for rest
 * intervals the skip-last-rest choice).
 */
public final class AdvancedIntervalClickListener implements View.OnClickListener {

    public final MeasureFragment fragment;

    public AdvancedIntervalClickListener(MeasureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.requireActivity(), IntervalSettingsActivity.class);
        intent.putExtra("EXTRA_INTERVAL", fragment.interval);
        intent.putExtra("EXTRA_UINAME", fragment.getString(fragment.intervalData.titleRes));
        fragment.startActivity(intent);
    }
}
