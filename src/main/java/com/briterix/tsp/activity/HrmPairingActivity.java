/*
 * Shows a HeartRateSelectionFragment inside a FrameLayout built in code with the id
 * R.id.fragment_container. The fragment is added only on first creation. After recreation the
 * fragment manager restores it under "core_fragment", so adding it again would stack a second
 * copy.
 */
package com.briterix.tsp.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.briterix.tsp.R;
import app.activity.ThemedActivity;
import app.settings.HeartRateSelectionFragment;

public class HrmPairingActivity extends ThemedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.fragment_container);
        setContentView(root);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HeartRateSelectionFragment(), "core_fragment")
                    .commit();

        } else {
            HeartRateSelectionFragment prefFragment = (HeartRateSelectionFragment) getSupportFragmentManager().findFragmentByTag("core_fragment");
        }
    }
}
