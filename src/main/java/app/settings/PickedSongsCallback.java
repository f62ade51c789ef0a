package app.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.briterix.tsp.app.BackgroundWorkService;

import java.util.ArrayList;

import workout.Song;

/**
 * The music picker's result on the arrange screen: the picked songs that are not listed yet (by
 * uri) are numbered after the last listed song and saved in the background; the list reloads when
 * the rows arrive.
 */
public final class PickedSongsCallback implements ActivityResultCallback<ActivityResult> {

    public final ArrangeSongsFragment fragment;

    public PickedSongsCallback(ArrangeSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled picker or a result without data changes nothing.
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<Song> pickedSongs = data.getParcelableArrayListExtra("EXTRA_SONGS");
        ArrayList<Song> songs = fragment.songs;
        ArrayList<Song> newSongs = new ArrayList<>();
        // The list is sorted by user_order, so its last song holds the highest one.
        int order = songs.isEmpty() ? 0 : songs.get(songs.size() - 1).userOrder;
        for (Song song : pickedSongs) {
            // Song equality is by uri.
            if (!songs.contains(song) && !newSongs.contains(song)) {
                song.userOrder = ++order;
                newSongs.add(song);
            }
        }
        Intent intent = new Intent(fragment.requireContext(), BackgroundWorkService.class);
        intent.setAction("ACTION_SAVE_SONGS");
        // Every song action reads its list from "EXTRA_PRESETS".
        intent.putParcelableArrayListExtra("EXTRA_PRESETS", newSongs);
        BackgroundWorkService.enqueueWork(fragment.requireContext(), intent);
    }
}
