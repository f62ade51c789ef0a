/*
 * Hosts an ArrangeSongsFragment in R.id.container and passes alert-dialog button clicks on to it.
 * On first creation a new fragment is added under ArrangeSongsFragment.TAG. After recreation the
 * fragment manager has restored it, so it is looked up by that tag and dialog callbacks reach the
 * attached instance.
 */
package com.briterix.tsp.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.briterix.tsp.R;
import app.activity.ThemedActivity;
import app.settings.ArrangeSongsFragment;
import dialogs.AlertDialogFragment;

public class ArrangeSongsActivity extends ThemedActivity implements AlertDialogFragment.ButtonListener {

    /**
     * Assigned in onCreate on both paths, and onDialogButton dereferences it without a null check.
     */
    public ArrangeSongsFragment arrangeFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presets);
        if (savedInstanceState == null) {
            arrangeFragment = new ArrangeSongsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, arrangeFragment, ArrangeSongsFragment.TAG)
                    .commit();
        } else {
            arrangeFragment = (ArrangeSongsFragment) getSupportFragmentManager().findFragmentByTag(ArrangeSongsFragment.TAG);
        }
    }

    @Override
    public final void onDialogButton(AlertDialogFragment dialogFragment, DialogInterface dialogInterface, int which) {
        arrangeFragment.onDialogButton(dialogFragment, dialogInterface, which);
    }
}
