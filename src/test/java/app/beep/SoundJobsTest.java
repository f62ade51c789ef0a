package app.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.PaidStore;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import app.core.AppState;
import app.core.Settings2;
import app.settings.HomeFragment;

/**
 * The sounds of a workout started from the launcher (Home, play), as the settings say: beeps,
 * voice, vibration and music.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {

    static final Application app = RuntimeEnvironment.getApplication();

    @After
    public void storeAnswersUnpaidAgain() {
        PaidStore.clear();
    }

    /**
     * Shortens the loaded preset (row 1) to a countdown and sets of an exercise and a rest.
     */
    static void shortenPreset(int countdown, int exercise, int rest, int sets, String exerciseBeep, String restBeep) {
        ContentValues values = new ContentValues();
        values.put("initial_countdown_time", countdown);
        values.put("initial_exercise_time", exercise);
        values.put("initial_rest_time", rest);
        values.put("exercise_beep", exerciseBeep);
        values.put("rest_beep", restBeep);
        values.put("sets", sets);
        values.put("cycles", 1);
        values.put("skip_last_rest_in_cycle", 0);
        app.getContentResolver().update(PresetsContentProvider.PRESET_ITEM_URI, values, null, null);
    }

    /**
     * The chosen songs, in the media store and in the songs provider; the uri of each is returned.
     */
    static List<Uri> chooseSongs(String... albums) {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < albums.length; i++) {
            Uri uri = Uri.parse("content://media/external/audio/media/" + (i + 1));
            // the media store's row of the song
            shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public void close() {
                }
            });
            ContentValues song = new ContentValues();
            song.put("uri", uri.toString());
            song.put("title", "Song " + i);
            song.put("album", albums[i]);
            song.put("user_order", i);
            app.getContentResolver().insert(SongsContentProvider.CONTENT_URI, song);
            uris.add(uri);
        }
        return uris;
    }

    /**
     * A user who chose a voice on an earlier start (so the first start's clean-up is done).
     */
    static void chooseVoice(String mode) {
        Settings2.getInstance().editor.putBoolean("v2_1_updateSpeakerAndOptions ", true)
                .putString("voice_assist_mode", mode).commit();
    }

    static SessionService service(Activity home) {
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return ((HomeFragment) fragment).sessionService;
            }
        }
        throw new AssertionError("no home screen");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Presses play on Home; the workout starts a second later, and the time is then half a second
     * into its first tick.
     */
    static void play(Activity home) {
        home.findViewById(R.id.play_button).performClick();
        idle(1500);
    }

    /**
     * The beeps that sound now (each plays for one second).
     */
    static Set<String> beepsNow() {
        Set<String> playing = new TreeSet<>();
        for (SoundPlayer beep : AppState.getInstance().beepController.beeps) {
            if (shadowOf(beep.player).getState() == ShadowMediaPlayer.State.STARTED) {
                playing.add(beep.sound.fileName.replace(".wav", ""));
            }
        }
        return playing;
    }

    static List<String> spoken() {
        return shadowOf(AppState.getInstance().voiceAssistant.tts).getSpokenTextList();
    }

    @Test
    public void beepsSoundAsTheSettingsSay() throws Exception {
        // per-interval beeps: exercise an air horn, rest a chime (pro only, so the interval beep)
        shortenPreset(2, 20, 4, 1, "Air Horn", "Chime");
        Settings2.getInstance().editor.putString("continuous_beep", "Tock").putString("halfway_beep", "Switch").commit();
        play(Launch.fromLauncher().get());

        List<String> heard = new ArrayList<>();
        for (int second = 0; second <= 26; second++) {
            heard.add(second + " " + beepsNow());
            idle(1000);
        }
        // interval starts: the interval's beep, else the interval beep (short beep), also at the
        // end (26); the continuous beep between; the three-second beep in an interval's last three
        // seconds (none in the 2 s countdown); the halfway beep once, in intervals of 20 s or more
        List<String> expected = new ArrayList<>();
        expected.add("0 [short beep]");
        expected.add("1 [tock]");
        expected.add("2 [air horn]");
        for (int repeats = 1; repeats < 20; repeats++) {
            expected.add((repeats + 2) + (repeats == 10 ? " [switch, tock]" : repeats >= 17 ? " [click, tock]" : " [tock]"));
        }
        expected.add("22 [short beep]");
        expected.addAll(Arrays.asList("23 [click, tock]", "24 [click, tock]", "25 [click, tock]", "26 [short beep]"));
        assertEquals(expected, heard);
    }

    @Test
    public void voiceSaysTheChosenAnnouncementsInTheChosenLanguage() throws Exception {
        // a pro user, found so by the start's purchase check, who chose what the voice says
        PaidStore.own(PaidStore.YEARLY, 1, true);
        chooseVoice("ENGLISH_BRITISH");
        Settings2.getInstance().editor.putStringSet("voice_assist_options", Set.of("WORKOUT", "SETS")).commit();
        shortenPreset(2, 3, 0, 2, null, null);
        Activity home = Launch.fromLauncher().get();
        assertTrue(Settings2.getInstance().isProUser());
        ShadowTextToSpeech engine = shadowOf(AppState.getInstance().voiceAssistant.tts);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.UK, engine.getCurrentLanguage());

        play(home);
        idle(5000);
        home.findViewById(R.id.reset_button).performClick();
        idle(500);
        assertEquals(Arrays.asList("Workout Tabata started", "Set 1, 1 set left", "Last set", "Workout reset"), spoken());
    }

    @Test
    public void voiceThatCannotStartShowsTheErrorDialogAndStaysSilent() throws Exception {
        chooseVoice("ENGLISH_AMERICAN");
        shortenPreset(2, 3, 0, 1, null, null);
        Activity home = Launch.fromLauncher().get();
        shadowOf(AppState.getInstance().voiceAssistant.tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        idle(0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Html.fromHtml(app.getString(R.string.voice_assist_cannot_initiate)).toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        play(home);
        idle(3000);
        assertEquals(List.of(), spoken());
    }

    @Test
    public void vibratesAtEachIntervalStartWhileSwitchedOn() throws Exception {
        Settings2.getInstance().editor.putBoolean("interval_vibration", true).commit();
        shortenPreset(2, 2, 2, 1, null, null);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        Launch.fromLauncher().get().findViewById(R.id.play_button).performClick();

        // at each second of the workout: countdown, its second second, exercise, its second second
        List<Boolean> vibrating = new ArrayList<>();
        for (int second = 0; second < 4; second++) {
            idle(1000);
            vibrating.add(vibrator.isVibrating());
        }
        assertEquals(Arrays.asList(true, false, true, false), vibrating);
        assertEquals(500, vibrator.getMilliseconds());

        // switched off: the rest starts without vibration
        Settings2.getInstance().editor.putBoolean("interval_vibration", false).commit();
        idle(1000);
        assertEquals(4, AppState.getInstance().workout.progress.current.type);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void musicPlaysTheChosenSongsAlbumByAlbum() throws Exception {
        Settings2.getInstance().editor.putString("shuffle", "ALBUMS").commit();
        List<Uri> songs = chooseSongs("X", "Y", "X", "Y");
        shortenPreset(10, 0, 0, 1, null, null);
        Activity home = Launch.fromLauncher().get();
        SessionService service = service(home);
        Launch.until(() -> service.audioCues.trackOrder != null);
        play(home);

        // each song plays a second; the first one together with the countdown beep (ignore mode)
        assertEquals(Set.of("short beep"), beepsNow());
        List<Uri> heard = new ArrayList<>();
        for (int second = 0; second < 4; second++) {
            SoundPlayer song = service.audioCues.beep;
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(song.player).getState());
            heard.add(song.uri);
            idle(1000);
        }
        assertEquals(new TreeSet<>(songs), new TreeSet<>(heard));
        String albums = "";
        for (Uri uri : heard) {
            albums += songs.indexOf(uri) % 2 == 0 ? "X" : "Y";
        }
        assertTrue(albums, albums.equals("XXYY") || albums.equals("YYXX"));

        // the workout's pause holds the song, and play goes on with it
        SoundPlayer song = service.audioCues.beep;
        home.findViewById(R.id.pause_button).performClick();
        idle(2000);
        assertSame(song, service.audioCues.beep);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(song.player).getState());
        home.findViewById(R.id.play_button).performClick();
        idle(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(song.player).getState());
    }
}
