/*
 * Hosts the music picker screen and hands the chosen songs back to its caller. onCreate builds a
 * FrameLayout in code and either adds a new MusicPickerFragment or finds the one already restored.
 * It also reloads selectedSongs after the activity is recreated. toggleSong adds or removes songs
 * as the user taps them. finish merges in the tracks of any playlists checked in the
 * PlaylistPickerFragment nested under the core fragment, then sets RESULT_OK with the list under
 * EXTRA_SONGS.
 */
package com.briterix.tsp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briterix.tsp.R;

import app.activity.ThemedActivity;
import app.settings.MusicPickerFragment;
import app.settings.PlaylistPickerFragment;
import workout.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicPickerActivity extends ThemedActivity {

    /**
     * Kept so finish can reach the fragment's child fragments; after recreation it is found again
     * by its "core_fragment" tag.
     */
    public MusicPickerFragment coreFragment;

    /**
     * Songs picked so far, in the order they were picked.
     */
    public ArrayList<Song> selectedSongs = new ArrayList<>();

    /**
     * Membership is decided by uri alone, and the scan stops at the first match.
     */
    public final void toggleSong(Song clickedSong) {
        boolean found = false;

        for (Song song : selectedSongs) {
            if (song.uri.equals(clickedSong.uri)) {
                found = true;
                break;
            }
        }

        if (!found) {
            selectedSongs.add(clickedSong);
        } else {
            selectedSongs.remove(clickedSong);
        }
    }

    @Override
    public final void finish() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("EXTRA_SONGS", selectedSongs);
        // A playlist picker, if one is shown, is a child of coreFragment tagged with its
        // musicSourceFolder value; the lookup gives null when no such child exists.
        PlaylistPickerFragment playlistPickerFragment = (PlaylistPickerFragment
                ) coreFragment.getChildFragmentManager().findFragmentByTag(coreFragment.musicSourceFolder);

        List<Song> playlistTracks;

        // Collect the tracks of all selected playlists without duplicates
        if (playlistPickerFragment != null) {
            playlistTracks = new ArrayList<>();
            for (PlaylistPickerFragment.Playlist playlist : playlistPickerFragment.selectedPlaylists) {
                List<Song> tracks = playlist.tracks;
                for (Song track : tracks) {
                    // Keeps a track that two playlists share from being added twice: playlists
                    // A=[x,y] and B=[y,z] give [x,y,z].
                    if (!playlistTracks.contains(track)) {
                        playlistTracks.add(track);
                    }
                }

            }
        } else {
            // With no playlist picker, no tracks are merged.
            playlistTracks = Collections.emptyList();
        }

        for (Song playlistTrack : playlistTracks) {
            // Tracks the user already picked one by one are not added a second time.
            if (!selectedSongs.contains(playlistTrack)) {
                selectedSongs.add(playlistTrack);
            }
        }

        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.fragment_container);
        setContentView(layout);

        // Reads back the selection under the key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            selectedSongs = savedInstanceState.getParcelableArrayList("SAVE_INSTANCE_STATE_SONGS");
        }

        // On first start the fragment is created and tagged. After recreation the FragmentManager
        // has already restored it, so only the reference is looked up, and no second copy is
        // added.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            coreFragment = new MusicPickerFragment();
            fragmentTransaction.add(R.id.fragment_container, coreFragment, "core_fragment");
            fragmentTransaction.commit();

        } else {
            FragmentManager fm = getSupportFragmentManager();
            coreFragment = ((MusicPickerFragment) fm.findFragmentByTag("core_fragment"));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("SAVE_INSTANCE_STATE_SONGS", selectedSongs);
        super.onSaveInstanceState(outState);
    }
}
