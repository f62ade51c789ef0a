/*
 * Plays songs album by album. It groups the songs by album name, picks a random album, and draws
 * its songs in random order until that album is empty, then picks another album. Albums are used
 * up as they play; once all are drained, init rebuilds them from the full song list so playback
 * cycles. reset drops the current album and all progress and rebuilds.
 */
package tracks;

import workout.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shuffles albums so albums are picked at random and each album is played through before the next one is picked.
 */
public class RandomTrackList extends TrackOrder {
    private static final String TAG = RandomTrackList.class.getSimpleName();
    private Random random = new Random();
    private ArrayList<Album> albums = new ArrayList<>();
    private Album currentAlbum;

    /**
     * @param songs Songs from which to initialize the new instance.
     */
    public RandomTrackList(ArrayList<Song> songs) {
        super(songs);
        init();
    }

    /**
     * Creates list of albums from the songs.
     */
    private void init() {
        for (Song song : getSongs()) {
            // Songs without an album are grouped together under the empty name.
            String albumName = song.album == null ? "" : song.album;
            Album album = new Album(albumName);

            // contains and indexOf use Album.equals, which compares titles, so every song with the
            // same album name lands in the first Album created for that name.
            if (albums.contains(album)) {
                album = albums.get(albums.indexOf(album));
            } else {
                albums.add(album);
            }

            album.addSong(song);
        }
    }

    @Override
    public Song nextSong() {
        // Drops an album that has been drained before choosing the next one.
        if (currentAlbum != null) {
            if (currentAlbum.isEmpty()) {
                albums.remove(currentAlbum);
            }
        }

        if (currentAlbum == null || currentAlbum.isEmpty()) {
            if (albums.isEmpty()) {
                init();
            }

            // Each remaining album is equally likely whatever its size; this needs at least one
            // song, since Random.nextInt(0) throws IllegalArgumentException.
            currentAlbum = albums.get(random.nextInt(albums.size()));
        }

        return currentAlbum.popSong();
    }

    @Override
    public void reset() {
        currentAlbum = null;
        albums.clear();
        init();
    }


    private class Album {
        String title;
        ArrayList<Song> songs = new ArrayList<>();

        private Album(String title) {
            this.title = title;
        }

        public void addSong(Song song) {
            songs.add(song);
        }

        @Override
        public boolean equals(Object o) {
            Album album = (Album) o;

            return this.title.equals(album.title);
        }

        public boolean isEmpty() {
            return songs.isEmpty();
        }

        public Song popSong() {
            // Uses the outer class's random to choose the song, and removes the song so it is not
            // played again in this round.
            Song song = songs.get(random.nextInt(songs.size()));
            songs.remove(song);
            return song;
        }
    }
}
