/*
 * Hosts a ProUpgradeFragment in a FrameLayout built in code and forwards activity results and
 * alert-dialog button clicks to it. The fragment is added under "core_fragment" on first creation,
 * or found by that tag after recreation. onActivityResult checks the field for null before
 * forwarding, while onDialogButton forwards directly.
 */
package com.briterix.tsp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.briterix.tsp.R;
import app.activity.ThemedActivity;
import app.settings.ProUpgradeFragment;
import dialogs.AlertDialogFragment;

public class ProUpgradeActivity extends ThemedActivity implements AlertDialogFragment.ButtonListener{

    public ProUpgradeFragment upgradeFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.fragment_container);
        setContentView(root);
        if(savedInstanceState == null){
            upgradeFragment = new ProUpgradeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, upgradeFragment,"core_fragment")
                    .commit();
        } else {
            upgradeFragment = (ProUpgradeFragment) getSupportFragmentManager().findFragmentByTag("core_fragment");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // findFragmentByTag returns null when no fragment carries the tag; in that case the result
        // is dropped.
        if(upgradeFragment !=null) {
            upgradeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onDialogButton(AlertDialogFragment dialogFragment, DialogInterface dialogInterface, int which) {
        upgradeFragment.onDialogButton(dialogFragment, dialogInterface, which);
    }
}
