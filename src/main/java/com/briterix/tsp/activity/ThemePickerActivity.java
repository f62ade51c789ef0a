/*
 * Theme list picker that stores the chosen theme as soon as an item is tapped. When the tap
 * changes the applied theme, it relaunches itself so the new theme takes effect, with the tapped
 * position checked.
 */
package com.briterix.tsp.activity;

import android.content.Intent;

import app.core.Settings2;

public class ThemePickerActivity extends SettingsListValuePickerActivity {

    /**
     * Stays -1 until the first selection.
     */
    public int lastThemePosition = -1;

    /**
     * Starts a copy of this screen from its own intent without animation, then finishes this one
     * with no transition, so the swap appears in place.
     */
    public final void restartWithNewTheme(){

        getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onSelected(int position) {
        // Theme value stored for each list position
        int[] values = new int[]{1, 0};
        // Position 0 stores theme 1 and position 1 stores theme 0; any other position throws
        // ArrayIndexOutOfBoundsException.
        int theme = values[position];
        Settings2.getInstance().editor.putInt("app_theme", theme).commit();
        // Restart only when the pick changed the theme, with the new position checked.
        if(appliedTheme != Settings2.getInstance().getAppTheme()) {
            // Written onto the intent before the restart so the relaunched picker shows this
            // position checked.
            getIntent().putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{position});
            Settings2.getInstance().editor.putInt("selected_theme", position).commit();
            restartWithNewTheme();
        }
        lastThemePosition = position;
    }
}
