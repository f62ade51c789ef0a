/*
 * Row click handler for an unselected playlist. It passes the row position and playlist to
 * PlaylistAdapter.addPlaylist, which selects it and starts loading its tracks; getView makes a new
 * handler on each bind.
 */
package app.settings;

import android.view.View;

public final class PlaylistAddClickListener implements View.OnClickListener {

    public final PlaylistPickerFragment.PlaylistAdapter adapter;
    public final int position;
    public final PlaylistPickerFragment.Playlist playlist;

    public PlaylistAddClickListener(PlaylistPickerFragment.PlaylistAdapter adapter, int position, PlaylistPickerFragment.Playlist playlist) {
        this.adapter = adapter;
        this.position = position;
        this.playlist = playlist;
    }

    @Override
    public void onClick(View v) {
        adapter.addPlaylist(position, playlist);
    }

}
