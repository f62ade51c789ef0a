package com.briterix.tsp.activity;

import android.os.Bundle;

import androidx.fragment.app.k0_2;
import androidx.fragment.app.l0_2;

import com.briterix.tsp.R;

import app.activity.ThemedActivity;
import app.settings.PresetsFragment;

/**
 * Hosts PresetsFragment in R.id.container.
 */
public class PresetsActivity extends ThemedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presets);

        // Adds the fragment under "r0" only on a fresh start; after recreation the restored one
        // stays, so it is never added twice.
        if (savedInstanceState == null) {
            l0_2 fm = D();
            androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fm);
            fragmentTransaction.g(R.id.container, new PresetsFragment(), "r0", 1);
            fragmentTransaction.d();
        } else {
            k0_2 fm = D();
            int defaultSelection = PresetsFragment.defaultSelection;
            PresetsFragment presetFragment = (PresetsFragment) fm.D("r0");
        }
    }

}
