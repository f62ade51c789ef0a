/*
 * Lists beep sounds and plays a preview of each tapped entry. Each preview gets its own
 * SoundPlayer, which stays in playingPlayers until it completes or fails and then removes and
 * releases itself. onDestroy releases whatever is still playing.
 */
package com.briterix.tsp.activity;

import android.media.AudioManager;
import android.os.Bundle;

import app.beep.BeepRegistry;
import app.beep.BeepSound;
import app.beep.SoundPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeepPickerActivity extends SettingsListValuePickerActivity {

    public ArrayList<BeepSound> beeps;

    /**
     * Copy-on-write, so player callbacks can remove entries while onSelected or onDestroy iterate
     * the list.
     */
    public final CopyOnWriteArrayList<SoundPlayer> playingPlayers = new CopyOnWriteArrayList<>();

    @Override
    public final void onSelected(int position) {
        final BeepSound beep = beeps.get(position);
        // The none entry has nothing to preview.
        if (beep.isNone()) {
            return;
        }
        CopyOnWriteArrayList<SoundPlayer> players = playingPlayers;
        boolean alreadyPlaying = false;
        Iterator<SoundPlayer> iterator = players.iterator();
        while (iterator.hasNext()) {
            SoundPlayer p = iterator.next();
            // A tap on a sound that is still playing is ignored, so one sound never overlaps
            // itself, while different sounds may play together.
            if (p.sound.equals(beep)) {
                alreadyPlaying = true;
                break;
            }
        }
        if (alreadyPlaying) {
            return;
        }

        // Create the player
        SoundPlayer player = new SoundPlayer(this, beep);
        player.callback = new SoundPlayer.Callback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted() {
                playingPlayers.remove(player);
                player.release();
            }

            @Override
            public void onFailed() {
                playingPlayers.remove(player);
                player.release();
            }
        };

        // Add to list of playing players
        players.add(player);

        // Start playing
        player.play();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beeps = BeepRegistry.getInstance().getSortedBeeps();

        // Volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    public final void onDestroy() {
        CopyOnWriteArrayList<SoundPlayer> players = playingPlayers;
        for (SoundPlayer p : players) {
            p.release();
        }
        players.clear();
        super.onDestroy();
    }
}
