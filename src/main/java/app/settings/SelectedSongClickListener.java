/*
 * Click handler the adapter attaches to a song row that is already selected. It rebuilds a Song
 * from the row's uri, title, artist and album, toggles it in the hosting MusicPickerActivity's
 * selection, and redraws the list. The host activity must be a MusicPickerActivity or the cast
 * fails.
 */
package app.settings;

import android.net.Uri;
import android.view.View;

import com.briterix.tsp.activity.MusicPickerActivity;
import workout.Song;

public final class SelectedSongClickListener implements View.OnClickListener {

    public final SongsPickerFragment.SongAdapter adapter;

    public final Uri songUri;

    public final String title;

    public final String artist;

    public final String album;

    public SelectedSongClickListener(SongsPickerFragment.SongAdapter songAdapter, Uri uri, String str, String str2, String str3) {
        this.adapter = songAdapter;
        this.songUri = uri;
        this.title = str;
        this.artist = str2;
        this.album = str3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SongsPickerFragment.SongAdapter songAdapter = this.adapter;
        songAdapter.getClass();
        ((MusicPickerActivity) songAdapter.fragment.requireActivity()).toggleSong(new Song(this.songUri, this.title, this.artist, this.album));
        // Redrawing makes getView re-check the selection and swap the row's button style and
        // listener.
        songAdapter.notifyDataSetChanged();
    }
}
