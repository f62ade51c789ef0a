/*
 * Delayed end of a counted playback: decrements the active count and notifies listeners.
 */
package app.beep;

public final class PlaybackCountDecrementTask implements Runnable
{
	@Override
	public final void run() {
		PlaybackTracker tracker = PlaybackTracker.getInstance();
		tracker.activeCount.decrementAndGet();
		tracker.notifyListeners();
	}
}
