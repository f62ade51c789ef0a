/*
 * Hosts the arrange-tracks fragment in the activity's container and passes it the activity results
 * and alert-dialog clicks the activity receives. The fragment reference is set when the fragment
 * is first added or, after recreation, by looking it up under its tag.
 */
package com.briterix.tsp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.briterix.tsp.R;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.fragment.ArrangeTracksFragment;

public class ArrangeTracksActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {

    private ArrangeTracksFragment arrangeTracksFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (arrangeTracksFragment != null) {
            arrangeTracksFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_presets);

        // A null bundle means a fresh start, so the fragment is added here; on recreation the
        // framework has already restored the fragment, and only the field has to be found again by
        // tag.
        if (bundle == null) {
            getFragmentManager().beginTransaction()
                                .add(R.id.container, arrangeTracksFragment = new ArrangeTracksFragment(),
                                     ArrangeTracksFragment.DEFAULT_FRAGMENT_TAG)
                                .commit();
        } else {
            arrangeTracksFragment = (ArrangeTracksFragment) getFragmentManager().findFragmentByTag(ArrangeTracksFragment.DEFAULT_FRAGMENT_TAG);
        }
    }

    @Override
    public void onDialogFragmentClick(AlertDialogFragment dialogFragment, DialogInterface dialog, int which) {
        arrangeTracksFragment.onDialogFragmentClick(dialogFragment, dialog, which);
    }
}
