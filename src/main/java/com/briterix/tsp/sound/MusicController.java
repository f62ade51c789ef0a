/*
 * Plays songs from a SongsProvider one after another, using one TspMediaPlayer per song with this
 * controller as its listener. A finished song moves on to the next one, and a failing song is
 * removed from the provider first. startPlaying registers with SoundSession. In PAUSE
 * interruptions mode, music pauses while another sound plays and resumes afterwards.
 * userPausedPlayer records an explicit user pause, so automatic resumes don't override it.
 */
package com.briterix.tsp.sound;

import android.content.Context;

import com.briterix.tsp.model.Song;
import com.briterix.tsp.model.settings.MusicInterruptionsMode;
import com.briterix.tsp.sound.songsprovider.SongsProvider;
import com.briterix.tsp.util.AppSettings;

public class MusicController implements TspMediaPlayer.Listener, SoundSession.SoundStateListener
{

	private static final String TAG = "MusicController";
	private static final boolean DEBUG = false;
	private SongsProvider songsProvider;
	private TspMediaPlayer currentPlayer;
	private Context context;
	private AppSettings appSettings;
	/**
	 * Set when music was paused, or its start held back, because another sound was playing.
	 */
	private boolean shouldResumeWhenOtherSoundsAreFinished;
	private boolean userPausedPlayer;

	public MusicController(Context context)
	{
		this.context = context;
		appSettings = AppSettings.getInstance(context);
	}

	private void log(String msg)
	{
	}

	private void playNextSong()
	{
		if (currentPlayer != null)
		{
			currentPlayer.release();
			currentPlayer = null;
		}

		// If no song can be prepared, currentPlayer stays null and playback ends here.
		if (!prepareNextSong())
		{
			return;
		}
		currentPlayer.play();
	}

	/**
	 * Returns false when there is no provider or it has no songs, leaving currentPlayer untouched.
	 */
	private boolean prepareNextSong()
	{
		if (songsProvider != null && songsProvider.hasSongs())
		{
			Song currentSong = songsProvider.nextSong();
			currentPlayer = new TspMediaPlayer(context, currentSong.getUri());
			currentPlayer.setListener(this);
			return true;
		}
		return false;
	}

	protected void checkSoundState(SoundSession soundSession)
	{
		if (appSettings.getMusicInterruptionsMode() == MusicInterruptionsMode.PAUSE)
		{

			if (soundSession.isPlayingSomeSound())
			{
				if (currentPlayer.isPlaying())
				{
					currentPlayer.pause();
					if (!userPausedPlayer)
					{
						shouldResumeWhenOtherSoundsAreFinished = true;
					}
				}
			}
			else
			{
				// The flag is cleared before checking userPausedPlayer, so a user pause cancels
				// the pending resume for good.
				if (shouldResumeWhenOtherSoundsAreFinished)
				{
					shouldResumeWhenOtherSoundsAreFinished = false;

					// Make sure player wasn't paused by user explicitly, in that case ignore.
					if (userPausedPlayer)
					{
						return;
					}

					// A player that never started, such as one that startPlaying held back, is
					// played from the start and reported to SoundSession instead of resumed.
					if (currentPlayer.isPaused() && currentPlayer.hasInternalPlayerInitialized())
					{
						currentPlayer.resume();
					}
					else
					{
						currentPlayer.play();
						SoundSession.getInstance().reportStartPlayingMusic();
						userPausedPlayer = false;
					}
				}
			}
		}
	}

	@Override
	public void onErrorPlaying(Exception e)
	{
		songsProvider.removeSongWithUri(currentPlayer.getUri());
		playNextSong();
	}

	@Override
	public void onSoundStateChanged(SoundSession soundSession)
	{
		if (currentPlayer == null)
		{
			return;
		}
		checkSoundState(soundSession);
	}

	@Override
	public void onStartPlaying()
	{
	}

	@Override
	public void onStopPlaying()
	{
		playNextSong();
	}

	public void pausePlaying()
	{
		if (currentPlayer == null)
		{
			return;
		}

		currentPlayer.pause();
		// Stops checkSoundState from resuming music once other sounds finish.
		userPausedPlayer = true;
	}

	public void resumePlaying()
	{
		if (currentPlayer == null)
		{
			return;
		}

		currentPlayer.resume();
		userPausedPlayer = false;
	}

	public void setSongs(SongsProvider songs)
	{
		this.songsProvider = songs;
	}

	public void startPlaying()
	{
		SoundSession.getInstance().addListener(this);
		shouldResumeWhenOtherSoundsAreFinished = false;

		if (!prepareNextSong())
		{
			return;
		}

		if (appSettings.getMusicInterruptionsMode() == MusicInterruptionsMode.PAUSE && SoundSession.getInstance().isPlayingSomeSound())
		{
			// Some other sound is playing (e.g. beep) so we wait for it to finish before starting
			shouldResumeWhenOtherSoundsAreFinished = true;
		}
		else
		{
			currentPlayer.play();
			SoundSession.getInstance().reportStartPlayingMusic();

		}

		userPausedPlayer = false;
	}

	public void stopPlaying()
	{
		if (currentPlayer != null)
		{
			// Clears the listener before release, so no callback from this player can reach
			// onStopPlaying and start another song.
			currentPlayer.setListener(null);
			currentPlayer.release();
			currentPlayer = null;

			SoundSession.getInstance().removeListener(this);
			songsProvider.reset();
			shouldResumeWhenOtherSoundsAreFinished = false;
			SoundSession.getInstance().reportStopPlayingMusic();
		}

		// Marks the player as user-paused, so no later sound-state change resumes it.
		userPausedPlayer = true;

	}
}
