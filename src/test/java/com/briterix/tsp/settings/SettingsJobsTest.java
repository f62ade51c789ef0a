/*
 * Drives the settings screen end to end under Robolectric, with the DeviceBack shadow in place. A
 * test opens SettingsActivity, clicks a row to start its picker under the inherited settings
 * controller, picks a value, goes back, and then checks the stored preference through Settings2
 * along with the row's subtitle. Nested screens, such as the interval settings reached from a
 * measure, are opened under their parent's controller. Pro status comes from PaidStore; the test
 * that buys clears it in finally, so the other tests see a free user with upgrade prompts and no
 * chimes.
 */
package com.briterix.tsp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.PaidStore;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.BeepPickerActivity;
import com.briterix.tsp.activity.BooleanPickerActivity;
import com.briterix.tsp.activity.GoogleFitSettingsActivity;
import com.briterix.tsp.activity.IntervalSettingsActivity;
import com.briterix.tsp.activity.ManagePurchasesActivity;
import com.briterix.tsp.activity.MeasureActivity;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.activity.QuotesDisplaySettingsActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;
import com.briterix.tsp.activity.ThemePickerActivity;
import com.briterix.tsp.activity.VoiceAssistOptionsActivity;
import com.briterix.tsp.activity.VoiceAssistSpeakerActivity;
import com.briterix.tsp.provider.SongsContentProvider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.beep.SoundPlayer;
import app.core.Settings2;
import voice.AlertRule;
import workout.Workout;

/**
 * The jobs of the settings screen, each from Home's settings button through the real
 * screens, as the user sees them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.DeviceBack.class)
public class SettingsJobsTest extends SettingsScreens {

    @Test
    public void theListShowsEachSectionAndCurrentValueAndBackReturnsThePreset() throws Exception {
        // The preferences are written before the screen opens so the list builds its subtitles
        // from them; stored codes such as ALBUMS and COUNT_UP come out as the labels Albums and
        // Count up.
        Settings2.getInstance().editor.putString("shuffle", "ALBUMS").putString("interval_beep", "Air Horn")
                .putString("timer_display_mode", "COUNT_UP")
                .putBoolean("display_quotes_enabled", false).commit();
        SettingsActivity screen = openSettings();

        // Rows of type 1 are the section headers, so filtering on that type gives the section
        // order top to bottom.
        assertEquals(List.of("Measures", "Presets", "Music", "Sounds", "Voice assist", "Display", "Share", "Sundries"),
                items(screen).stream().filter(item -> item.type == 1).map(item -> item.title).collect(Collectors.toList()));
        // These come from the factory preset passed in: a 20-second exercise shows as 00:20 and
        // its 8 sets as "8 Sets".
        assertEquals("00:20", subtitle(screen, "Exercise"));
        assertEquals("8 Sets", subtitle(screen, "Sets"));
        assertEquals("Albums", subtitle(screen, "Shuffle"));
        assertEquals("Air Horn", subtitle(screen, "Interval beep"));
        assertEquals("Count up", subtitle(screen, "Timer displays"));
        assertEquals("Off", subtitle(screen, "Quotes"));

        // the back key
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full press, down then up, finishes the screen with RESULT_OK and hands back the preset
        // under the "preset" extra.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Workout preset = shadowOf(screen).getResultIntent().getParcelableExtra("preset");
        assertEquals("Tabata", preset.name);
        assertEquals(20, preset.exercise.time);
    }

    @Test
    public void aMeasureSavesThePadValueToThePresetWhenItCloses() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<MeasureActivity> measure = open(settings, row(screen, "Exercise"), MeasureActivity.class);
        assertEquals("Exercise", title(measure.get()));
        // The pad shows the time as five digits, so 20 seconds reads 00020.
        assertEquals("00020", pad(measure.get()));

        // Typing starts a fresh entry that fills from the right, so 1, 3, 0 give 00130 rather than
        // being appended to 00020.
        type(measure.get(), 1, 3, 0);
        assertEquals("00130", pad(measure.get()));
        back(measure, settings);

        // 00130 is read as 1 minute 30 seconds, so 1×60+30 = 90 is stored as the string "90" and
        // the row shows 01:30.
        assertEquals("90", stored("initial_exercise_time"));
        assertEquals("01:30", subtitle(screen, "Exercise"));
        // The action bar's app icon also returns the edited preset, so its exercise time must be
        // 90.
        screen.findViewById(R.id.ab_app_icon_layout).performClick();
        Workout preset = shadowOf(screen).getResultIntent().getParcelableExtra("preset");
        assertEquals(90, preset.exercise.time);
    }

    @Test
    public void theAdvancedButtonSetsTheIntervalBeepAndSkippingTheLastRest() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<MeasureActivity> measure = open(settings, row(screen, "Rest"), MeasureActivity.class);
        // The advanced screen is started by the measure screen's action bar button, so it is
        // opened under the measure controller rather than under settings.
        ActivityController<IntervalSettingsActivity> advanced = open(measure,
                measure.get().findViewById(R.id.action_bar_image_button), IntervalSettingsActivity.class);
        assertEquals("Rest settings", title(advanced.get()));
        assertEquals("Off", subtitle(advanced.get(), "Beep"));

        ActivityController<BeepPickerActivity> beeps = open(advanced, row(advanced.get(), "Beep"), BeepPickerActivity.class);
        pick(beeps.get(), "Gym Whistle");
        back(beeps, advanced);
        // The picker's choice is stored under rest_beep as soon as the beep picker returns to the
        // advanced screen.
        assertEquals("Gym Whistle", stored("rest_beep"));
        assertSubtitle("Gym Whistle", advanced.get(), "Beep");

        // This subtitle puts the skip flag into words rather than showing Yes or No.
        assertEquals("The last rest of each cycle is kept", subtitle(advanced.get(), "Skip last rest"));
        ActivityController<BooleanPickerActivity> skip = open(advanced, row(advanced.get(), "Skip last rest"),
                BooleanPickerActivity.class);
        pick(skip.get(), "Yes");
        back(skip, advanced);
        // The Yes answer is stored as "1" under skip_last_rest_in_cycle.
        assertEquals("1", stored("skip_last_rest_in_cycle"));
        assertSubtitle("The last rest of each cycle is skipped", advanced.get(), "Skip last rest");
    }

    @Test
    public void musicRowsCountTheSongsAndPickShuffleAndInterruptions() throws Exception {
        // The song is inserted in the setup handed to openSettings, so the Select songs row counts
        // one provider row and uses the singular "1 song".
        SettingsActivity screen = openSettings(() -> {
            ContentValues song = new ContentValues();
            song.put("uri", "content://media/external/audio/media/1");
            song.put("title", "Song");
            RuntimeEnvironment.getApplication().getContentResolver().insert(SongsContentProvider.CONTENT_URI, song);
        });
        assertEquals("1 song", subtitle(screen, "Select songs"));

        ActivityController<SettingsListValuePickerActivity> shuffle = open(settings, row(screen, "Shuffle"),
                SettingsListValuePickerActivity.class);
        assertEquals("Shuffle music", title(shuffle.get()));
        // checked returns the labels of the marked rows, so a one-item list shows a single choice
        // with Off as the default.
        assertEquals(List.of("Off"), checked(shuffle.get()));
        View mark = ((ListView) shuffle.get().findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.row_settings_additional_button);
        // The selection mark must keep the size set by selection_dot_width_height.
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.selection_dot_width_height), mark.getHeight());
        pick(shuffle.get(), "Shuffle albums");
        back(shuffle, settings);
        // The picker's long label "Shuffle albums" is stored as the code ALBUMS, and the list then
        // shows the short form Albums.
        assertEquals("ALBUMS", Settings2.getInstance().prefs.getString("shuffle", null));
        assertEquals("Albums", subtitle(screen, "Shuffle"));

        ActivityController<SettingsListValuePickerActivity> interruptions = open(settings, row(screen, "Interruptions"),
                SettingsListValuePickerActivity.class);
        // The default keeps music playing; picking Pause stores PAUSE and shortens the subtitle to
        // Pause.
        assertEquals(List.of("Keep playing during beeps and voice"), checked(interruptions.get()));
        pick(interruptions.get(), "Pause during beeps and voice");
        back(interruptions, settings);
        assertEquals("PAUSE", Settings2.getInstance().prefs.getString("music_interruptions", null));
        assertEquals("Pause", subtitle(screen, "Interruptions"));
    }

    @Test
    public void soundRowsPreviewAndPickABeepAndSwitchVibration() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<BeepPickerActivity> beeps = open(settings, row(screen, "Interval beep"), BeepPickerActivity.class);
        assertEquals(List.of("Short Beep"), checked(beeps.get()));
        // the chimes are for pro users
        assertThrows(AssertionError.class, () -> row(beeps.get(), "Chime"));

        pick(beeps.get(), "Air Horn");
        // The main looper is run so that the preview started by the pick is playing before the
        // first player is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        SoundPlayer preview = beeps.get().playingPlayers.get(0);
        assertEquals("Air Horn", preview.sound.key);
        assertTrue(preview.player.isPlaying());
        back(beeps, settings);
        assertEquals("Air Horn", Settings2.getInstance().prefs.getString("interval_beep", null));
        assertEquals("Air Horn", subtitle(screen, "Interval beep"));

        // Vibration has no picker: a click on the row flips the preference from false to true and
        // checks the row's switch in place.
        row(screen, "Interval vibration").performClick();
        assertTrue(Settings2.getInstance().prefs.getBoolean("interval_vibration", false));
        assertTrue(((SwitchMaterial) row(screen, "Interval vibration").findViewById(R.id.row_settings_switch)).isChecked());
    }

    @Test
    public void theSpeakerPickerSpeaksATestPhraseOrOffersVoiceDataAndStoresTheVoice() throws Exception {
        // the engine has American English (as a variant of it: it answers "country available")
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "POSIX"));
        Intent installer = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // The installer intent is registered with the package manager so the speaker picker has an
        // activity it can start for ACTION_INSTALL_TTS_DATA.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(installer, new ResolveInfo());
        SettingsActivity screen = openSettings();
        ActivityController<VoiceAssistSpeakerActivity> speaker = open(settings, row(screen, "Speaker"),
                VoiceAssistSpeakerActivity.class);
        assertEquals(List.of("Off"), checked(speaker.get()));

        // the engine has no British voice: its installer is offered
        pick(speaker.get(), "English (British)");
        // The test fires the engine's init callback itself; with no British voice available, the
        // picker's next started activity is the voice data installer.
        shadowOf(speaker.get().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(speaker.get()).getNextStartedActivity().getAction());

        pick(speaker.get(), "English (American)");
        // For American English the same callback with SUCCESS leads to the test phrase being
        // spoken and a waiting toast being shown.
        shadowOf(speaker.get().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Let's get to work", shadowOf(speaker.get().tts).getLastSpokenText());
        assertEquals("Preparing the voice, please wait", ShadowToast.getTextOfLatestToast());
        back(speaker, settings);
        // Going back stores the choice as the code ENGLISH_AMERICAN, and the row shows its label.
        assertEquals("ENGLISH_AMERICAN", Settings2.getInstance().prefs.getString("voice_assist_mode", null));
        assertEquals("English (American)", subtitle(screen, "Speaker"));
    }

    @Test
    public void aTextToSpeechFailureTurnsVoiceAssistOffWithADialog() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<VoiceAssistSpeakerActivity> speaker = open(settings, row(screen, "Speaker"),
                VoiceAssistSpeakerActivity.class);
        pick(speaker.get(), "English (American)");
        // An ERROR init raises a dialog; its positive button finishes the picker, and the setting
        // is then stored as OFF.
        shadowOf(speaker.get().tts).getOnInitListener().onInit(TextToSpeech.ERROR);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Voice assist could not start."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speaker.get().isFinishing());
        returned(settings, speaker);
        assertEquals("OFF", Settings2.getInstance().prefs.getString("voice_assist_mode", null));
        assertEquals("Off", subtitle(screen, "Speaker"));
    }

    @Test
    public void whatToSayOffersFreeUsersTheUpgradeAndKeepsTheOptions() throws Exception {
        SettingsActivity screen = openSettings();
        List<AlertRule> before = Settings2.getInstance().getVoiceAssistOptions();
        ActivityController<VoiceAssistOptionsActivity> options = open(settings, row(screen, "What to say"),
                VoiceAssistOptionsActivity.class);
        // A free user sees the default selection of eight options, with Halfway not among them,
        // and the upgrade dialog appears as soon as the screen opens.
        assertEquals(8, checked(options.get()).size());
        assertFalse(checked(options.get()).contains("Halfway"));

        AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choosing what the voice says is a Pro feature.",
                ((TextView) upgrade.findViewById(R.id.message)).getText().toString());
        // The dialog's positive button starts the upgrade screen.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProUpgradeActivity.class.getName(),
                shadowOf(options.get()).getNextStartedActivity().getComponent().getClassName());

        // back from the upgrade screen, the dialog asks again
        options.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        upgrade = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button finishes the options screen, and the stored options must equal the
        // list read before it opened.
        upgrade.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(options.get().isFinishing());
        returned(settings, options);
        assertEquals(before, Settings2.getInstance().getVoiceAssistOptions());
    }

    @Test
    public void anotherThemeRestartsThePickerAndSettingsUnderIt() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<ThemePickerActivity> picker = open(settings, row(screen, "Theme"), ThemePickerActivity.class);
        assertEquals(List.of("White"), checked(picker.get()));

        // the theme it has already: nothing restarts
        pick(picker.get(), "White");
        // Picking the theme already in use leaves the picker open.
        assertFalse(picker.get().isFinishing());

        pick(picker.get(), "Black");
        // Another theme finishes the picker, and Launch.next picks up the fresh
        // ThemePickerActivity it started, now drawn in the new theme's action bar colour.
        assertTrue(picker.get().isFinishing());
        ActivityController<ThemePickerActivity> restarted = Launch.next(ThemePickerActivity.class);
        assertEquals(0xFF212121, ((ColorDrawable) restarted.get().findViewById(R.id.action_bar).getBackground()).getColor());
        assertEquals(List.of("Black"), checked(restarted.get()));
        restarted.get().findViewById(R.id.ab_app_icon_layout).performClick();
        // The results of both the first and the restarted picker are handed back to the settings
        // controller.
        returned(settings, picker, restarted);

        // The settings screen restarts too, and the new one still carries the same preset extra,
        // so the user's preset survives the theme change.
        assertTrue(screen.isFinishing());
        ActivityController<SettingsActivity> again = Launch.next(SettingsActivity.class);
        settle(again.get());
        assertEquals(0xFF212121, ((ColorDrawable) again.get().findViewById(R.id.action_bar).getBackground()).getColor());
        assertEquals("Black", subtitle(again.get(), "Theme"));
        assertEquals("Tabata", ((Workout) again.get().getIntent().getParcelableExtra("preset")).name);
    }

    @Test
    public void timerDisplayAndTheQuotesSwitch() throws Exception {
        SettingsActivity screen = openSettings();
        ActivityController<SettingsListValuePickerActivity> timer = open(settings, row(screen, "Timer displays"),
                SettingsListValuePickerActivity.class);
        assertEquals(List.of("Count down"), checked(timer.get()));
        pick(timer.get(), "Count up");
        back(timer, settings);
        assertEquals("COUNT_UP", Settings2.getInstance().prefs.getString("timer_display_mode", null));
        assertEquals("Count up", subtitle(screen, "Timer displays"));

        ActivityController<QuotesDisplaySettingsActivity> quotes = open(settings, row(screen, "Quotes"),
                QuotesDisplaySettingsActivity.class);
        SwitchMaterial quotesSwitch = quotes.get().findViewById(R.id.row_settings_switch);
        assertTrue(quotesSwitch.isChecked());
        // A click on the container toggles the switch at once and writes display_quotes_enabled as
        // false without leaving the screen.
        quotes.get().findViewById(R.id.setting_container).performClick();
        assertFalse(quotesSwitch.isChecked());
        assertEquals("Off", ((TextView) quotes.get().findViewById(R.id.row_settings_subtitle)).getText().toString());
        assertFalse(Settings2.getInstance().prefs.getBoolean("display_quotes_enabled", true));

        quotes.get().findViewById(R.id.ac_list_settings_header_text_view).performClick();
        // The header opens a chooser, and the mail intent it offers is read from EXTRA_INTENT.
        Intent mail = shadowOf(quotes.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("I am interested in adding my own quotes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        back(quotes, settings);
        assertEquals("Off", subtitle(screen, "Quotes"));
    }

    @Test
    public void shareRowsTellAFriendAskAfterWorkoutAndOpenGoogleFit() throws Exception {
        SettingsActivity screen = openSettings();
        row(screen, "Tell a friend").performClick();
        // Tell a friend starts a chooser around a share intent whose text carries the store link.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I time my interval workouts with Tabata Timer: https://play.google.com/store/apps/details?id=com.briterix.tsp",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ActivityController<BooleanPickerActivity> after = open(settings, row(screen, "Share after workout"),
                BooleanPickerActivity.class);
        // Share after workout defaults to Yes, and picking No stores false.
        assertEquals(List.of("Yes"), checked(after.get()));
        pick(after.get(), "No");
        back(after, settings);
        assertFalse(Settings2.getInstance().prefs.getBoolean("share_after_workout", true));

        // The Google Fit row shows Off and opens its own settings activity.
        assertEquals("Off", subtitle(screen, "Google Fit"));
        row(screen, "Google Fit").performClick();
        assertEquals(GoogleFitSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherRowsOpenWhatTheyName() throws Exception {
        SettingsActivity screen = openSettings();
        Map<String, String> opens = new LinkedHashMap<>();
        opens.put("Remove ads", ProUpgradeActivity.class.getName());
        opens.put("Manage purchases", ManagePurchasesActivity.class.getName());
        opens.put("Help", "https://vendor.example/help/app/");
        opens.put("Rate", "market://details?id=com.briterix.tsp");
        opens.put("Our apps", "https://play.google.com/store/search?q=pub:Example Developer");
        opens.put("Follow us", "twitter://user?screen_name=example_developer");
        opens.put("Like the app", "fb://page/0");
        opens.put("Like us", "fb://page/0");
        opens.put("Terms and conditions", "https://vendor.example/help/termsandconditions/");
        opens.put("Privacy policy", "https://vendor.example/help/privacypolicy/");
        opens.put("About us", "https://vendor.example/aboutus/");
        // getNextStartedActivity takes each intent off the queue, so each pass sees only the
        // intent of the row it clicked; a row is matched by its component's class name when it has
        // one, otherwise by its data URI.
        for (Map.Entry<String, String> row : opens.entrySet()) {
            row(screen, row.getKey()).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The row title is the assertion message, so a failure names the row.
            assertEquals(row.getKey(), row.getValue(),
                    started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString());
        }

        row(screen, "Support").performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The support mail's subject marks the user as free.
        assertEquals("Tabata timer support (free)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // the action bar's upgrade button
        screen.findViewById(R.id.action_bar_image_button).performClick();
        assertEquals(ProUpgradeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickerThatEndsWithoutAnAnswerChangesNothing() throws Exception {
        SettingsActivity screen = openSettings();
        // The preferences are copied into a new map so that a later change to them cannot alter
        // this snapshot before the final comparison.
        Map<String, ?> stored = new HashMap<>(Settings2.getInstance().prefs.getAll());
        List<String> shown = subtitles(screen);
        Map<String, Class<? extends FragmentActivity>> pickers = new LinkedHashMap<>();
        pickers.put("Shuffle", SettingsListValuePickerActivity.class);
        pickers.put("Interruptions", SettingsListValuePickerActivity.class);
        pickers.put("Interval beep", BeepPickerActivity.class);
        pickers.put("Continuous beep", BeepPickerActivity.class);
        pickers.put("Three-second beep", BeepPickerActivity.class);
        pickers.put("Halfway beep", BeepPickerActivity.class);
        pickers.put("Speaker", VoiceAssistSpeakerActivity.class);
        pickers.put("What to say", VoiceAssistOptionsActivity.class);
        pickers.put("Theme", ThemePickerActivity.class);
        pickers.put("Timer displays", SettingsListValuePickerActivity.class);
        pickers.put("Share after workout", BooleanPickerActivity.class);
        // Each picker is opened from its row and then handed back to settings with no answer; What
        // to say still shows its upgrade dialog on the way.
        for (Map.Entry<String, Class<? extends FragmentActivity>> picker : pickers.entrySet()) {
            // the system closes the picker: it answers RESULT_CANCELED with no data
            returned(settings, open(settings, row(screen, picker.getKey()), picker.getValue()));
        }
        // Neither the stored preferences nor any subtitle may change, and the settings screen must
        // stay open.
        assertEquals(stored, Settings2.getInstance().prefs.getAll());
        assertEquals(shown, subtitles(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aProUserChoosesWhatToSayAndAChimeWithoutAds() throws Exception {
        // the user bought the yearly pro subscription
        PaidStore.own(PaidStore.YEARLY, 1, true);
        // The finally block clears the purchase even when an assertion fails, so later tests run
        // as a free user.
        try {
            SettingsActivity screen = openSettings();
            // For a pro user the action bar's upgrade button is hidden and the Remove ads row is
            // gone.
            assertFalse(screen.findViewById(R.id.action_bar_image_button).isShown());
            assertThrows(AssertionError.class, () -> row(screen, "Remove ads"));

            ActivityController<VoiceAssistOptionsActivity> options = open(settings, row(screen, "What to say"),
                    VoiceAssistOptionsActivity.class);
            // No upgrade dialog is shown to a pro user.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            pick(options.get(), "Halfway");
            pick(options.get(), "Sets");
            back(options, settings);
            // Each pick toggles an option, so adding Halfway and dropping Sets leaves eight codes,
            // with HALFWAY in the set.
            assertEquals(Set.of("WORKOUT", "NAMES", "DURATIONS", "COMING_UP", "ENCOURAGEMENT", "HALFWAY", "CYCLES",
                    "HEART_RATE_MONITOR"), Settings2.getInstance().prefs.getStringSet("voice_assist_options", null));

            ActivityController<BeepPickerActivity> beeps = open(settings, row(screen, "Halfway beep"), BeepPickerActivity.class);
            // Chime is listed for a pro user and is stored under halfway_beep.
            pick(beeps.get(), "Chime");
            back(beeps, settings);
            assertEquals("Chime", Settings2.getInstance().prefs.getString("halfway_beep", null));
            assertEquals("Chime", subtitle(screen, "Halfway beep"));
        } finally {
            PaidStore.clear();
        }
    }
}
