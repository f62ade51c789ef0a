/*
 * Checks the settings screens end to end under Robolectric, using the helpers of SettingsScreens.
 * Settings is opened from the home screen; measure pads are opened from its rows, typed on and
 * closed with back. Picker answers are fed straight into SettingsActivity.onActivityResult. Each
 * change is then read back from the presets provider, from Settings2's preferences and from the
 * row subtitles.
 */
package com.briterix.tsp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.MeasureActivity;
import com.briterix.tsp.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.beep.BeepRegistry;
import app.core.Settings2;
import voice.AlertRuleRegistry;

/**
 * The rules the settings jobs rest on: the column each measure row writes and the pad it opens,
 * the values the pads can hold, what each picker's answer stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.DeviceBack.class)
public class SettingsRulesTest extends SettingsScreens {

    /**
     * Builds the data a list picker hands back: the checked row positions under
     * EXTRA_CHECKED_ITEMS_POSITIONS, in the order given; with no arguments, an empty array, which
     * means nothing is checked.
     */
    static Intent answer(int... positions) {
        return new Intent().putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", positions);
    }

    @Test
    public void eachMeasureRowOpensItsPadAndWritesItsColumn() throws Exception {
        SettingsActivity screen = openSettings();
        // Each entry holds the row title, the preset column that row writes, and the pad kind:
        // "time" for the h/mm/ss pad, "digits" for the two-digit pad.
        String[][] measures = {{"Initial countdown", "initial_countdown_time", "time"},
                {"Warmup", "initial_warmup_time", "time"}, {"Exercise", "initial_exercise_time", "time"},
                {"Rest", "initial_rest_time", "time"}, {"Sets", "sets", "digits"},
                {"Recovery", "initial_recovery_time", "time"}, {"Cycles", "cycles", "digits"},
                {"Cooldown", "cooldown_time", "time"}};
        for (String[] measure : measures) {
            // Settings stays the screen underneath, so back() below restarts it and hands it the
            // pad's result.
            ActivityController<MeasureActivity> pad = open(settings, row(screen, measure[0]), MeasureActivity.class);
            boolean time = measure[2].equals("time");
            // Only the time pad has an hours field; pad() in SettingsScreens tells the two pads
            // apart the same way.
            assertEquals(measure[0], time, pad.get().findViewById(R.id.hours_textview) != null);
            // only intervals have advanced settings
            assertEquals(measure[0], time, pad.get().findViewById(R.id.action_bar_image_button).isShown());
            // A single key 4 replaces the value shown, so the pad holds 4: 4 seconds on a time
            // pad, a count of 4 on a digit pad.
            type(pad.get(), 4);
            back(pad, settings);
            assertEquals(measure[0], "4", stored(measure[1]));
            // Only the subtitle text before its first space is compared; 4 seconds shows as
            // "00:04".
            assertEquals(measure[0], time ? "00:04" : "4", subtitle(screen, measure[0]).replaceAll(" .*", ""));
        }
    }

    @Test
    public void thePadsHoldTheirDigitsOnlyAndTheirBackKeyDropsTheLast() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<MeasureActivity> time = open(settings, row(screen, "Exercise"), MeasureActivity.class);
        // the first key replaces the value shown; beyond five digits the first one typed drops out
        type(time.get(), 1, 2, 3, 4, 5, 6);
        // Trace: 1 replaces the value shown, giving 00001; each later key shifts left, giving
        // 00012, 00123, 01234, 12345 and then 23456.
        assertEquals("23456", pad(time.get()));
        time.get().findViewById(R.id.back_button_layout).performClick();
        // The back key shifts the digits right and puts a 0 in front: 23456 becomes 02345.
        assertEquals("02345", pad(time.get()));
        type(time.get(), 9, 9, 9, 9, 9);
        assertEquals("99999", pad(time.get()));
        back(time, settings);
        // 9 h 99 min 99 s, the most the pad holds
        assertEquals(String.valueOf(9 * 3600 + 99 * 60 + 99), stored("initial_exercise_time"));
        time = open(settings, row(screen, "Exercise"), MeasureActivity.class);
        // 38439 s is 10 h 40 min 39 s, so the pad shows the value normalised, with a two-digit
        // hours field: 10 40 39.
        assertEquals("104039", pad(time.get()));
        back(time, settings);

        ActivityController<MeasureActivity> digits = open(settings, row(screen, "Sets"), MeasureActivity.class);
        // The loaded preset has 8 sets; trace 1 → 01, 2 → 12, 3 → 23, since only two digits fit.
        assertEquals("08", pad(digits.get()));
        type(digits.get(), 1, 2, 3);
        assertEquals("23", pad(digits.get()));
        digits.get().findViewById(R.id.back_button_layout).performClick();
        digits.get().findViewById(R.id.back_button_layout).performClick();
        // Two back keys empty the pad: 23 → 02 → 00, and 00 is stored as 0.
        assertEquals("00", pad(digits.get()));
        back(digits, settings);
        assertEquals("0", stored("sets"));
    }

    @Test
    public void eachPickerStoresTheChoiceAtItsPosition() throws Exception {
        SettingsActivity screen = openSettings();
        // A beep picker answers with the index of the beep in the registry's names, so the test
        // looks positions up there rather than hard-coding them.
        List<String> beeps = Arrays.asList(BeepRegistry.getBeepNames());
        Object[][] beepPickers = {{11, "interval_beep", "Interval beep", "Bell Gong"},
                {13, "continuous_beep", "Continuous beep", "Tock"}, {14, "three_second_beep", "Three-second beep", "Censor"},
                {15, "halfway_beep", "Halfway beep", "Off"}};
        for (Object[] picker : beepPickers) {
            screen.onActivityResult((int) picker[0], Activity.RESULT_OK, answer(beeps.indexOf((String) picker[3])));
            // Choosing Off stores an empty string, yet the subtitle still reads "Off".
            assertEquals(picker[3].equals("Off") ? "" : picker[3], Settings2.getInstance().prefs.getString((String) picker[1], null));
            assertEquals(picker[3], subtitle(screen, (String) picker[2]));
        }

        Object[][] listPickers = {{32, "shuffle", new String[]{"OFF", "SONGS", "ALBUMS"}},
                {33, "music_interruptions", new String[]{"IGNORE", "PAUSE"}},
                {51, "voice_assist_mode", new String[]{"OFF", "ENGLISH_AMERICAN", "ENGLISH_BRITISH"}},
                {62, "timer_display_mode", new String[]{"COUNT_DOWN", "COUNT_UP"}}};
        for (Object[] picker : listPickers) {
            String[] values = (String[]) picker[2];
            // Walks every position of each list picker; position i must store the i-th option
            // name.
            for (int position = values.length - 1; position >= 0; position--) {
                screen.onActivityResult((int) picker[0], Activity.RESULT_OK, answer(position));
                assertEquals(values[position], Settings2.getInstance().prefs.getString((String) picker[1], null));
            }
        }

        screen.onActivityResult(71, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_ENABLED", false));
        // The default of true makes the check prove that false was actually written.
        assertFalse(Settings2.getInstance().prefs.getBoolean("share_after_workout", true));

        // what to say: the rules at the checked positions, stored as their options and read back
        screen.onActivityResult(52, Activity.RESULT_OK, answer(0, 1, 5));
        // The positions are stored as the names of those rules' options; getVoiceAssistOptions
        // maps those names back to the same rules, in registry order.
        assertEquals(Set.of("WORKOUT", "NAMES", "HALFWAY"), Settings2.getInstance().prefs.getStringSet("voice_assist_options", null));
        assertEquals(List.of(AlertRuleRegistry.getAll().get(0), AlertRuleRegistry.getAll().get(1), AlertRuleRegistry.getAll().get(5)),
                Settings2.getInstance().getVoiceAssistOptions());
        // An empty answer stores no options at all.
        screen.onActivityResult(52, Activity.RESULT_OK, answer());
        assertTrue(Settings2.getInstance().getVoiceAssistOptions().isEmpty());

        // the theme picker has stored its position: Settings stores the theme and restarts under it
        Settings2.getInstance().editor.putInt("selected_theme", 1).commit();
        screen.onActivityResult(61, Activity.RESULT_OK, answer(1));
        // Default 1 in the read, so 0 proves the write; the answer's own position is not what gets
        // stored here.
        assertEquals(0, Settings2.getInstance().prefs.getInt("app_theme", 1));
        assertEquals(R.style.AppThemeBlack, Settings2.getInstance().getAppTheme());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theVibrationRowShowsOnlyWhereTheDeviceVibrates() throws Exception {
        // With no vibrator, the row must be dropped from the list.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(vibrator).setHasVibrator(false);
        SettingsActivity screen = openSettings();
        // A non-empty list shows the screen has loaded, so the missing row below is not just an
        // empty list.
        assertFalse(subtitles(screen).isEmpty());
        assertTrue(items(screen).stream().noneMatch(item -> item.title.equals("Interval vibration")));
    }
}
