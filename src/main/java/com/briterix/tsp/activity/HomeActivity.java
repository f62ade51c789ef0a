/*
 * Hosts the HomeFragment, relays results and back presses to it, and routes exits to MainActivity.
 * onCreate adds or restores the fragment under "core_fragment" and registers this activity as its
 * HomeNavigator, so the fragment can call notifyExit. A notification-click intent stops the
 * workout service when both a session and the service exist; otherwise it flags the fragment to
 * stop it later. Exits go through returnToMainActivity, which asks MainActivity to stop and
 * finishes this activity.
 */
package com.briterix.tsp.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.briterix.tsp.R;
import app.activity.ThemedActivity;
import app.core.HomeNavigator;
import app.settings.HomeFragment;

public class HomeActivity extends ThemedActivity implements HomeNavigator {

    public HomeFragment homeFragment;
    /**
     * Not acquired here; onDestroy releases it only if it was set and is still held.
     */
    public PowerManager.WakeLock wakeLock;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, homeFragment, "core_fragment")
                    .commit();
        } else {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("core_fragment");
        }
        // Done after either branch, so both a new and a restored fragment get this activity as
        // navigator.
        homeFragment.hostNavigator = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if ("ACTION_NOTIFICATION_PANE_CONTROLS_NOTIFICATION_CLICK".equals(intent.getAction())) {
            if(homeFragment.workoutSession != null && homeFragment.sessionService != null) {
                homeFragment.stopWorkoutService();
            } else{
                // Records the stop request on the fragment when the session and service are not
                // both available.
                homeFragment.pendingServiceStop = true;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        homeFragment.onActivityResult(requestCode, resultCode,data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public final void notifyExit() {
        returnToMainActivity();
    }

    public final void returnToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // MainActivity.onNewIntent checks this "Action" value to set stopRequested and finish.
        intent.putExtra("Action", "stop service");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // The fragment decides how back is handled; without a fragment the activity goes straight
        // back to MainActivity.
        if(homeFragment!=null) {
            homeFragment.handleBackPressed();
        } else{
            returnToMainActivity();
        }
    }

}
