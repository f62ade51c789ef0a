/*
 * Edits a Workout preset passed in by the caller and returns it. onCreate hands the intent's
 * "preset" extra to a new SettingsFragment as an argument, or after recreation finds the fragment
 * by its class-name tag. Activity results and dialog clicks are forwarded to that fragment. finish
 * puts the fragment's current preset into a RESULT_OK intent, so closing through finish hands the
 * edited preset back.
 */
package com.briterix.tsp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.briterix.tsp.R;
import app.activity.ThemedActivity;
import app.settings.SettingsFragment;
import dialogs.AlertDialogFragment;
import workout.Workout;

public class SettingsActivity extends ThemedActivity implements AlertDialogFragment.ButtonListener {

    /**
     * The fragment's class name serves as the tag, so the lookup after recreation finds the same
     * fragment.
     */
    public static final String FRAGMENT_TAG =  SettingsFragment.class.getName();
    public SettingsFragment settingsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState==null) {
            settingsFragment = new SettingsFragment();
            Bundle args = new Bundle();
            Workout preset = getIntent().getParcelableExtra("preset");
            args.putParcelable("preset", preset);
            settingsFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, settingsFragment, FRAGMENT_TAG).commit();
        } else {
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        settingsFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void finish() {
        Intent intent = new Intent();
        intent.putExtra("preset",settingsFragment.preset);
        // The result must be set before super.finish(), because only a result set before finishing
        // is delivered to the caller.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public final void onDialogButton(AlertDialogFragment dialogFragment, DialogInterface dialogInterface, int which) {
        settingsFragment.onDialogButton(dialogFragment,dialogInterface,which);
    }
}
