/*
 * Hosts HrmSettingsFragment in a frame built in code and forwards alert dialog button presses to
 * it.
 */
package com.briterix.tsp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.activity.ThemedActivity;
import dialogs.AlertDialogFragment;
import app.settings.HrmSettingsFragment;

import com.briterix.tsp.R;

public class HrmSettingsActivity extends ThemedActivity implements AlertDialogFragment.ButtonListener {

	public HrmSettingsFragment fragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout view = new FrameLayout(this);
		// The container id lets the transaction below place the fragment in this frame.
		view.setId(R.id.fragment_container);
		setContentView(view);

		if (savedInstanceState == null) {

			fragment = new HrmSettingsFragment();

			// Add the fragment to the frame.
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.fragment_container, fragment, "core_fragment").commit();

		} else {
			// After recreation the restored fragment is found under the same tag, so fragment is
			// set on both paths, which onDialogButton needs.
			fragment = (HrmSettingsFragment) getSupportFragmentManager().findFragmentByTag("core_fragment");
		}
	}


    @Override
    public final void onDialogButton(AlertDialogFragment dialog, DialogInterface dialogInterface, int which) {
        fragment.onDialogButton(dialog, dialogInterface, which);
    }


}
