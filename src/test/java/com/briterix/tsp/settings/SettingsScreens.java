package com.briterix.tsp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.IntervalSettingsActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.provider.PresetsContentProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import workout.ListItem;
import workout.ToggleItem;

/**
 * The screens of the settings area as the user goes through them: Settings opened from Home's
 * settings button, the screens its rows open, and the back button, with results handed back as
 * Android does.
 */
abstract class SettingsScreens {

    ActivityController<SettingsActivity> settings;

    /**
     * The screens started for a result, with their request.
     */
    final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

    /**
     * Home's settings button: after its pulse, Settings opens with the loaded preset.
     */
    SettingsActivity openSettings() throws Exception {
        return openSettings(() -> {
        });
    }

    /**
     * The same, with what the user has done meanwhile on the home screen.
     */
    SettingsActivity openSettings(Runnable meanwhile) throws Exception {
        Activity home = Launch.fromLauncher().get();
        meanwhile.run();
        home.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings = Launch.next(SettingsActivity.class);
        settle(settings.get());
        return settings.get();
    }

    /**
     * Runs the main looper until the screen's fragments have loaded their data.
     */
    static void settle(FragmentActivity screen) throws InterruptedException {
        Launch.until(() -> screen.isFinishing() || screen.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f.isAdded() && LoaderManager.getInstance(f).hasRunningLoaders()));
    }

    /**
     * The row of a settings list (the screen's one list) with this title, as its adapter shows it.
     */
    static View row(Activity screen, String title) {
        ListView list = screen.findViewById(screen instanceof SettingsActivity ? R.id.settings_listview
                : screen instanceof IntervalSettingsActivity ? R.id.ac_interval_advanced_listview : R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ToggleItem) {
                continue;
            }
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.row_settings_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String subtitle(Activity screen, String title) {
        return ((TextView) row(screen, title).findViewById(R.id.row_settings_subtitle)).getText().toString();
    }

    /**
     * Asserts the row's subtitle once the list has reloaded what a change of the presets table
     * makes it reload.
     */
    static void assertSubtitle(String expected, Activity screen, String title) throws InterruptedException {
        try {
            Launch.until(() -> expected.equals(subtitle(screen, title)));
        } catch (AssertionError e) {
            assertEquals(expected, subtitle(screen, title));
        }
    }

    /**
     * The rows of the settings list, section titles included, in order.
     */
    static List<ListItem> items(Activity screen) {
        ListView list = screen.findViewById(R.id.settings_listview);
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((ListItem) list.getAdapter().getItem(i));
        }
        return items;
    }

    static List<String> subtitles(Activity screen) {
        return items(screen).stream().map(item -> item.subtitle).collect(Collectors.toList());
    }

    /**
     * Taps the view; the screen it opens comes on top of the given one, which pauses and stops.
     */
    <T extends FragmentActivity> ActivityController<T> open(ActivityController<?> under, View view, Class<T> type)
            throws InterruptedException {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the newest start comes first; the older ones are dropped
        ShadowActivity.IntentForResult request = shadowOf(under.get()).getNextStartedActivityForResult();
        while (shadowOf(under.get()).getNextStartedActivityForResult() != null) {
            continue;
        }
        under.pause().stop();
        ActivityController<T> screen = Launch.next(type);
        if (request.requestCode >= 0) {
            requests.put(screen.get(), request);
        }
        settle(screen.get());
        return screen;
    }

    /**
     * The top screen's back button: as on a device it finishes, and the screen under it comes back.
     */
    void back(ActivityController<? extends Activity> top, ActivityController<? extends FragmentActivity> under)
            throws InterruptedException {
        top.get().findViewById(R.id.ab_app_icon_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.get().isFinishing());
        returned(under, top);
    }

    /**
     * The screens on top have ended: the one under them comes back and gets their results where it
     * asked for one, as Android hands them on (after onStart, before onResume). A screen that ends
     * without finishing (the system closed it) answers RESULT_CANCELED with no data.
     */
    @SafeVarargs
    final void returned(ActivityController<? extends FragmentActivity> under, ActivityController<? extends Activity>... tops)
            throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> top : tops) {
            top.pause().stop().destroy();
        }
        under.restart();
        for (ActivityController<? extends Activity> top : tops) {
            ShadowActivity.IntentForResult request = requests.remove(top.get());
            if (request != null) {
                ShadowActivity result = shadowOf(top.get());
                shadowOf(under.get()).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
            }
        }
        under.resume();
        settle(under.get());
    }

    /**
     * Taps the row of a list picker with this label.
     */
    static void pick(Activity picker, String label) {
        row(picker, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The labels a list picker shows checked.
     */
    static List<String> checked(Activity picker) {
        ListView list = picker.findViewById(R.id.listview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.row_settings_additional_button).getVisibility() == View.VISIBLE) {
                labels.add(((TextView) row.findViewById(R.id.row_settings_title)).getText().toString());
            }
        }
        return labels;
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.settings_screen_name_text_view)).getText().toString();
    }

    /**
     * The digits the time pad (h, mm, ss) or the digit pad shows, from left to right.
     */
    static String pad(Activity measure) {
        int[] time = {R.id.hours_textview, R.id.minutes_textview_dozens, R.id.minutes_textview_dozens_ones,
                R.id.seconds_textview_dozens, R.id.seconds_textview_ones};
        int[] digits = {R.id.dozens_textview, R.id.ones_textview};
        StringBuilder text = new StringBuilder();
        for (int id : measure.findViewById(R.id.hours_textview) != null ? time : digits) {
            text.append(((TextView) measure.findViewById(id)).getText());
        }
        return text.toString();
    }

    static void type(Activity measure, int... keys) {
        int[] ids = {R.id.tvp_0_numeric_button, R.id.tvp_1_numeric_button, R.id.tvp_2_numeric_button,
                R.id.tvp_3_numeric_button, R.id.tvp_4_numeric_button, R.id.tvp_5_numeric_button,
                R.id.tvp_6_numeric_button, R.id.tvp_7_numeric_button, R.id.tvp_8_numeric_button,
                R.id.tvp_9_numeric_button};
        for (int key : keys) {
            measure.findViewById(ids[key]).performClick();
        }
    }

    /**
     * A column of the current preset (row 1) as stored.
     */
    static String stored(String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                PresetsContentProvider.PRESET_ITEM_URI, new String[]{column}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
