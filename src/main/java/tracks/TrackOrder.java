package tracks;

import android.net.Uri;
import android.util.Log;

import workout.Song;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class that handles returning songs.
 */
public abstract class TrackOrder {
    /**
     * Holds the caller's list itself rather than a copy, so removals here show up in that list
     * too.
     */
    private final static String TAG = TrackOrder.class.getSimpleName();
    public ArrayList<Song> songs = new ArrayList<>();

    /**
     * @param songs Songs from which to initialize the new instance.
     */
    public TrackOrder(final ArrayList<Song> songs) {
        this.songs = songs;
    }

    /**
     * returns default song list.
     *
     * @return Default song collection
     */
    protected ArrayList<Song> getSongs() {
        return songs;
    }

    /**
     * Callers should check this before nextSong(), which in every subclass needs at least one
     * song.
     */
    public boolean hasSongs() {
        return songs != null && !songs.isEmpty();
    }

    /**
     * Reveals next song.
     *
     * @return Next song
     */
    public abstract Song nextSong();

    /**
     * Removes only the first song with a matching Uri. Subclasses that keep their own lists keep
     * that song until they rebuild them.
     */
    public void removeSongWithUri(Uri songUri) {
        Log.d(TAG, "Songs remove check");
        for (Iterator<Song> iter = songs.iterator(); iter.hasNext(); ) {
            Song song = iter.next();

            if (song.uri.equals(songUri)) {
                iter.remove();
                Log.d(TAG, "Songs remove song!");
                break;
            }
        }
    }

    /**
     * Resets song provider.
     */
    public abstract void reset();
}
