/*
 * Plays the workout beeps through TspMediaPlayers built once in the constructor: four general
 * beeps come from AppSettings and one beep per interval type comes from the Preset. A player that
 * is silent, or a pro beep for a non-pro user, stays null, and every play is null-checked. Callers
 * pass the current Interval to playBeepIfNeeded, which picks start, continuous, three-second or
 * halfway beeps from its elapsed and total time. Each player's BeepListener reports start and stop
 * to the shared SoundSession.
 */
package com.briterix.tsp.sound;

import android.content.Context;
import android.os.Handler;

import com.briterix.tsp.model.Interval;
import com.briterix.tsp.model.Preset;
import com.briterix.tsp.util.AppSettings;

import java.util.ArrayList;

/**
 * Manages all Beeps MediaPlayers.
 * 
 */
public class BeepsController
{
	private TspMediaPlayer restIntervalBeep;

	private static final String TAG = "BeepsController";
	private static final boolean DEBUG = false;
	private Context context;
	private TspMediaPlayer exerciseBeep;
	private TspMediaPlayer cooldownBeep;
	/**
	 * Holds every player that initPlayerIfNeeded creates, so release frees them all without
	 * checking each field.
	 */
	private ArrayList<TspMediaPlayer> mediaPlayers = new ArrayList<TspMediaPlayer>();
	private TspMediaPlayer recoveryBeep;
	private TspMediaPlayer intervalBeep;
	private TspMediaPlayer continuousBeep;
	private TspMediaPlayer threeSecondBeep;
	private TspMediaPlayer halfWayBeep;
	private TspMediaPlayer initialCountdownBeep;
	private TspMediaPlayer warmupBeep;
	private Handler handler;
	/**
	 * The halfway beep last played for this Interval object. The comparison is by identity, so the
	 * beep sounds once per Interval instance; the field is cleared whenever an interval starts.
	 */
	private Interval halfwayBeepPlayedForInterval;
	private AppSettings appSettings;

	public BeepsController(Context context, Preset preset)
	{
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
		this.appSettings = AppSettings.getInstance(context);
		initPlayers(preset);
	}

	/**
	 * Returns null for an unlisted type or a silent or locked beep; playBeepIfNeeded then falls
	 * back to intervalBeep.
	 */
	private TspMediaPlayer getIntervalSpecificPlayer(Interval interval)
	{
		switch (interval.getType())
		{
			case INITIAL_COUNTDOWN:
				return initialCountdownBeep;
			case WARMUP:
				return warmupBeep;
			case EXERCISE:
				return exerciseBeep;
			case REST:
				return restIntervalBeep;
			case RECOVERY:
				return recoveryBeep;
			case COOLDOWN:
				return cooldownBeep;
		}

		return null;
	}

	private TspMediaPlayer initPlayerIfNeeded(Sound sound, boolean addListener)
	{
		if (sound.isSilence())
		{
			return null;
		}

		if (!appSettings.isProUser() && SoundManager.isProBeep(sound))
		{
			return null;
		}

		TspMediaPlayer player = new TspMediaPlayer(context, sound);
		mediaPlayers.add(player);

		if (addListener)
		{
			player.setListener(new BeepListener());
		}

		return player;
	}

	private TspMediaPlayer initPlayerIfNeeded(String soundId, boolean addListener)
	{
		return initPlayerIfNeeded(SoundManager.getBeep(soundId), addListener);
	}

	private void initPlayers(Preset preset)
	{
		intervalBeep = initPlayerIfNeeded(appSettings.getIntervalBeep(), true);
		continuousBeep = initPlayerIfNeeded(appSettings.getContinuousBeep(), true);
		threeSecondBeep = initPlayerIfNeeded(appSettings.getThreeSecondBeep(), true);
		halfWayBeep = initPlayerIfNeeded(appSettings.getHalfwayBeep(), true);

		initialCountdownBeep = initPlayerIfNeeded(preset.getInitialCountdown().getBeep(), true);
		warmupBeep = initPlayerIfNeeded(preset.getWarmup().getBeep(), true);
		exerciseBeep = initPlayerIfNeeded(preset.getExercise().getBeep(), true);
		restIntervalBeep = initPlayerIfNeeded(preset.getRest().getBeep(), true);
		recoveryBeep = initPlayerIfNeeded(preset.getRecovery().getBeep(), true);
		cooldownBeep = initPlayerIfNeeded(preset.getCooldown().getBeep(), true);
	}

	private void log(String msg)
	{
	}

	public void playBeepIfNeeded(Interval interval)
	{
		interval.getType();
		float progress = interval.getElapsedTime();
		float maxProgress = interval.getTotalTime();

		if (interval.getElapsedTime() == 0)
		{
			halfwayBeepPlayedForInterval = null;
		}

		// The continuous beep plays on each call strictly inside the interval, e.g. total 30 with
		// elapsed 1 through 29, but not at elapsed 0 or 30.
		if (progress != 0 && progress != maxProgress)
		{
			if (continuousBeep != null)
			{
				continuousBeep.play();
			}
		}

		if (progress == 0)
		{
			TspMediaPlayer intervalSpecificPlayer = getIntervalSpecificPlayer(interval);
			if (intervalSpecificPlayer == null)
			{
				intervalSpecificPlayer = intervalBeep;
			}

			if (intervalSpecificPlayer != null)
			{
				// Stops a start beep that is still playing, so it restarts from the beginning.
				if (intervalSpecificPlayer.isPlaying())
				{
					intervalSpecificPlayer.stop();
				}
				intervalSpecificPlayer.play();
			}
		}
		else if (interval.getTotalTime() >= 3 && interval.getTimeLeft() > 0 && interval.getTimeLeft() <= 3 && threeSecondBeep != null)
		{
			threeSecondBeep.play();
		}
		else if (progress / maxProgress >= 0.5f && halfWayBeep != null && interval.getTotalTime() >= 20)
		{
			if (halfwayBeepPlayedForInterval == null || halfwayBeepPlayedForInterval != interval)
			{
				if (halfWayBeep != null)
				{
					halfWayBeep.play();
				}
				halfwayBeepPlayedForInterval = interval;
			}
		}
	}

	public void playEndSessionBeepIfNeeded()
	{
		if (intervalBeep != null)
		{
			intervalBeep.play();
		}
	}

	public void release()
	{
		for (TspMediaPlayer player : mediaPlayers)
		{
			try
			{
				// Each release sits in its own try, so one failing player doesn't stop the rest
				// from being freed.
				player.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class BeepListener implements TspMediaPlayer.Listener
	{
		private long startPlayingTime;

		@Override
		public void onErrorPlaying(Exception e)
		{
			reportStopPlaying();
		}

		@Override
		public void onStartPlaying()
		{
			log("Pausing - beep started playing callback");
			startPlayingTime = System.currentTimeMillis();
			SoundSession.getInstance().reportStartPlayingBeep();
		}

		@Override
		public void onStopPlaying()
		{
			log("Pausing - beep stopped playing callback");
			reportStopPlaying();
		}

		/**
		 * Keeps the SoundSession beep state on for at least one second: a stop 300 ms after start
		 * is posted to the main-looper handler 700 ms later. An error before any start leaves
		 * startPlayingTime at 0, so the stop is reported at once.
		 */
		public void reportStopPlaying()
		{
			// Report the stop no sooner than one second after the beep started playing.
			long elapsedTime = System.currentTimeMillis() - startPlayingTime;
			if (elapsedTime >= 1000)
			{
				SoundSession.getInstance().reportStopPlayingBeep();
			}
			else
			{
				// It hasn't been 1 second yet, wait before reporting this
				Runnable delayedRunner = new Runnable()
				{
					@Override
					public void run()
					{
						SoundSession.getInstance().reportStopPlayingBeep();
					}
				};
				handler.postDelayed(delayedRunner, 1000 - elapsedTime);
			}

		}
	}
}
