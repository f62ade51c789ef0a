/*
 * Checks a fresh start of the app. The presets content provider holds four seeded presets, and a
 * second onCreate on the same data leaves them unchanged. The user starts without pro status or a
 * stored upgrade price, and the timer notification channel exists. The launcher path ends on Home
 * with the first preset's name shown.
 */
package com.briterix.tsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.HomeActivity;
import com.briterix.tsp.provider.PresetsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.Settings2;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * The cast only holds while the test application configured for Robolectric is a
     * TspApplication subclass.
     */
    private final TspApplication app = (TspApplication) RuntimeEnvironment.getApplication();

    /**
     * Reads the name column of every preset through the content resolver, sorted by _id so the
     * list follows insertion order; try-with-resources closes the cursor even when an assertion
     * later fails.
     */
    private List<String> presetNames() {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(PresetsContentProvider.CONTENT_URI, new String[]{"name"}, null, null, "_id")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void firstStartSeedsFourPresetsOnceAndLeavesTheUserFree() {
        // Runs what start-up posted to the main looper, so any seeding it queued is done before
        // the first query.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seeded = List.of("Tabata", "Tabata", "Tabata 3 cycles", "HIIT");
        assertEquals(seeded, presetNames());

        // Starting the application again on the same database must not seed a second time: the
        // list must still be the same four names.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seeded, presetNames());

        assertFalse(Settings2.getInstance().isProUser());
        assertFalse(Settings2.getInstance().prefs.contains("pro_upgrade_cost"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("timer_notifications"));
    }

    @Test
    public void launcherReachesTheHomeScreen() throws Exception {
        // fromLauncher follows each activity the app starts in turn, so this is the screen reached
        // after any screens on the way.
        Activity home = Launch.fromLauncher().get();
        assertEquals(HomeActivity.class, home.getClass());
        TextView presetName = home.findViewById(R.id.home_info_layout_loaded_preset_name_second_part);
        assertTrue(presetName.isShown());
        assertEquals("Tabata", presetName.getText().toString());
    }
}
