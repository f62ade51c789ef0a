/*
 * Deletes a song when the confirmation button of its dialog is clicked. The row is removed from
 * the songs content provider first, then from the arranging fragment's list, and that list's
 * adapter and empty state are refreshed.
 */
package app.settings;

import android.content.DialogInterface;
import android.net.Uri;

import com.briterix.tsp.provider.SongsContentProvider;

import workout.Song;

final public class SongDeleteClickListener implements DialogInterface.OnClickListener {

    public final ArrangeSongsFragment.DeleteSongDialog adapter;
    public final Song song;
    public final int position;

    public SongDeleteClickListener(ArrangeSongsFragment.DeleteSongDialog adapter, Song song, int songPosition) {
        this.adapter = adapter;
        this.song = song;
        this.position = songPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The arranging fragment must be attached under ArrangeSongsFragment.TAG, or the calls
        // below fail on null.
        ArrangeSongsFragment songsFragment = (ArrangeSongsFragment) adapter.getActivity().getSupportFragmentManager().findFragmentByTag(ArrangeSongsFragment.TAG);

        // A songId of 42 addresses CONTENT_URI followed by /42.
        Uri songUri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, String.valueOf(song.songId));

        songsFragment.getActivity().getContentResolver().delete(songUri, null, null);

        // position must still point at song in the list, since it was fixed when this listener was
        // built.
        songsFragment.songs.remove(position);

        ArrangeSongsFragment.SongArrayAdapter songsAdapter = songsFragment.songAdapter;

        songsAdapter.setSongs(songsFragment.songs);
        songsAdapter.notifyDataSetChanged();

        songsFragment.updateEmptyState();
    }
}
