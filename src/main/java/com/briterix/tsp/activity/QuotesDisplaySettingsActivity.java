/*
 * Shows the quote display settings in a FrameLayout built in code. A QuotesDisplayFragment is
 * added under the tag "quotes_display_fragment" on first creation only.
 */
package com.briterix.tsp.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.briterix.tsp.R;

import app.activity.ThemedActivity;
import app.settings.QuotesDisplayFragment;

public class QuotesDisplaySettingsActivity extends ThemedActivity {

    /**
     * Fixed at 0 by the static initializer below.
     */
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.fragment_container);
        setContentView(layout);

        // On recreation the fragment manager restores the fragment itself, so nothing is added
        // again.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();

            QuotesDisplayFragment fragment = new QuotesDisplayFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment, "quotes_display_fragment").commit();
        }
    }
}
