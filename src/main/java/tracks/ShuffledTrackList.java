package tracks;

import workout.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shuffles songs traditionally so no song is played twice until all songs have been played.
 */
public class ShuffledTrackList extends TrackOrder {
    private final static String TAG = ShuffledTrackList.class.getSimpleName();
    private Random random = new Random();
    /**
     * Copy of the songs not yet picked this round. Emptying it never touches the base list.
     */
    private ArrayList<Song> songsNotPlayedInShuffleSession;

    /**
     * @param songs Songs from which to initialize the new instance.
     */
    public ShuffledTrackList(ArrayList<Song> songs) {
        super(songs);
        init();
    }

    public void init() {
        songsNotPlayedInShuffleSession = new ArrayList<>(getSongs());
    }

    @Override
    public Song nextSong() {
        // Once every song has been played, start a new round. An empty base list makes nextInt(0)
        // throw.
        if (songsNotPlayedInShuffleSession.isEmpty()) {
            init();
        }

        Song randomSong = songsNotPlayedInShuffleSession.get(random.nextInt(songsNotPlayedInShuffleSession.size()));
        songsNotPlayedInShuffleSession.remove(randomSong);

        return randomSong;
    }

    @Override
    public void reset() {
        init();
    }
}
