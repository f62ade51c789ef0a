/*
 * Hosts MeasureFragment on a frame coloured from the theme. It hands the intent's EXTRA_DATA and
 * optional EXTRA_INTERVAL to the fragment as ARG_DATA and ARG_INTERVAL.
 */
package com.briterix.tsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.activity.ThemedActivity;
import app.settings.MeasureFragment;
import workout.Interval;

import com.briterix.tsp.R;

public class MeasureActivity extends ThemedActivity {

	/**
	 * Main fragment displaying the measure settings.
	 */
	public MeasureFragment fragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout view = new FrameLayout(this);
		TypedValue value = new TypedValue();
		// The attribute is resolved through references, and value.data is then used directly as
		// the background colour.
		getApplicationContext().getTheme().resolveAttribute(R.attr.settingsContentMarginBackground, value, true);
		view.setBackgroundColor(value.data);

		view.setId(R.id.fragment_container);
		setContentView(view);

		if (savedInstanceState == null) {

			Bundle args = new Bundle();
			Intent intent = getIntent();

			MeasureFragment.IntervalData intervalData = (MeasureFragment.IntervalData) intent.getSerializableExtra("EXTRA_DATA");
			// Stored even when the extra is absent, in which case the argument is null.
			args.putSerializable("ARG_DATA", intervalData);

			// ARG_INTERVAL is put only when the intent carries EXTRA_INTERVAL; otherwise the key
			// is absent from the arguments.
			if (intent.hasExtra("EXTRA_INTERVAL")) {
				Interval interval = intent.getParcelableExtra("EXTRA_INTERVAL");
				args.putParcelable("ARG_INTERVAL", interval);
			}

			fragment = new MeasureFragment();
			fragment.setArguments(args);

			// Add the fragment to the frame.
			FragmentManager fm = getSupportFragmentManager();
			// Added under the tag that the lookup after recreation uses.
			fm.beginTransaction().add(R.id.fragment_container, fragment, "core_fragment").commit();

		} else {

			fragment = (MeasureFragment) getSupportFragmentManager().findFragmentByTag("core_fragment");
		}

	}
}
