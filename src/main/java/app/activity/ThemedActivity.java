/*
 * Applies the Settings2 theme when each activity is created, and restarts the activity when the
 * setting changed while it was stopped. appliedTheme is taken at creation and again on every
 * pause, then compared on restart.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.core.Settings2;

/**
 * Abstract Activity that stores the theme it was created with and
 * restarts itself (finish and start) when the app theme setting has changed.
 */

public abstract class ThemedActivity extends FragmentActivity {

    public int appliedTheme;

    public boolean shouldProcessThemeChange;

    public void recreateIfThemeChanged() {
        if (this.appliedTheme != Settings2.getInstance().getAppTheme()) {
            Intent intent = new Intent(this, this.getClass());
            // Copying the current extras keeps the restarted activity's input, and the added flag
            // lets the new instance set shouldProcessThemeChange.
            intent.putExtras(getIntent());

            intent.putExtra("EXTRA_SHOULD_PROCESS_THEME_CHANGE", true);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The old instance finishes before the new one starts, and NO_ANIMATION suppresses the
            // transition animation.
            this.finish();
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views inflated afterwards use it.
        setTheme(Settings2.getInstance().getAppTheme());
        super.onCreate(savedInstanceState);
        this.appliedTheme = Settings2.getInstance().getAppTheme();
        if (this.getIntent() != null &&
                this.getIntent().hasExtra("EXTRA_SHOULD_PROCESS_THEME_CHANGE")) {
            this.shouldProcessThemeChange = this.getIntent().getBooleanExtra(
                    "EXTRA_SHOULD_PROCESS_THEME_CHANGE", false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Re-read on pause, so onRestart reacts only to changes made after the activity left the
        // foreground.
        appliedTheme = Settings2.getInstance().getAppTheme();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        recreateIfThemeChanged();
    }
}
