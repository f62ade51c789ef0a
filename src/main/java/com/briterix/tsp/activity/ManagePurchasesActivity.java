/*
 * Shows ManagePurchasesFragment in a frame built in code.
 */
package com.briterix.tsp.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.activity.ThemedActivity;
import app.settings.ManagePurchasesFragment;

import com.briterix.tsp.R;

public class ManagePurchasesActivity extends ThemedActivity {

	public static final int defaultResult = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout view = new FrameLayout(this);
		// The fragment is added to the container with this id.
		view.setId(R.id.fragment_container);
		setContentView(view);

		// Added only on first creation; after recreation the fragment manager restores it, and no
		// field keeps a reference.
		if (savedInstanceState == null) {

			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction()
					.add(R.id.fragment_container, new ManagePurchasesFragment(), "manage_purchases_fragment")
					.commit();
		}
	}

}
