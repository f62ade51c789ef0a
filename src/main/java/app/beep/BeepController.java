/*
 * Turns interval progress into sounds. The constructor builds one SoundPlayer per configured beep,
 * four extra beeps read from settings and six taken from the workout's sections, each through
 * addBeep, which keeps the player in beeps and attaches a TimedPlaybackListener. onStateChanged
 * receives an Interval where repeats is the progress within time. It picks the start-of-interval
 * beep, the per-tick continuous beep, the final three-tick beep or the halfway beep. The listener
 * reports each playback to the shared PlaybackTracker and holds it as active for at least one
 * second.
 */
package app.beep;

import android.content.Context;
import android.os.Handler;

import app.core.Settings2;
import app.util.IntervalTypeUtil;
import workout.Interval;
import workout.Workout;

import java.util.ArrayList;

public final class BeepController
{
	/**
	 * Minimum Interval.time for the halfway beep; shorter intervals get none.
	 */
	private static final int HALF = 20;
	/**
	 * Number of final ticks that get the three-second beep, and also the minimum interval length
	 * for it.
	 */
	private static final int THIRD = 3;
	
	public final ArrayList<SoundPlayer> beeps;
	
	public SoundPlayer idleBeep;
	public SoundPlayer playBeep;
	public SoundPlayer pauseBeep;
	public SoundPlayer stopBeep;
	public SoundPlayer finishBeep;
	public SoundPlayer errorBeep;
	public SoundPlayer intervalBeep;
	public SoundPlayer continuousBeep;
	public SoundPlayer threeSecondBeep;
	public SoundPlayer halfwayBeep;
	
	public final Context context;
	public final Settings2 settings;
	public final Handler handler;
	
	/**
	 * Interval for which the halfway beep last played; reset at each interval start.
	 */
	public Interval lastState;
	
	public BeepController(Context context, Workout workout)
	{
		this.beeps = new ArrayList<>();
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
		this.settings = Settings2.getInstance();
		
		/*
		 *  Extra beep sounds
		 */
		
		String preference;
		
		preference = settings.prefs.getString("interval_beep", Settings2.defaultTickSound);
		intervalBeep = addBeep(BeepRegistry.findBeep(preference));
		
		preference = settings.prefs.getString("continuous_beep",
				Settings2.defaultEndSound);
		continuousBeep = addBeep(BeepRegistry.findBeep(preference));
		
		preference = settings.prefs.getString("three_second_beep",
				Settings2.defaultBeepSound);
		threeSecondBeep = addBeep(BeepRegistry.findBeep(preference));
		
		preference = settings.prefs.getString("halfway_beep",
				Settings2.defaultSetSound);
		halfwayBeep = addBeep(BeepRegistry.findBeep(preference));
		
		/*
		 *  Set beep sounds
		 */
		
		idleBeep = addBeepByName(workout.countdown.beep);
		playBeep = addBeepByName(workout.warmup.beep);
		pauseBeep = addBeepByName(workout.exercise.beep);
		stopBeep = addBeepByName(workout.rest.beep);
		finishBeep = addBeepByName(workout.recovery.beep);
		errorBeep = addBeepByName(workout.cooldown.beep);
	}
	
	public SoundPlayer addBeepByName(String name)
	{
		return addBeep(BeepRegistry.findBeep(name));
	}
	
	public SoundPlayer addBeep(BeepSound beep)
	{
		SoundPlayer player = null;
		// Null, no-beep and unknown keys all give null, as do chime sounds for users who are not
		// pro, so every player field may be null.
		if (beep != null && !beep.isNone()) {
			
			boolean skip = !settings.isProUser() &&
					BeepRegistry.chimeBeeps.contains(beep);
			
			if (skip) return null;
			
			player = new SoundPlayer(context, beep);
			beeps.add(player);
			player.callback = new TimedPlaybackListener();
		}
		return player;
	}
	
	public final void onStateChanged(Interval state)
	{
		final boolean counted = state.repeats != 0;
		// full marks the last tick, e.g. repeats 10 of time 10, which skips the continuous beep.
		final boolean full = state.repeats == state.time;
		final boolean start = state.repeats == 0;
		
		if (start) {
			lastState = null;
		}
		
		if (counted && !full && continuousBeep != null) continuousBeep.play();
		
		SoundPlayer player = null;
		
		/*
		 *  At the start of an interval, play the beep set for its type,
		 *  falling back to the interval beep
		 */
		if (start) {
			final int type = IntervalTypeUtil.typeIndex(state.type);
			
			switch (type) {
			case 0:
				player = idleBeep;
				break;
			case 1:
				player = playBeep;
				break;
			case 2:
				player = pauseBeep;
				break;
			case 3:
				player = stopBeep;
				break;
			case 4:
				player = finishBeep;
				break;
			case 5:
				player = errorBeep;
			}
			
			// Types without their own sound, or with an index outside 0..5, fall back to
			// intervalBeep.
			if (player == null) player = intervalBeep;
			
			if (player != null) {
				// State 3 is playing: complete, release and prepare again to restart
				if (player.state == 3) {
					player.setState(5, null);
					if (player.player != null) player.release();
					player.prepare();
				}
				player.play();
			}
		
		} else if (counted) {
			/*
			 *  If three seconds or less to go, play special beep
			 */
			int remaining = state.time - state.repeats;
			// Example: time 10 and repeats 8 leave 2, so the three-second beep plays and the
			// return skips the halfway check for this tick.
			if (state.time >= THIRD && remaining > 0 && remaining <= THIRD
					&& threeSecondBeep != null) {
				threeSecondBeep.play();
				return;
			}
			
			/*
			 *  If half of interval has passed, play the halfway beep once
			 */
			float half = (float)state.repeats /
					(float)state.time;
			// Example: time 30 and repeats 15 give 0.5, so the beep plays; lastState stops it
			// repeating while the same Interval object arrives again.
			if ((half >= 0.5f) && (halfwayBeep != null)
					&& state.time >= HALF) {
				if (lastState == null || lastState != state)
				{
					halfwayBeep.play();
					lastState = state;
				}
			}
		}
	}
	
	public final class TimedPlaybackListener implements SoundPlayer.Callback
	{
		public long startTime;
		
		@Override
		public final void onStarted() {
			startTime = System.currentTimeMillis();
			PlaybackTracker tracker = PlaybackTracker.getInstance();
			tracker.activeCount.incrementAndGet();
			tracker.notifyListeners();
		}
		
		@Override
		public final void onCompleted() {
			checkElapsed();
		}
		
		@Override
		public final void onFailed() {
			checkElapsed();
		}
		
		public final void checkElapsed()
		{
			// Playback stays counted as active for at least one second
			long delta = System.currentTimeMillis() - startTime;
			// Example: a sound ending 400 ms after its start has its decrement posted 600 ms
			// later; one lasting 1.5 s decrements at once.
			if (delta >= 1000L) {
				PlaybackTracker tracker = PlaybackTracker.getInstance();
				tracker.activeCount.decrementAndGet();
				tracker.notifyListeners();
			} else  handler.postDelayed(new PlaybackCountDecrementTask(),
					1000L - delta);
		}
	}
}
