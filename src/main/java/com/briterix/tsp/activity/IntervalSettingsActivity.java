/*
 * Hosts an IntervalSettingsFragment in a FrameLayout built in code and forwards activity results
 * to it. The fragment is created and tagged "core_fragment" on first launch, or found by that tag
 * after recreation. This way the field refers to the attached instance when onActivityResult
 * forwards to it.
 */
package com.briterix.tsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.briterix.tsp.R;
import app.activity.ThemedActivity;
import app.settings.IntervalSettingsFragment;

public class IntervalSettingsActivity extends ThemedActivity{

    public IntervalSettingsFragment intervalFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.fragment_container);
        setContentView(root);
        if(savedInstanceState == null){
            intervalFragment = new IntervalSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, intervalFragment,"core_fragment")
                    .commit();
        } else {
            intervalFragment = (IntervalSettingsFragment) getSupportFragmentManager().findFragmentByTag("core_fragment");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are passed on for the fragment to handle.
        intervalFragment.onActivityResult(requestCode, resultCode, data);
    }
}
