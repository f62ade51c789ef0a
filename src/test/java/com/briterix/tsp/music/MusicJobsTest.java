/*
 * Drives the Settings screens for presets and songs as a user would, starting from the home
 * screen. It checks both what the screens show and what the app's presets and songs providers
 * hold. Helpers from MusicScreens open Settings, tap rows and dialog buttons, drag rows, and read
 * list titles and stored columns, while Launch takes the next started activity and waits for
 * conditions. The JobQueue shadow holds the writes the app gives the job scheduler until
 * JobQueue.runJobs(), so a test can check the stored rows before and after the background work.
 * The music tests first install DeviceMediaStore and fill it with songs and playlists.
 */
package com.briterix.tsp.music;

import static com.briterix.tsp.music.MusicScreens.allSongs;
import static com.briterix.tsp.music.MusicScreens.back;
import static com.briterix.tsp.music.MusicScreens.dialog;
import static com.briterix.tsp.music.MusicScreens.dragDown;
import static com.briterix.tsp.music.MusicScreens.openSettings;
import static com.briterix.tsp.music.MusicScreens.saveSong;
import static com.briterix.tsp.music.MusicScreens.stored;
import static com.briterix.tsp.music.MusicScreens.subtitle;
import static com.briterix.tsp.music.MusicScreens.tapDialogButton;
import static com.briterix.tsp.music.MusicScreens.tapSettingsRow;
import static com.briterix.tsp.music.MusicScreens.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.briterix.tsp.JobQueue;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.ArrangeSongsActivity;
import com.briterix.tsp.activity.MusicPickerActivity;
import com.briterix.tsp.activity.PresetsActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;
import com.briterix.tsp.widget.TSPActionBar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.settings.MusicPickerFragment;
import app.settings.PlaylistPickerFragment;

/**
 * The presets and music jobs, from the app's start through Settings; the background
 * writes run as the device's job scheduler runs them (JobQueue).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobQueue.class, Launch.DeviceBack.class})
public class MusicJobsTest {

    // A one-element holder passed to openSettings and later read as home[0] to go back to the home
    // activity and inspect it.
    private final Activity[] home = new Activity[1];

    @Test
    public void loadPresetMakesItTheCurrentPreset() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(home);
        tapSettingsRow(settings.get(), R.string.settings_presets_load);
        settings.pause();
        ActivityController<PresetsActivity> presets = Launch.next(PresetsActivity.class);
        ListView list = presets.get().findViewById(R.id.fragment_presets_listview);
        // the saved presets in their order, without the current one
        assertEquals(List.of("Tabata", "Tabata 3 cycles", "HIIT"), titles(list, 3));

        // Row 2 is HIIT.
        list.getChildAt(2).performClick();
        back(presets, settings.get());
        settings.resume();
        assertEquals("Preset \"HIIT\" loaded", ShadowToast.getTextOfLatestToast());
        // the current preset (row 1) is written in the background
        assertEquals(List.of("Tabata"), stored(PresetsContentProvider.PRESET_ITEM_URI, "name"));
        // Running the queued job writes HIIT over the Tabata row.
        JobQueue.runJobs();
        assertEquals(List.of("HIIT"), stored(PresetsContentProvider.PRESET_ITEM_URI, "name"));
        // HIIT's exercise and rest times appear as Settings subtitles once the screen reloads
        // them.
        Launch.until(() -> subtitle(settings.get(), R.string.settings_measures_exercise_interval).equals("00:40"));
        assertEquals("00:20", subtitle(settings.get(), R.string.settings_measures_rest_interval));

        back(settings, home[0]);
        TextView name = home[0].findViewById(R.id.home_info_layout_loaded_preset_name_second_part);
        // The home screen shows the loaded preset's name after Settings is closed.
        Launch.until(() -> name.getText().toString().equals("HIIT"));
    }

    @Test
    public void savePresetAsksForANameAndPutsThePresetLast() throws Exception {
        Activity settings = openSettings(home).get();
        tapSettingsRow(settings, R.string.settings_presets_save);
        // Confirming with an empty name only shows a toast; the stored list at the end holds just
        // one new preset.
        tapDialogButton(android.R.id.button1);
        assertEquals("Enter a name for the preset", ShadowToast.getTextOfLatestToast());

        tapSettingsRow(settings, R.string.settings_presets_save);
        ((EditText) dialog().findViewById(R.id.dialog_save_preset_name_edittext)).setText("Mine");
        tapDialogButton(android.R.id.button1);
        assertEquals("Preset \"Mine\" saved", ShadowToast.getTextOfLatestToast());
        // The first Tabata is the current preset row; the saved presets follow in order, with the
        // new one last.
        assertEquals(List.of("Tabata", "Tabata", "Tabata 3 cycles", "HIIT", "Mine"), stored(PresetsContentProvider.CONTENT_URI, "name"));
    }

    @Test
    public void arrangePresetsKeepsTheDraggedOrderAndDeletesAfterAsking() throws Exception {
        Activity settings = openSettings(home).get();
        tapSettingsRow(settings, R.string.settings_presets_arrange);
        ActivityController<PresetsActivity> arrange = Launch.next(PresetsActivity.class);
        ListView list = arrange.get().findViewById(R.id.fragment_presets_listview);
        titles(list, 3);
        // Dragging row 0 down swaps the first two presets.
        dragDown(list, 0);
        assertEquals(List.of("Tabata 3 cycles", "Tabata", "HIIT"), titles(list));
        back(arrange, null);
        // The new order is stored only by the queued job, which has to run before the list is
        // opened again.
        JobQueue.runJobs();

        tapSettingsRow(settings, R.string.settings_presets_arrange);
        Activity again = Launch.next(PresetsActivity.class).get();
        ListView kept = again.findViewById(R.id.fragment_presets_listview);
        assertEquals(List.of("Tabata 3 cycles", "Tabata", "HIIT"), titles(kept, 3));
        // Deletes the top row three times; left is the number of rows that should remain after
        // each deletion.
        for (int left = 2; left >= 0; left--) {
            String first = titles(kept).get(0);
            kept.getChildAt(0).findViewById(R.id.row_settings_icon).performClick();
            assertEquals("Delete the preset \"" + first + "\"?",
                    ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            tapDialogButton(android.R.id.button1);
            // Copied to a local that is never reassigned so the lambda can read it.
            int count = left;
            // Checks the adapter count, and while rows remain also the drawn rows; an empty list
            // draws none.
            Launch.until(() -> kept.getAdapter().getCount() == count && (count == 0 || kept.getChildCount() == count));
        }
        // Only the current preset row is left in the provider.
        assertEquals(List.of("Tabata"), stored(PresetsContentProvider.CONTENT_URI, "name"));
        assertTrue(again.findViewById(R.id.empty_view).isShown());
        assertFalse(kept.isShown());
    }

    @Test
    public void selectSongsListsReordersAndDeletesTheSongs() throws Exception {
        DeviceMediaStore.install();
        Uri alpha = DeviceMediaStore.addSong("/storage/emulated/0/Music/a.mp3", "Alpha", "Ann", "One");
        Uri beta = DeviceMediaStore.addSong("/storage/emulated/0/Music/b.mp3", "Beta", "Bo", "Two");
        Uri gamma = DeviceMediaStore.addSong("/storage/emulated/0/Music/c.mp3", "Gamma", null, null);
        saveSong(alpha, "Alpha", "Ann", 1);
        // A song whose uri points at media id 99, which the device store never received.
        saveSong(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "99"), "Gone", "Gil", 2);
        saveSong(beta, "Beta", "Bo", 3);
        saveSong(gamma, "Gamma", null, 4);
        ActivityController<SettingsActivity> settings = openSettings(home);
        // The subtitle counts all four stored songs, the missing one included, before the list is
        // opened.
        assertEquals("4 songs", subtitle(settings.get(), R.string.settings_music_select_songs));
        tapSettingsRow(settings.get(), R.string.settings_music_select_songs);
        settings.pause();
        ActivityController<ArrangeSongsActivity> songs = Launch.next(ArrangeSongsActivity.class);
        ListView list = songs.get().findViewById(R.id.fragment_arrange_songs_listview);
        // the song that is no longer on the device is dropped
        Launch.until(() -> titles(list).equals(List.of("Ann – Alpha", "Bo – Beta", "Gamma")) && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1 song was not found and was removed", ShadowToast.getTextOfLatestToast());

        // Moves Alpha below Beta; the provider shows the new order only after the pause and
        // runJobs.
        dragDown(list, 0);
        songs.pause();
        JobQueue.runJobs();
        assertEquals(List.of("Beta", "Alpha", "Gamma"), stored(SongsContentProvider.CONTENT_URI, "title"));
        songs.resume();

        list.getChildAt(1).findViewById(R.id.row_settings_icon).performClick();
        assertEquals("Remove \"Alpha\" from the list?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // A single removal is stored at once, with no job to run, unlike the reorder and
        // delete-all.
        tapDialogButton(android.R.id.button1);
        assertEquals(List.of("Beta", "Gamma"), stored(SongsContentProvider.CONTENT_URI, "title"));

        songs.get().findViewById(R.id.fragment_arrange_songs_delete_all_button).performClick();
        tapDialogButton(android.R.id.button1);
        // Delete all goes through a queued job, so the provider is empty only after runJobs.
        JobQueue.runJobs();
        assertEquals(List.of(), stored(SongsContentProvider.CONTENT_URI, "title"));
        Launch.until(() -> songs.get().findViewById(R.id.empty_view).isShown());

        back(songs, null);
        settings.resume();
        // Settings, once resumed, shows the new count.
        Launch.until(() -> subtitle(settings.get(), R.string.settings_music_select_songs).equals("0 songs"));
    }

    @Test
    public void addSongsFromTheThreeTabsSkipsSongsAlreadyListed() throws Exception {
        DeviceMediaStore.install();
        Uri alpha = DeviceMediaStore.addSong("/storage/emulated/0/Music/Gym/a.mp3", "Alpha", "Ann", "One");
        // Artist "<unknown>" here and the null artist of Gamma in the other test both show as the
        // title alone in the lists.
        DeviceMediaStore.addSong("/storage/emulated/0/Music/Gym/b.mp3", "Beta", "<unknown>", null);
        Uri gamma = DeviceMediaStore.addSong("/storage/emulated/0/Podcasts/c.mp3", "Gamma", "Gus", "Three");
        Uri delta = DeviceMediaStore.addSong("/storage/emulated/0/Music/d.mp3", "Delta", "Dee", "Four");
        // The playlist holds Gamma, then Alpha.
        DeviceMediaStore.addPlaylist("Run", gamma, alpha);
        // Delta is already listed before the picker opens.
        saveSong(delta, "Delta", "Dee", 1);
        Activity settings = openSettings(home).get();
        tapSettingsRow(settings, R.string.settings_music_select_songs);
        ActivityController<ArrangeSongsActivity> songs = Launch.next(ArrangeSongsActivity.class);
        ListView list = songs.get().findViewById(R.id.fragment_arrange_songs_listview);
        assertEquals(List.of("Dee – Delta"), titles(list, 1));
        ((TSPActionBar) songs.get().findViewById(R.id.action_bar)).imageButton.performClick();

        // the audio permission first
        ShadowActivity.PermissionsRequest request = shadowOf(songs.get()).getLastRequestedPermission();
        // The button asks for READ_MEDIA_AUDIO. The test grants it, hands the result to the
        // activity, and runs the looper so the picker can start.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        songs.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<MusicPickerActivity> picker = Launch.next(MusicPickerActivity.class);
        MusicPickerFragment pages = picker.get().coreFragment;
        FragmentManager fragments = pages.getChildFragmentManager();
        ListView allSongs = allSongs(picker.get());
        // The all-songs tab lists every audio file in the device store, joining artist and title
        // with a dash when there is an artist.
        assertEquals(List.of("Ann – Alpha", "Beta", "Gus – Gamma", "Dee – Delta"), titles(allSongs, 4));
        // Picks Alpha (row 0) and Delta (row 3).
        allSongs.getChildAt(0).performClick();
        allSongs.getChildAt(3).performClick();

        // The playlists page is found under the tag held in musicSourceFolder.
        PlaylistPickerFragment playlists = (PlaylistPickerFragment) fragments.findFragmentByTag(pages.musicSourceFolder);
        ListView playlistList = playlists.requireView().findViewById(R.id.settings_listview);
        assertEquals(List.of("Run"), titles(playlistList, 1));
        playlistList.getChildAt(0).performClick();
        // Waits until the selected playlist's two tracks have loaded.
        Launch.until(() -> playlists.selectedPlaylists.iterator().next().tracks.size() == 2);

        ((ViewPager) picker.get().findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        TSPActionBar bar = picker.get().findViewById(R.id.action_bar);
        // On the third page the action bar button is shown, and it starts the system folder
        // chooser for a result.
        assertTrue(bar.imageButton.isShown());
        bar.imageButton.performClick();
        Intent openTree = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, openTree.getAction());
        Uri gym = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music/Gym");
        // Answers the chooser with the tree uri for Music/Gym on primary storage.
        shadowOf(picker.get()).receiveResult(openTree, Activity.RESULT_OK, new Intent().setData(gym));
        ListView folder = fragments.findFragmentByTag(pages.previousFolder).requireView().findViewById(R.id.settings_listview);
        // Only the files under that folder, Alpha and Beta, are listed; Gamma under Podcasts and
        // Delta directly under Music are not. The third tab then takes the folder's name.
        assertEquals(List.of("Ann – Alpha", "Beta"), titles(folder, 2));
        assertEquals("Gym", ((TabLayout) picker.get().findViewById(R.id.tabs)).getTabAt(2).getText().toString());
        // Picks Beta from the folder.
        folder.getChildAt(1).performClick();

        back(picker, songs.get());
        // saved in the background: Alpha is both picked and in the playlist, Delta is listed already
        assertEquals(List.of("Delta"), stored(SongsContentProvider.CONTENT_URI, "title"));
        JobQueue.runJobs();
        // Each song is stored once: Delta stays first, and Alpha, Beta and Gamma follow.
        assertEquals(List.of("Delta", "Alpha", "Beta", "Gamma"), stored(SongsContentProvider.CONTENT_URI, "title"));
        // The songs screen shows the new list once it reloads.
        Launch.until(() -> titles(list).equals(List.of("Dee – Delta", "Ann – Alpha", "Beta", "Gus – Gamma")));
    }
}
