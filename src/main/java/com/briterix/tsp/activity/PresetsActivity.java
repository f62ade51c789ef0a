/*
 * Shows the presets screen by placing a PresetsFragment, tagged "r0", in the container of
 * activity_presets on first creation. After recreation the else branch only reads
 * PresetsFragment.defaultSelection and looks up the restored fragment by its tag.
 */
package com.briterix.tsp.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briterix.tsp.R;

import app.activity.ThemedActivity;
import app.settings.PresetsFragment;

public class PresetsActivity extends ThemedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presets);

        // The fragment is added only when there is no saved state, so a restored one is never
        // duplicated.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.container, new PresetsFragment(), "r0");
            fragmentTransaction.commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            int defaultSelection = PresetsFragment.defaultSelection;
            PresetsFragment presetFragment = (PresetsFragment) fm.findFragmentByTag("r0");
        }
    }

}
