/*
 * Handles a tap on a row's delete icon: it packs that row's song and position into arguments and
 * shows DeleteSongDialog. The owning fragment is reached through the adapter's fragment field.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import workout.Song;

public final class DeleteSongClickListener implements View.OnClickListener {
    public final ArrangeSongsFragment.SongArrayAdapter adapter;
    public final Song song;
    public final int position;

    public DeleteSongClickListener(ArrangeSongsFragment.SongArrayAdapter songArrayAdapter, Song song, int i) {
        this.adapter = songArrayAdapter;
        this.song = song;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = ArrangeSongsFragment.DeleteSongDialog.DEFAULT_MODE;
        Bundle bundle = new Bundle();
        // DeleteSongDialog.onCreateDialog() reads "song" and "position" back, so these keys must stay in step
        // with it.
        bundle.putParcelable("song", this.song);
        bundle.putInt("position", this.position);
        ArrangeSongsFragment.DeleteSongDialog deleteSongDialog = new ArrangeSongsFragment.DeleteSongDialog();
        deleteSongDialog.setArguments(bundle);
        // The dialog goes on the fragment's child fragment manager under the fixed tag
        // "deleteSongDialog".
        deleteSongDialog.show(this.adapter.fragment.getChildFragmentManager(), "deleteSongDialog");
    }
}
