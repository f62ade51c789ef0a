/*
 * Applies the theme chosen in app settings to each activity before it is created, and restarts the
 * activity when that setting changed while the activity was in the background. onPause records the
 * theme in effect and onRestart compares it against the current setting through checkTheme. On a
 * mismatch, checkTheme finishes the activity and relaunches the same class with an extra flag,
 * which subclasses read through shouldProcessThemeChange and clear with
 * reportThemeChangeProcessed.
 */
package com.briterix.tsp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briterix.tsp.util.AppSettings;

public class BaseActivity extends Activity {

    private static final String EXTRA_SHOULD_PROCESS_THEME_CHANGE
            = "EXTRA_SHOULD_PROCESS_THEME_CHANGE";

    private boolean shouldProcessThemeChange;
    private int lastSeenAppTheme;

    public void checkTheme() {
        // A restart is needed only when the stored setting differs from the theme recorded at the
        // last onPause or onCreate.
        if (lastSeenAppTheme != AppSettings.getInstance(this).getAppThemeRes()) {
            Intent intent = new Intent(this, this.getClass());
            intent.putExtra(EXTRA_SHOULD_PROCESS_THEME_CHANGE, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Calling overridePendingTransition(0, 0) right after finish suppresses the exit
            // animation, and FLAG_ACTIVITY_NO_ANIMATION suppresses the enter animation, so the
            // relaunch looks like an in-place theme swap.
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views created afterwards use it.
        setTheme(AppSettings.getInstance(this).getAppThemeRes());
        super.onCreate(savedInstanceState);
        lastSeenAppTheme = AppSettings.getInstance(this).getAppThemeRes();
        // The flag keeps its default of false unless the relaunch intent carries the extra.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_SHOULD_PROCESS_THEME_CHANGE)) {
            shouldProcessThemeChange = getIntent()
                    .getBooleanExtra(EXTRA_SHOULD_PROCESS_THEME_CHANGE, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastSeenAppTheme = AppSettings.getInstance(this).getAppThemeRes();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkTheme();
    }

    public void reportThemeChangeProcessed() {
        shouldProcessThemeChange = false;
    }

    public boolean shouldProcessThemeChange() {
        return shouldProcessThemeChange;
    }
}
