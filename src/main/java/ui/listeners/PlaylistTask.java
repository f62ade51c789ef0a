/*
 * A Runnable that does one of two jobs chosen by kind, casting target and data to match. Kind 0
 * replaces the session service's track order with a list built from the given tracks, following
 * the current shuffle mode. Any other kind queries the media store for a playlist's members and
 * passes the cursor to the picker fragment. The caller must pair each kind with the right target
 * and data types, or the casts fail.
 */
package ui.listeners;

import android.database.Cursor;
import android.util.Log;
import android.provider.MediaStore;

import app.core.Settings2;

import app.settings.PlaylistPickerFragment;

import com.briterix.tsp.app.SessionService;

import java.util.ArrayList;

import tracks.OrderedTrackList;
import tracks.RandomTrackList;
import tracks.ShuffledTrackList;

public final class PlaylistTask implements Runnable {
    public final Object data;
    /**
     * 0 selects the track-order job. Every other value selects the playlist query.
     */
    public final int kind;
    public final Object target;

    public PlaylistTask(Object obj, int kind, Object data) {
        this.kind = kind;
        this.target = obj;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SessionService mediaPlaybackService = (SessionService) this.target;
                ArrayList list = (ArrayList) this.data;
                // Ordinals 0, 1 and 2 give ordered, shuffled and random lists. Any other ordinal
                // keeps the current order.
                int ordinal = Settings2.getInstance().getShuffleMode().ordinal();
                if (ordinal == 0) {
                    mediaPlaybackService.audioCues.trackOrder = new OrderedTrackList(list);
                    return;
                } else if (ordinal == 1) {
                    mediaPlaybackService.audioCues.trackOrder = new ShuffledTrackList(list);
                    return;
                } else if (ordinal == 2) {
                    mediaPlaybackService.audioCues.trackOrder = new RandomTrackList(list);
                    return;
                } else {
                    return;
                }
            default:
                PlaylistPickerFragment.PlaylistAdapter adapter = (PlaylistPickerFragment.PlaylistAdapter) this.target;
                PlaylistPickerFragment.Playlist playlist = (PlaylistPickerFragment.Playlist) this.data;
                PlaylistPickerFragment playlistChooserFragment = adapter.picker;
                // A fragment with no activity has no content resolver to query, so nothing is
                // loaded.
                if (playlistChooserFragment.getActivity() != null) {
                    // playlist.id must parse as a numeric playlist id. A parse failure or query
                    // error is logged, and no tracks load. The cursor closes after loadTracks.
                    try (Cursor cursor = playlistChooserFragment.getActivity().getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist.id)), new String[]{"_id", playlistChooserFragment.columns.audioIdColumn, "artist", "title", "album"}, null, null, null)) {
                        playlistChooserFragment.loadTracks(playlist, cursor);
                        return;
                    } catch (Throwable e) {
                        Log.w("PlaylistTask", "Could not load playlist tracks", e);
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
