/*
 * Robolectric tests that drive the presets, songs and settings screens, then check what those
 * screens show or what the content providers hold. Each test writes rows directly through the
 * content resolver or through MusicScreens.saveSong, and adds device songs with DeviceMediaStore.
 * It then builds the screens with activity controllers and reads the lists or the stored rows
 * back. JobQueue and Launch.DeviceBack are registered as shadows in @Config, and the picker test
 * calls JobQueue.runJobs itself before it queries the saved songs.
 */
package com.briterix.tsp.music;

import static com.briterix.tsp.music.MusicScreens.allSongs;
import static com.briterix.tsp.music.MusicScreens.back;
import static com.briterix.tsp.music.MusicScreens.dialog;
import static com.briterix.tsp.music.MusicScreens.openSettings;
import static com.briterix.tsp.music.MusicScreens.saveSong;
import static com.briterix.tsp.music.MusicScreens.stored;
import static com.briterix.tsp.music.MusicScreens.tapDialogButton;
import static com.briterix.tsp.music.MusicScreens.tapSettingsRow;
import static com.briterix.tsp.music.MusicScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.JobQueue;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.ArrangeSongsActivity;
import com.briterix.tsp.activity.MusicPickerActivity;
import com.briterix.tsp.activity.PresetsActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.app.TspApplication;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;
import com.briterix.tsp.widget.TSPActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.beep.SongValidityChecker;
import presets.PresetFactory;
import workout.Workout;

/**
 * The rules the presets and music jobs rest on: the lists' user order, the duplicate check of
 * picked songs, the free user's preset limit, and the count of songs found missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobQueue.class, Launch.DeviceBack.class})
public class MusicRulesTest {

    // Robolectric's application for the running test; its content resolver reaches the app's
    // providers, and the intents below are built against it.
    private final Application app = RuntimeEnvironment.getApplication();

    // Addresses one row by appending its id to the table URI, the usual content-URI form for a
    // single row, and passes no selection.
    private void setUserOrder(Uri table, int id, int order) {
        ContentValues values = new ContentValues();
        values.put("user_order", order);
        app.getContentResolver().update(Uri.withAppendedPath(table, String.valueOf(id)), values, null, null);
    }

    // Looked up anew on each call, so the lambdas handed to Launch.until read the list as it
    // stands at that moment.
    private static ListView showSongs(ActivityController<ArrangeSongsActivity> songs) {
        return songs.get().findViewById(R.id.fragment_arrange_songs_listview);
    }

    @Test
    public void listsFollowTheUserOrderNotTheOrderOfSaving() throws Exception {
        // Preset id 2 gets order 9 and id 4 gets order 0, so a list sorted by user_order puts id 4
        // first and id 2 last, whatever order they were saved in.
        setUserOrder(PresetsContentProvider.CONTENT_URI, 2, 9);
        setUserOrder(PresetsContentProvider.CONTENT_URI, 4, 0);
        Activity presets = Robolectric.buildActivity(PresetsActivity.class,
                new Intent(app, PresetsActivity.class).putExtra("EXTRA_MODE", 1)).setup().get();
        // The two-argument titles waits until the list has three child rows before it reads them,
        // so the list's loader has delivered before the comparison.
        assertEquals(List.of("HIIT", "Tabata 3 cycles", "Tabata"), titles(presets.findViewById(R.id.fragment_presets_listview), 3));

        DeviceMediaStore.install();
        String[] names = {"One", "Two", "Three"};
        // The songs are saved in the order One, Two, Three with orders 3, 1, 2. Sorting by
        // user_order gives Two (1), Three (2), One (3), which is what the songs screen is expected
        // to show.
        int[] orders = {3, 1, 2};
        for (int i = 0; i < names.length; i++) {
            // Each song gets its own file path built from the index (0.mp3 to 2.mp3), so the media
            // store holds three separate entries; artist and album are null.
            saveSong(DeviceMediaStore.addSong("/storage/emulated/0/Music/" + i + ".mp3", names[i], null, null), names[i], null, orders[i]);
        }
        ActivityController<ArrangeSongsActivity> songs = Robolectric.buildActivity(ArrangeSongsActivity.class,
                new Intent(app, ArrangeSongsActivity.class)).setup();
        Launch.until(() -> titles(showSongs(songs)).equals(List.of("Two", "Three", "One")));
    }

    @Test
    public void pickedSongsAlreadyListedOrUnpickedAreSkippedAndTheRestFollowTheLast() throws Exception {
        DeviceMediaStore.install();
        Uri alpha = DeviceMediaStore.addSong("/storage/emulated/0/Music/a.mp3", "Alpha", null, null);
        DeviceMediaStore.addSong("/storage/emulated/0/Music/b.mp3", "Beta", null, null);
        DeviceMediaStore.addSong("/storage/emulated/0/Music/c.mp3", "Gamma", null, null);
        // Only Alpha is in the app's list before picking, with order 7, so picking it again must
        // not add a second copy.
        saveSong(alpha, "Alpha", null, 7);
        // with the permission granted the picker opens at once
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ActivityController<ArrangeSongsActivity> songs = Robolectric.buildActivity(ArrangeSongsActivity.class,
                new Intent(app, ArrangeSongsActivity.class)).setup();
        // Waits for the one saved row, so the screen has loaded before its action bar button opens
        // the picker.
        titles(showSongs(songs), 1);
        ((TSPActionBar) songs.get().findViewById(R.id.action_bar)).imageButton.performClick();
        ActivityController<MusicPickerActivity> picker = Launch.next(MusicPickerActivity.class);
        ListView all = allSongs(picker.get());
        titles(all, 3);
        // a second tap unpicks a song
        for (int row : new int[]{0, 1, 2, 2}) {
            all.getChildAt(row).performClick();
            // Runs each tap's posted work before the next tap, so the pick state after the
            // repeated tap on row 2 is settled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // back hands the picker's result to the songs screen. JobQueue.runJobs then runs the work
        // that result sets off, so the query below sees the saved songs.
        back(picker, songs.get());
        JobQueue.runJobs();

        List<String> saved = new ArrayList<>();
        // Sorted by user_order, so the list that is compared has a fixed order.
        try (Cursor c = app.getContentResolver().query(SongsContentProvider.CONTENT_URI, new String[]{"title", "user_order"}, null, null, "user_order")) {
            while (c.moveToNext()) {
                saved.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        assertEquals(List.of("Alpha 7", "Beta 8"), saved);
    }

    @Test
    public void aFreeUserSavesUpToTwoOwnPresetsThenIsOfferedTheUpgrade() throws Exception {
        // openSettings fills the array with the home activity; this test only needs Settings.
        Activity settings = openSettings(new Activity[1]).get();
        // On each of two rounds the name dialog must show, and button3 (the AlertDialog neutral
        // button) closes it. The preset is then inserted straight into the provider, so after the
        // loop the user owns two presets.
        for (int own = 0; own < 2; own++) {
            tapSettingsRow(settings, R.string.settings_presets_save);
            assertNotNull(dialog().findViewById(R.id.dialog_save_preset_name_edittext));
            tapDialogButton(android.R.id.button3);
            Workout preset = PresetFactory.create(app);
            preset.name = "Own " + own;
            app.getContentResolver().insert(PresetsContentProvider.CONTENT_URI, preset.toContentValues());
        }
        tapSettingsRow(settings, R.string.settings_presets_save);
        // On the third tap the name field is absent. Instead, the upgrade message shows, and the
        // settings fragment holds the upgrade dialog fragment under its tag.
        assertNull(dialog().findViewById(R.id.dialog_save_preset_name_edittext));
        assertEquals(settings.getString(R.string.dialog_upgrade_message_presets),
                ((TextView) dialog().findViewById(R.id.message)).getText().toString());
        assertNotNull(((SettingsActivity) settings).settingsFragment.getChildFragmentManager()
                .findFragmentByTag("TAG_DIALOG_UPGRADE_SAVE_PRESETS"));
    }

    @Test
    public void songsFoundMissingAtStartAreCountedIntoTheNextNotFoundToast() throws Exception {
        DeviceMediaStore.install();
        Uri kept = DeviceMediaStore.addSong("/storage/emulated/0/Music/k.mp3", "Kept", null, null);
        Uri later = DeviceMediaStore.addSong("/storage/emulated/0/Music/l.mp3", "Later", null, null);
        saveSong(kept, "Kept", null, 1);
        // Gone and Lost point at media ids 98 and 99, which were never added, so both are missing
        // from the device. Kept and Later exist.
        saveSong(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "98"), "Gone", null, 2);
        saveSong(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "99"), "Lost", null, 3);
        saveSong(later, "Later", null, 4);
        // the next start of the app checks the songs in the background, with no screen to tell
        ((TspApplication) app).onCreate();
        // Two rows left means Gone and Lost were removed. No toast is shown after idling, because
        // nothing reports the count at that point.
        Launch.until(() -> stored(SongsContentProvider.CONTENT_URI, "title").size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Removing Later from the media store makes a third missing song. The toast on the songs
        // screen then counts 3: the two found at start plus this one.
        app.getContentResolver().delete(later, null, null);
        ActivityController<ArrangeSongsActivity> songs = Robolectric.buildActivity(ArrangeSongsActivity.class,
                new Intent(app, ArrangeSongsActivity.class)).setup();
        Launch.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("3 songs were not found and were removed", ShadowToast.getTextOfLatestToast());
        // Only Kept is left in the list after Later is removed.
        Launch.until(() -> titles(showSongs(songs)).equals(List.of("Kept")));
    }

    @Test
    public void songsFoundMissingAfterTheSongsScreenClosedAreToldOnItsNextOpening() throws Exception {
        DeviceMediaStore.install();
        Uri kept = DeviceMediaStore.addSong("/storage/emulated/0/Music/k.mp3", "Kept", null, null);
        saveSong(kept, "Kept", null, 1);
        saveSong(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "99"), "Lost", null, 2);
        // the check is still queued when the user leaves the screen
        CountDownLatch busy = new CountDownLatch(1);
        SongValidityChecker.getInstance().executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the interruption is not lost when the task ends.
                Thread.currentThread().interrupt();
            }
        });
        Intent open = new Intent(app, ArrangeSongsActivity.class);
        Robolectric.buildActivity(ArrangeSongsActivity.class, open).setup().pause().stop().destroy();
        busy.countDown();
        // Waits on an empty task submitted after the check, so get returns once the executor has
        // reached it. Idling the main looper then runs whatever the check posted back.
        SongValidityChecker.getInstance().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Lost was removed even though its screen was already destroyed.
        assertEquals(List.of("Kept"), stored(SongsContentProvider.CONTENT_URI, "title"));

        // Opening the screen again with the same intent must report the one song found missing
        // while the screen was closed.
        Robolectric.buildActivity(ArrangeSongsActivity.class, open).setup();
        Launch.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1 song was not found and was removed", ShadowToast.getTextOfLatestToast());
    }
}
