/*
 * Single-choice picker of beeps, whose rows are matched to the sounds from SoundManager by
 * position. Tapping a row previews its sound unless it is silence or already playing, and
 * confirming passes the chosen Sound to onSoundSelected and releases every preview player.
 */
package com.briterix.tsp.dialog;

import android.os.Bundle;

import com.briterix.tsp.sound.Sound;
import com.briterix.tsp.sound.SoundManager;
import com.briterix.tsp.sound.TspMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BeepPickerDialogFragment extends ListValuePickerDialogFragment {
	
	/**
	 * Listener callbacks remove players while the list may be iterated; copy-on-write iteration
	 * works on a snapshot.
	 */
	private List<TspMediaPlayer> allPlayers = new CopyOnWriteArrayList<TspMediaPlayer>();

	private List<Sound> sounds;

	/**
	 * Matches by Sound.equals, so repeated taps on one row do not stack players.
	 */
	private boolean isSoundPlayingAlready(Sound sound) {
		for (TspMediaPlayer player : allPlayers) {
			if (player.getSound().equals(sound)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must line up with values by position, since both taps and the confirmed choice index
		// into it.
		sounds = SoundManager.getInstance(getActivity()).getAllBeeps();

	}

	public abstract void onSoundSelected(Sound sound);
	
	/**
	 * Override ListValuePickerDialogFragment to return the selected sound
	 */
	@Override
	public void onPositiveButtonClicked(int checkedItem) {
		onSoundSelected(sounds.get(checkedItem));
		
		for (TspMediaPlayer player : allPlayers) {
			player.release();
		}
		allPlayers.clear();
	}

	/**
	 * Override to play the sound
	 */
	@Override
	public void onRowClicked(int position) {
		final Sound sound = sounds.get(position);
		
		if (sound.isSilence()) {
			return;
		}

		if (isSoundPlayingAlready(sound)) {
			return;
		}

		final TspMediaPlayer mediaPlayer = new TspMediaPlayer(getActivity(), sound);
		mediaPlayer.setListener(new TspMediaPlayer.Listener() {

			@Override
			public void onErrorPlaying(Exception e) {
				// Removing on error or stop lets the same sound be previewed again.
				allPlayers.remove(mediaPlayer);
			}

			@Override
			public void onStartPlaying() {
			}

			@Override
			public void onStopPlaying() {
				allPlayers.remove(mediaPlayer);
			}
		});
		allPlayers.add(mediaPlayer);
		mediaPlayer.play();
	}
}
