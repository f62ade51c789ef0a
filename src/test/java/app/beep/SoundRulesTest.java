/*
 * Checks the song orders and the music rules in two ways. The order test builds OrderedTrackList,
 * ShuffledTrackList and RandomTrackList straight from a song list and draws from them with
 * nextSong. The other tests reuse SoundJobsTest's helpers: they store songs and a short preset,
 * launch Home, wait until the session service has a track order, press play, then step the main
 * looper and read the song player held in audioCues.beep.
 */
package app.beep;

import static app.beep.SoundJobsTest.app;
import static app.beep.SoundJobsTest.chooseSongs;
import static app.beep.SoundJobsTest.idle;
import static app.beep.SoundJobsTest.play;
import static app.beep.SoundJobsTest.service;
import static app.beep.SoundJobsTest.shortenPreset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.app.SessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import app.core.Settings2;
import tracks.OrderedTrackList;
import tracks.RandomTrackList;
import tracks.ShuffledTrackList;
import tracks.TrackOrder;
import workout.Song;

@RunWith(RobolectricTestRunner.class)
public class SoundRulesTest {

    /**
     * Each song takes its album from the matching argument; the uris count from 0, unlike the ones
     * chooseSongs stores from 1.
     */
    static ArrayList<Song> songs(String... albums) {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < albums.length; i++) {
            songs.add(new Song(Uri.parse("content://media/external/audio/media/" + i), "Song " + i, "", albums[i]));
        }
        return songs;
    }

    /**
     * Calls nextSong count times and keeps the picks in the order they came.
     */
    static List<Song> next(TrackOrder order, int count) {
        List<Song> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            picked.add(order.nextSong());
        }
        return picked;
    }

    @Test
    public void shuffleModesOrderTheSongs() {
        // off: the user's order, then again from the first; reset starts over
        ArrayList<Song> three = songs("X", "X", "X");
        OrderedTrackList ordered = new OrderedTrackList(three);
        // Four picks from three songs: the index goes from -1 to 0, 1 and 2, then 3 is past the
        // last index, so it wraps to 0.
        assertEquals(Arrays.asList(three.get(0), three.get(1), three.get(2), three.get(0)), next(ordered, 4));
        // reset puts the index back to -1, so the next pick is the first song again.
        ordered.reset();
        assertEquals(three.get(0), ordered.nextSong());

        // songs: every song once in each round
        ShuffledTrackList shuffled = new ShuffledTrackList(three);
        // Each round of three picks empties the copy of unplayed songs, and the next pick refills
        // it, so every round must hold all three songs.
        for (int round = 0; round < 10; round++) {
            assertEquals(new HashSet<>(three), new HashSet<>(next(shuffled, 3)));
        }

        // albums: every song once in each round, each album played through before the next
        ArrayList<Song> six = songs("X", "Y", "X", "Z", "Y", "X");
        // Three albums: X with three songs, Y with two and Z with one.
        RandomTrackList albums = new RandomTrackList(six);
        for (int round = 0; round < 10; round++) {
            // One pick then reset clears the albums and rebuilds them, so the six picks that
            // follow still make a full round.
            if (round == 5) {
                albums.nextSong();
                albums.reset();
            }
            List<Song> picked = next(albums, 6);
            assertEquals(new HashSet<>(six), new HashSet<>(picked));
            // An album letter is appended only when it differs from the last one added, so exactly
            // three letters means each album played as one unbroken run.
            String albumRuns = "";
            for (Song song : picked) {
                if (!albumRuns.endsWith(song.album)) {
                    albumRuns += song.album;
                }
            }
            assertEquals(albumRuns, 3, albumRuns.length());
        }
    }

    @Test
    public void pauseModeHoldsTheMusicWhileABeepPlays() throws Exception {
        Settings2.getInstance().editor.putString("music_interruptions", "PAUSE").putString("three_second_beep", "").commit();
        Uri song = chooseSongs("X").get(0);
        // the song lasts a minute, beeps a second
        DataSource songSource = DataSource.toDataSource(app, song);
        // The chosen song reports 60000 ms and every other source, the beeps, 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(songSource) ? 60000 : 1000, 0));
        shortenPreset(4, 3, 0, 1, null, null);
        Activity home = Launch.fromLauncher().get();
        SessionService service = service(home);
        Launch.until(() -> service.audioCues.trackOrder != null);
        play(home);

        // half a second into each second: the countdown's beep at 0 and the exercise's at 4; a
        // beep counts one to two seconds (its end is held until a second after its start)
        List<ShadowMediaPlayer.State> music = new ArrayList<>();
        for (int second = 0; second <= 6; second++) {
            assertEquals(song, service.audioCues.beep.uri);
            // Seconds 1 and 5 fall just after a beep, where the music's state is not fixed, so
            // they are not sampled.
            if (second != 1 && second != 5) {
                music.add(shadowOf(service.audioCues.beep.player).getState());
            }
            if (second < 6) {
                idle(1000);
            }
        }
        ShadowMediaPlayer.State playing = ShadowMediaPlayer.State.STARTED;
        // Sampled at seconds 0, 2, 3, 4 and 6: prepared under the countdown beep, playing,
        // playing, paused under the exercise beep, playing again.
        assertEquals(Arrays.asList(ShadowMediaPlayer.State.PREPARED, playing, playing, ShadowMediaPlayer.State.PAUSED,
                playing), music);
        // resumed where it stopped, not from the start: it played from 2 s to 4 s, then from 6 s
        int position = service.audioCues.beep.player.getCurrentPosition();
        assertTrue(String.valueOf(position), position > 2000);
    }

    @Test
    public void aSongThatCantBeOpenedIsDroppedAndTheNextPlays() throws Exception {
        List<Uri> songs = chooseSongs("X", "X", "X");
        // Opening the first song now fails with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, songs.get(0)), new IOException("removed"));
        shortenPreset(10, 0, 0, 1, null, null);
        Activity home = Launch.fromLauncher().get();
        SessionService service = service(home);
        Launch.until(() -> service.audioCues.trackOrder != null);
        play(home);

        // After the first song fails, the second one is the current player and has started.
        assertEquals(songs.get(1), service.audioCues.beep.uri);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.audioCues.beep.player).getState());
        // The failed song's uri is gone from the track order's own list, so it is not tried again.
        assertEquals(songs.subList(1, 3), service.audioCues.trackOrder.songs.stream().map(song -> song.uri).collect(Collectors.toList()));
        TextView timer = home.findViewById(R.id.main_timer_display_text_view);
        // The timer text changing a second later shows the workout kept running.
        String before = timer.getText().toString();
        idle(1000);
        assertNotEquals(before, timer.getText().toString());
    }

    @Test
    public void whenTheOnlySongCantBeOpenedTheWorkoutRunsWithoutMusic() throws Exception {
        List<Uri> songs = chooseSongs("X");
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, songs.get(0)), new IOException("removed"));
        shortenPreset(10, 0, 0, 1, null, null);
        Activity home = Launch.fromLauncher().get();
        SessionService service = service(home);
        Launch.until(() -> service.audioCues.trackOrder != null);
        play(home);

        // With no song that opens, no song player is kept and the track order's list ends empty,
        // so the workout runs on without music.
        assertNull(service.audioCues.beep);
        assertTrue(service.audioCues.trackOrder.songs.isEmpty());
        TextView timer = home.findViewById(R.id.main_timer_display_text_view);
        String before = timer.getText().toString();
        idle(1000);
        assertNotEquals(before, timer.getText().toString());
    }
}
