/*
 * Row click handler for a selected playlist. It passes the playlist to
 * PlaylistAdapter.removePlaylist, which drops the set entry with the same id and refreshes the
 * list.
 */
package app.settings;

import android.view.View;

public final class PlaylistRemoveClickListener implements View.OnClickListener {

    public final PlaylistPickerFragment.PlaylistAdapter adapter;
    public final PlaylistPickerFragment.Playlist playlist;

    public PlaylistRemoveClickListener(PlaylistPickerFragment.PlaylistAdapter adapter, PlaylistPickerFragment.Playlist playlist) {
        this.adapter = adapter;
        this.playlist = playlist;
    }

    @Override
    public void onClick(View v) {
        adapter.removePlaylist(playlist);
    }

}
