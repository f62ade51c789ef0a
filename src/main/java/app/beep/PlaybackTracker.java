/*
 * Shared, lazily created singleton whose counters change with beep playback; its listeners are
 * held weakly and notified after each change.
 */
package app.beep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps track of whether or not playback is active.
 */
public final class PlaybackTracker
{
	public interface TrackerListener {
		void onStateChanged(PlaybackTracker playbackTracker);
	}
	
	{
		activeCount = new AtomicInteger();
		paused = new AtomicBoolean();
		pendingCount = new AtomicInteger();
		listeners = new ArrayList<>();
	}
	
	public final AtomicInteger activeCount;
	public final AtomicBoolean paused;
	public final AtomicInteger pendingCount;
	/**
	 * Weak references, so registering here does not keep a listener alive.
	 */
	public final ArrayList<WeakReference<TrackerListener>> listeners;
	
	public static PlaybackTracker instance;
	
	public static PlaybackTracker getInstance()
	{
		synchronized(PlaybackTracker.class) {
			if (instance == null)
				instance = new PlaybackTracker();
			
			return instance;
		}
	}
	
	public final boolean isActive() {
		// Active while any beep counts as playing or pendingCount is above zero.
		return activeCount.get() > 0 || pendingCount.intValue() > 0;
	}
	
	public final void notifyListeners() {
		// Cleared references are skipped here but not removed.
		for (WeakReference<TrackerListener> listener : listeners) {
			TrackerListener resolved = listener.get();
			if (resolved != null) resolved.onStateChanged(this);
		}
	}
}
