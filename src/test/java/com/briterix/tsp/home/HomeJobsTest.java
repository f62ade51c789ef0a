/*
 * Drives the app under Robolectric from its launcher intent through the consent step into
 * HomeActivity, then checks the home screen, the workout timer, the end-of-workout popup, the
 * settings round trip, leaving with back, and the notification. Each timer test shortens the
 * loaded preset through the presets provider before home() loads it, clicks buttons, and advances
 * the main looper clock by whole seconds before reading the views. Preferences in Settings2 and
 * DataStore set up a case or record its result. Service intents are taken from the app's list of
 * started services and handed to SessionService.onStartCommand by the test.
 */
package com.briterix.tsp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.HomeActivity;
import com.briterix.tsp.activity.MainActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.SharingPopupView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import app.core.DataStore;
import app.notify.NotificationHelper;
import app.core.QuoteBank;
import app.core.Settings2;
import app.settings.HomeFragment;
import workout.Workout;

/**
 * The jobs of the start, the home screen and the workout timer, each from the app's
 * launcher intent through MainActivity, HomeActivity, HomeFragment and SessionService.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Source of the package manager, the consent state, the content resolver and the shadow that
     * records which activities and services were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper clock on by n seconds and runs every task due in that span, so the
     * timer's once-a-second work runs n times.
     */
    static void seconds(int n) {
        // Nothing on the main looper runs in a test unless the looper is idled like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view and then runs whatever the click posted to the main looper, without moving the
     * clock on.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Without this idle, work the click posts would not have run when the test next reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The loaded preset (row 1) shortened through the presets provider, as the settings save it.
     */
    static void shortenPreset(int countdown, int exercise, int rest, int sets, int cycles) {
        // Only these five columns change, so the preset keeps its name and the home screen still
        // shows "Tabata".
        ContentValues values = new ContentValues();
        values.put("initial_countdown_time", countdown);
        values.put("initial_exercise_time", exercise);
        values.put("initial_rest_time", rest);
        values.put("sets", sets);
        values.put("cycles", cycles);
        // Must run before home(), which loads the preset when the screen starts, or the shortened
        // times are not used.
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(PresetsContentProvider.PRESET_ITEM_URI, values, null, null);
    }

    /**
     * The home screen reached from the launcher, once its preset is loaded and its session built.
     */
    static ActivityController<HomeActivity> home() throws Exception {
        // The cast is unchecked because of erasure; if the launch ends on another activity, the
        // failure comes only when get() returns it.
        @SuppressWarnings("unchecked")
        ActivityController<HomeActivity> home = (ActivityController<HomeActivity>) Launch.fromLauncher();
        // workoutSession is set only once the preset has loaded, so callers can click play as soon
        // as this returns.
        Launch.until(() -> home.get().homeFragment.workoutSession != null);
        return home;
    }

    /**
     * Alpha is compared exactly, so while one layout fades into the other both tests fail and this
     * returns false.
     */
    static boolean workoutLayoutShown(Activity screen) {
        return screen.findViewById(R.id.workout_info_layout).getAlpha() == 1f
                && screen.findViewById(R.id.home_info_layout).getAlpha() == 0f;
    }

    /**
     * True only while the window's flags include FLAG_KEEP_SCREEN_ON.
     */
    static boolean screenKeptOn(Activity screen) {
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * setup() takes MainActivity through create, start and resume with the intent a launcher would
     * send.
     */
    private ActivityController<MainActivity> launchScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void launchAsksForConsentThenOpensHome() throws Exception {
        // fromLauncher returns the screen the launch ends on, which here must be HomeActivity
        // rather than MainActivity.
        Activity screen = Launch.fromLauncher().get();

        assertEquals(HomeActivity.class, screen.getClass());
        // NON_PERSONALIZED shows that the consent step ran and recorded an answer before home
        // opened.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }

    @Test
    public void proUserGoesHomeWithoutConsent() throws Exception {
        // what a purchase leaves behind
        Settings2.getInstance().editor.putBoolean("pro_user", true).commit();

        // With pro_user set, MainActivity starts HomeActivity at once, before the looper has run.
        launchScreen();

        assertEquals(HomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Running the looper starts nothing more, and the consent status stays UNKNOWN because
        // consent was never asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
    }

    @Test
    public void homeOpensAfterFiveSecondsWithoutAConsentAnswer() throws Exception {
        // The field is static, so setLong takes null for the instance; 60 s keeps the consent
        // answer from coming before the five-second limit.
        Field delay = ConsentInformation.class.getDeclaredField("answerDelayMillis");
        delay.setAccessible(true);
        delay.setLong(null, 60000);
        try {
            launchScreen();
            // Four seconds in nothing has started and at five HomeActivity has, which pins the
            // limit to the fifth second.
            seconds(4);
            assertNull(shadowOf(app).getNextStartedActivity());
            seconds(1);
            Launch.next(HomeActivity.class);
            assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
        } finally {
            // Runs even when an assertion fails, so later tests do not wait a minute for a consent
            // answer.
            delay.setLong(null, 0);
        }
    }

    @Test
    public void voiceAssistKeysAreRemovedOnceForFreeUsers() {
        SharedPreferences prefs = Settings2.getInstance().prefs;
        // The first launch deletes both keys; the second launch, with the same keys written again,
        // keeps them, so the removal happens only once.
        prefs.edit().putString("voice_assist_mode", "ENGLISH_BRITISH").putStringSet("voice_assist_options", Set.of("HALFWAY")).commit();
        launchScreen();
        assertFalse(prefs.contains("voice_assist_mode"));
        assertFalse(prefs.contains("voice_assist_options"));

        prefs.edit().putString("voice_assist_mode", "ENGLISH_BRITISH").putStringSet("voice_assist_options", Set.of("HALFWAY")).commit();
        launchScreen();
        assertEquals("ENGLISH_BRITISH", prefs.getString("voice_assist_mode", null));
        assertEquals(Set.of("HALFWAY"), prefs.getStringSet("voice_assist_options", null));
    }

    @Test
    public void homeShowsPresetLastWorkoutAndQuote() throws Exception {
        // With no preset shortened and no workout stored, home shows the loaded preset's name and
        // the no-workouts text.
        HomeActivity screen = home().get();

        assertEquals("Tabata", text(screen, R.id.home_info_layout_loaded_preset_name_second_part));
        assertEquals("No workouts yet\n", text(screen, R.id.home_info_layout_last_workout_text_view_second_part));
        TextView quote = screen.findViewById(R.id.home_info_layout_quote_message_textview);
        assertTrue(quote.isShown());
        String author = text(screen, R.id.home_info_layout_quote_author_textview);
        // The quote and author must come from one single QuoteBank entry, not from two different
        // ones.
        assertTrue(QuoteBank.instance.quotes.stream().anyMatch(
                q -> q.text.equals(quote.getText().toString()) && q.author.equals(author)));
    }

    /**
     * sw600dp picks the tablet resources, which have the set and cycle total views.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheSetAndCycleTotals() throws Exception {
        shortenPreset(2, 3, 2, 4, 3);
        HomeActivity screen = home().get();

        click(screen, R.id.play_button);
        seconds(1);

        assertTrue(screen.findViewById(R.id.total_sets_digits_display_text_view).isShown());
        // Totals use two digits: 4 sets show as "04" and 3 cycles as "03".
        assertEquals("04", text(screen, R.id.total_sets_digits_display_text_view));
        assertEquals("03", text(screen, R.id.total_cycles_digits_display_text_view));
    }

    @Test
    public void playRunsTheTimerEachSecond() throws Exception {
        // Countdown 2, exercise 3, rest 2, 2 sets, 1 cycle: total 2 + (3 + 2) * 2 = 12 s, shown as
        // "00:12" on the first tick.
        shortenPreset(2, 3, 2, 2, 1);
        HomeActivity screen = home().get();

        click(screen, R.id.play_button);
        // The screen is kept on from the click, before any tick has run.
        assertTrue(screenKeptOn(screen));
        seconds(1);
        assertTrue(workoutLayoutShown(screen));
        assertEquals("Countdown", text(screen, R.id.alphabet_display_text_view));
        assertEquals("00:02", text(screen, R.id.main_timer_display_text_view));
        assertEquals("00:12", text(screen, R.id.total_time_digits_display_text_view));
        // The set counter stays "00" during the countdown and becomes "01" with the first
        // exercise.
        assertEquals("00", text(screen, R.id.current_set_digits_display_text_view));

        // Ticks go 2, 1 for the countdown, so the third second shows exercise at its full 3 s,
        // with 3 + 2 + 3 + 2 = 10 s left.
        seconds(2);
        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertEquals(screen.getColor(R.color.measures_exercise_display_color),
                ((TextView) screen.findViewById(R.id.main_timer_display_text_view)).getCurrentTextColor());
        assertEquals("00:03", text(screen, R.id.main_timer_display_text_view));
        assertEquals("00:10", text(screen, R.id.total_time_digits_display_text_view));
        assertEquals("01", text(screen, R.id.current_set_digits_display_text_view));
        assertEquals("01", text(screen, R.id.current_cycle_digits_display_text_view));

        // Ticks 4 to 9 run exercise 2, 1, rest 2, 1, then set 2's exercise 3, 2, so "00:02" in set
        // 02.
        seconds(6);
        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertEquals("00:02", text(screen, R.id.main_timer_display_text_view));
        assertEquals("02", text(screen, R.id.current_set_digits_display_text_view));
        assertTrue(screenKeptOn(screen));
    }

    @Test
    public void pauseStopsTheTimerAndPlayResumesIt() throws Exception {
        // After countdown ticks 2 and 1, the third second shows exercise at its full 5 s.
        shortenPreset(2, 5, 2, 1, 1);
        HomeActivity screen = home().get();
        click(screen, R.id.play_button);
        seconds(3);
        assertEquals("00:05", text(screen, R.id.main_timer_display_text_view));

        click(screen, R.id.pause_button);
        // Three paused seconds leave the timer at "00:05", and the keep-screen-on flag is cleared.
        seconds(3);
        assertEquals("Paused, press play", text(screen, R.id.info_display_text_view));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_button).getVisibility());
        assertEquals("00:05", text(screen, R.id.main_timer_display_text_view));
        assertFalse(screenKeptOn(screen));

        click(screen, R.id.play_button);
        // Resuming goes on from where the pause stopped: one tick takes 5 to 4.
        seconds(1);
        assertTrue(workoutLayoutShown(screen));
        assertEquals("00:04", text(screen, R.id.main_timer_display_text_view));
        assertTrue(screenKeptOn(screen));
    }

    @Test
    public void resetReturnsHomeAndStoresThePartialWorkout() throws Exception {
        // voice assist on, as a launch before this one left it
        Settings2.getInstance().editor.putString("voice_assist_mode", "ENGLISH_AMERICAN")
                .putBoolean("v2_1_updateSpeakerAndOptions ", true).commit();
        // Countdown 1, exercise 2, rest 5, 2 sets: ticks go countdown 1, exercise 2, 1, then rest
        // on the fourth second.
        shortenPreset(1, 2, 5, 2, 1);
        HomeActivity screen = home().get();
        click(screen, R.id.play_button);
        seconds(4);
        assertEquals("Rest", text(screen, R.id.alphabet_display_text_view));

        click(screen, R.id.reset_button);
        seconds(1);

        assertFalse(workoutLayoutShown(screen));
        assertEquals("Press play to start", text(screen, R.id.info_display_text_view));
        // "Today" comes from the partial-workout timestamp; the workout count stays 0 because the
        // workout was not finished.
        assertEquals("Today\n", text(screen, R.id.home_info_layout_last_workout_text_view_second_part));
        assertNotEquals(0, DataStore.getInstance().prefs.getLong("KEY_LAST_PARTIALLY_COMPLETED_WORKOUT_TIMESTAMP", 0));
        assertEquals(0, DataStore.getInstance().prefs.getInt("KEY_WORKOUT_COUNT", 0));
        // The reset is spoken through the service's voice assistant, which speaks only because
        // voice assist is turned on above.
        assertEquals("Workout reset", shadowOf(screen.homeFragment.sessionService.voiceAssistant.tts).getLastSpokenText());
        seconds(2);
        // Two seconds after the reset the timer shows "00:00", so no ticks run after a reset.
        assertEquals("00:00", text(screen, R.id.main_timer_display_text_view));
    }

    @Test
    public void jumpsMoveBetweenIntervalsWithSetAndCycle() throws Exception {
        // Countdown 2, exercise 5, rest 4, 2 sets; each forward jump moves on one interval at
        // once, without a tick.
        shortenPreset(2, 5, 4, 2, 1);
        HomeActivity screen = home().get();
        click(screen, R.id.play_button);
        seconds(1);

        click(screen, R.id.jump_forward_button);
        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertEquals("01", text(screen, R.id.current_set_digits_display_text_view));
        click(screen, R.id.jump_forward_button);
        click(screen, R.id.jump_forward_button);
        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertEquals("02", text(screen, R.id.current_set_digits_display_text_view));
        // Three jumps go countdown, set 1 exercise, set 1 rest, set 2 exercise; left are 5 + 4 = 9
        // s.
        assertEquals("00:09", text(screen, R.id.total_time_digits_display_text_view));

        // three seconds in, back goes to the start of this interval
        seconds(3);
        click(screen, R.id.jump_back_button);
        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertEquals("00:05", text(screen, R.id.main_timer_display_text_view));
        assertEquals("02", text(screen, R.id.current_set_digits_display_text_view));

        // under three seconds in, back goes to the previous interval
        seconds(2);
        click(screen, R.id.jump_back_button);
        assertEquals("Rest", text(screen, R.id.alphabet_display_text_view));
        assertEquals("00:04", text(screen, R.id.main_timer_display_text_view));
        assertEquals("01", text(screen, R.id.current_set_digits_display_text_view));
        // Back in set 1's rest, left are 4 + 5 + 4 = 13 s.
        assertEquals("00:13", text(screen, R.id.total_time_digits_display_text_view));
    }

    @Test
    public void workoutEndShowsVictoryCountsItAndOffersSharing() throws Exception {
        // No countdown or rest and one 2 s exercise, so the workout ends on the third tick.
        shortenPreset(0, 2, 0, 1, 1);
        HomeActivity screen = home().get();
        View timer = screen.findViewById(R.id.main_timer_display_text_view);
        View popup = screen.findViewById(R.id.sharing_popup_view);
        click(screen, R.id.play_button);
        seconds(3);

        assertEquals("Victory!", text(screen, R.id.alphabet_display_text_view));
        // On Victory the timer blinks: hidden, shown a second later, hidden again the next second.
        assertEquals(View.INVISIBLE, timer.getVisibility());
        // A finished workout adds one to the count and stores its own timestamp, apart from the
        // partial one.
        assertEquals(1, DataStore.getInstance().prefs.getInt("KEY_WORKOUT_COUNT", 0));
        assertNotEquals(0, DataStore.getInstance().prefs.getLong("KEY_LAST_COMPLETED_WORKOUT_TIMESTAMP", 0));
        seconds(1);
        assertEquals(View.VISIBLE, timer.getVisibility());
        seconds(1);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        seconds(3);
        assertTrue(popup.isShown());
        // turning the screen saves the popup's figures in a parcel and shows them again
        String sets = text(screen, R.id.spw_sets), total = text(screen, R.id.spw_total_time);
        // Reading starts at the data position, so it must be moved back to 0 after writing or
        // nothing would be read.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(((SharingPopupView) popup).onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        ((SharingPopupView) popup).onRestoreInstanceState(parcel.readParcelable(SharingPopupView.class.getClassLoader()));
        // The sets and total texts must match their values from before the round trip.
        assertEquals(List.of(sets, total), List.of(text(screen, R.id.spw_sets), text(screen, R.id.spw_total_time)));
        seconds(2);
        // Two seconds after the popup, the home layout is back and shows the workout as today's.
        assertFalse(workoutLayoutShown(screen));
        assertEquals("Today\n", text(screen, R.id.home_info_layout_last_workout_text_view_second_part));

        click(screen, R.id.spw_share_button);
        // Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.briterix.tsp"));
        seconds(1);
        assertFalse(popup.isShown());

        // a second workout: the rate button opens the store page
        click(screen, R.id.play_button);
        // Three seconds for the workout and six more for the Victory blinks bring the popup back
        // after the second workout.
        seconds(9);
        assertTrue(popup.isShown());
        assertEquals(2, DataStore.getInstance().prefs.getInt("KEY_WORKOUT_COUNT", 0));
        click(screen, R.id.spw_rate_button);
        assertEquals("market://details?id=com.briterix.tsp",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void workoutEndWithoutSharingReturnsHome() throws Exception {
        // With share_after_workout off, the end skips the popup and goes straight back to home.
        Settings2.getInstance().editor.putBoolean("share_after_workout", false).commit();
        shortenPreset(0, 2, 0, 1, 1);
        HomeActivity screen = home().get();
        click(screen, R.id.play_button);
        seconds(10);

        assertFalse(screen.findViewById(R.id.sharing_popup_view).isShown());
        assertFalse(workoutLayoutShown(screen));
        // Play is enabled again, so a new workout can start.
        assertTrue(screen.findViewById(R.id.play_button).isEnabled());
        assertEquals("Press play to start", text(screen, R.id.info_display_text_view));
        assertEquals(1, DataStore.getInstance().prefs.getInt("KEY_WORKOUT_COUNT", 0));
    }

    @Test
    public void settingsOpenWithThePresetAndItsChangesReachTheTimer() throws Exception {
        // Countdown 2, exercise 5; two seconds in, the workout is paused before settings open.
        shortenPreset(2, 5, 2, 1, 1);
        ActivityController<HomeActivity> home = home();
        HomeActivity screen = home.get();
        SessionService service = screen.homeFragment.sessionService;
        click(screen, R.id.play_button);
        seconds(2);
        click(screen, R.id.pause_button);

        click(screen, R.id.settings_button);
        seconds(1);
        // Settings is started for a result, and the paused preset goes with it as the "preset"
        // extra.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Tabata", ((Workout) settings.getParcelableExtra("preset")).name);
        // Stopping home while paused sets off the reset one second later.
        home.pause().stop();
        // a second later the paused workout is reset and its notification dismissed
        seconds(1);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent reset = started.get(started.size() - 1);
        assertEquals("ACTION_DISMISS_NOTIFICATION_AND_RESET_SESSION", reset.getAction());
        // Robolectric does not pass the intent on to the service, so the test calls onStartCommand
        // itself; the start id 2 only needs to be a distinct number.
        service.onStartCommand(reset, 0, 2);
        // Same progress state as after the exit in the back test, and the foreground notification
        // is gone.
        assertEquals(1, service.session.progress.state);
        assertTrue(shadowOf(service).isForegroundStopped());

        // what the settings screen saves
        ContentValues values = new ContentValues();
        values.put("name", "Short");
        values.put("initial_countdown_time", 4);
        app.getContentResolver().update(PresetsContentProvider.PRESET_ITEM_URI, values, null, null);
        // The OK result makes home reload the preset that the provider update changed.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        home.restart().start().resume();
        Launch.until(() -> "Short".equals(screen.homeFragment.workoutSession.workout.name));

        assertEquals("Short", text(screen, R.id.home_info_layout_loaded_preset_name_second_part));
        // Home takes the reloaded session from the service rather than keeping a copy of its own.
        assertSame(service.session, screen.homeFragment.workoutSession);
        click(screen, R.id.play_button);
        seconds(1);
        assertEquals("Countdown", text(screen, R.id.alphabet_display_text_view));
        // The new 4 s countdown is used on the first tick.
        assertEquals("00:04", text(screen, R.id.main_timer_display_text_view));
    }

    @Test
    public void backWithoutAWorkoutLeavesAtOnce() throws Exception {
        ActivityController<MainActivity> main = launchScreen();
        // The idle lets MainActivity start HomeActivity so Launch.next can find it.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<HomeActivity> home = Launch.next(HomeActivity.class);
        // MainActivity is paused and stopped as it would be once HomeActivity covers it.
        main.pause().stop();
        Launch.until(() -> home.get().homeFragment.workoutSession != null);

        home.get().onBackPressed();

        // Without a running workout no dialog is built and home finishes straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.get().isFinishing());
        leaveThroughMainActivity(main, home);
    }

    @Test
    public void backDuringAWorkoutPausesAndAsksBeforeLeaving() throws Exception {
        shortenPreset(2, 5, 2, 1, 1);
        ActivityController<MainActivity> main = launchScreen();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<HomeActivity> home = Launch.next(HomeActivity.class);
        main.pause().stop();
        Launch.until(() -> home.get().homeFragment.workoutSession != null);
        HomeActivity screen = home.get();
        click(screen, R.id.play_button);
        // Two seconds into a countdown of 2 the timer shows "00:01"; back pauses it there.
        seconds(2);

        // Cancel resumes the workout
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Paused, press play", text(screen, R.id.info_display_text_view));
        // While the dialog is up the timer stays at "00:01", as it is paused.
        seconds(2);
        assertEquals("00:01", text(screen, R.id.main_timer_display_text_view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        seconds(1);
        // Cancel resumes the workout: the next tick moves from the countdown into exercise at
        // "00:05".
        assertEquals("00:05", text(screen, R.id.main_timer_display_text_view));

        // Exit resets the workout and leaves
        screen.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Exit resets the session, so its state is the same as after the reset in the settings
        // test.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertEquals(1, screen.homeFragment.workoutSession.progress.state);
        leaveThroughMainActivity(main, home);
    }

    /**
     * Android hands the "stop service" intent to the single-top MainActivity, which finishes; its
     * end stops the service.
     */
    private void leaveThroughMainActivity(ActivityController<MainActivity> main, ActivityController<HomeActivity> home) {
        // The service is read from the fragment before the activities are destroyed.
        SessionService service = home.get().homeFragment.sessionService;
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The stop intent goes to the MainActivity already running, which finishes when it gets
        // it.
        main.newIntent(back);
        assertTrue(main.get().isFinishing());
        home.pause().stop().destroy();
        main.destroy();

        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last service intent started is the stop request, sent while the activities end.
        Intent stop = started.get(started.size() - 1);
        assertEquals("ACTION_STOP_SERVICE", stop.getAction());
        // Handed to the service by hand with start id 1; it must stop itself and leave the
        // foreground.
        service.onStartCommand(stop, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void notificationShowsTheWorkoutAndItsClickReturnsHome() throws Exception {
        shortenPreset(2, 5, 2, 1, 1);
        ActivityController<HomeActivity> home = home();
        HomeActivity screen = home.get();
        click(screen, R.id.play_button);
        // Two seconds in, the countdown shows 1 s, so 1 + 5 + 2 = 8 s are left, as the
        // notification reads.
        seconds(2);

        SessionService service = screen.homeFragment.sessionService;
        assertFalse(shadowOf(service).isForegroundStopped());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
        assertEquals("Countdown", shadowOf(shown).getContentTitle().toString());
        assertEquals("00:08 left", shadowOf(shown).getContentText().toString());

        home.pause().stop();
        // The click intent is the notification's content intent; the shadow records the activity
        // it starts.
        shown.contentIntent.send();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), click.getComponent().getClassName());
        // The intent reaches the stopped HomeActivity, which is then brought back to the front.
        home.newIntent(click).restart().start().resume();
        seconds(1);
        // One tick after returning, exercise shows, and the service is still in the foreground.
        assertTrue(workoutLayoutShown(screen));
        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertFalse(shadowOf(service).isForegroundStopped());

        // paused, a click takes the notification away
        click(screen, R.id.pause_button);
        // A notification click while paused dismisses the notification and takes the service out
        // of the foreground.
        home.newIntent(click);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
