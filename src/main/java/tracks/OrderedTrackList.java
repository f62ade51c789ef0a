package tracks;

import android.net.Uri;

import workout.Song;

import java.util.ArrayList;

/**
 * Provides songs in the sequential order in which they are given.
 */
public class OrderedTrackList extends TrackOrder {
    /**
     * Starting at -1 makes the first nextSong() return index 0.
     */
    private static final int START_SONG_INDEX = -1;
    private int currentSongIndex = START_SONG_INDEX;

    /**
     * @param songs Songs from which to initialize the new instance.
     */
    public OrderedTrackList(ArrayList<Song> songs) {
        super(songs);
    }

    @Override
    public Song nextSong() {
        currentSongIndex++;

        // Wraps to the first song after the last. With an empty list, get(0) throws.
        if (currentSongIndex > getSongs().size() - 1) {
            currentSongIndex = 0;
        }

        return getSongs().get(currentSongIndex);
    }

    /**
     * Removing the current song or one before it moves the later songs up by one, so the index
     * steps back with them and the next song is the one that followed the current song.
     */
    @Override
    public void removeSongWithUri(Uri songUri) {
        // Only the first song with the uri is removed, so the index steps back once at most.
        for (int i = 0; i <= currentSongIndex && i < getSongs().size(); i++) {
            if (getSongs().get(i).uri.equals(songUri)) {
                currentSongIndex--;
                break;
            }
        }
        super.removeSongWithUri(songUri);
    }

    @Override
    public void reset() {
        currentSongIndex = START_SONG_INDEX;
    }
}
