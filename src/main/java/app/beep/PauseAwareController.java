package app.beep;

import android.content.Context;

import app.core.Settings2;
import com.briterix.tsp.model.settings.MusicInterruptionsMode;
import tracks.TrackOrder;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Plays playlist songs one after another and, when interruptions are set to PAUSE, pauses the song
 * while any beep is active
 */
public final class PauseAwareController implements SoundPlayer.Callback,
		PlaybackTracker.TrackerListener
{
	public final Context context;
	public final Settings2 settings;
	
	public TrackOrder trackOrder;
	public SoundPlayer beep;
	
	public boolean resumeOnPlay;
	public boolean stopped;
	
	public PauseAwareController(Context context)
	{
		this.context = context;
		this.settings = Settings2.getInstance();
	}
	
	/**
	 * Only creates the player for the current song; the caller starts it. False when there is no
	 * playlist or it has no songs
	 */
	public boolean playNext()
	{
		if (trackOrder != null && trackOrder.songs != null &&
				!trackOrder.songs.isEmpty())
		{
			beep = new SoundPlayer(context);
			// Set before prepare(), so a song whose data source fails reaches onFailed
			beep.callback = this;
			beep.uri = trackOrder.nextSong().uri;
			beep.prepare();
			// A failed prepare that dropped the last song leaves no player
			return beep != null;
		} else return false;
	}
	
	/**
	 * Plays the next song from the start of the track order. In PAUSE mode, while a beep or an
	 * utterance is active, the song waits and starts once they are done
	 */
	public void start()
	{
		stop();
		PlaybackTracker tracker = PlaybackTracker.getInstance();
		// Registered once, so a start without songs (which stop() leaves registered) adds no
		// second entry
		synchronized (tracker) {
			boolean registered = false;
			for (WeakReference<PlaybackTracker.TrackerListener> listener : tracker.listeners) {
				if (listener.get() == this) registered = true;
			}
			if (!registered) tracker.listeners.add(new WeakReference<PlaybackTracker.TrackerListener>(this));
		}
		stopped = false;
		if (!playNext()) return;
		if (settings.getMusicInterruptions() == MusicInterruptionsMode.PAUSE && tracker.isActive()) {
			resumeOnPlay = true;
		} else {
			beep.play();
			tracker.paused.set(true);
			tracker.notifyListeners();
		}
	}
	
	/**
	 * A pause by the user: beeps ending later do not resume the song. Only a song that plays is
	 * paused; one still preparing is kept from starting, and one that waits stays as it is
	 */
	public void pause()
	{
		if (beep == null) return;
		if (beep.playWhenReady) {
			beep.playWhenReady = false;
			beep.state = 1;
		} else if (beep.state == 3 && beep.player != null) {
			beep.player.setOnCompletionListener(null);
			beep.player.pause();
			beep.state = 4;
		}
		stopped = true;
	}
	
	/**
	 * A paused song goes on; one that never started starts now (or once prepared)
	 */
	public void resume()
	{
		if (beep == null) return;
		stopped = false;
		if (beep.state == 4 && beep.player != null) {
			beep.player.start();
			beep.player.setOnCompletionListener(beep.completionListener);
			beep.state = 3;
		} else beep.play();
	}
	
	public void stop()
	{
		if (beep != null) {
			// Cleared first so this player no longer reaches onCompleted or onFailed
			beep.callback = null;
			beep.release();
			beep = null;
			PlaybackTracker tracker = PlaybackTracker.getInstance();
			// Drops this controller and any cleared references from the tracker listeners while
			// holding the tracker lock
			synchronized (tracker) {
				Iterator<WeakReference<PlaybackTracker.TrackerListener>>
						iterator = tracker.listeners.iterator();
				while (iterator.hasNext()) {
					PlaybackTracker.TrackerListener listener = iterator.
							next().get();
					if (listener == null || listener == this) iterator.remove();
				}
			}
			
			trackOrder.reset();
			resumeOnPlay = false;
			tracker = PlaybackTracker.getInstance();
			tracker.paused.set(false);
			tracker.notifyListeners();
		}
		// Set even when nothing was playing
		stopped = true;
	}

	@Override
	public void onStarted()
	{
	}

	@Override
	public void onCompleted()
	{
		if (beep != null) {
			beep.release();
			beep = null;
		}
		if (playNext()) beep.play();
	}
	
	@Override
	public void onFailed()
	{
		// Removes only the first song with the failed uri before moving on to the next one
		trackOrder.removeSongWithUri(beep.uri);
		if (beep != null) {
			beep.release();
			beep = null;
		}
		if (playNext() && !stopped) {
			if (settings.getMusicInterruptions() == MusicInterruptionsMode.PAUSE &&
					PlaybackTracker.getInstance().isActive()) {
				resumeOnPlay = true;
			} else beep.play();
		}
	}

	@Override
	public void onStateChanged(PlaybackTracker playbackTracker)
	{
		if (beep == null) return;
		
		if (settings.getMusicInterruptions() == MusicInterruptionsMode.PAUSE) {
			if (playbackTracker.isActive()) {
				// State 3 is playing, state 4 is paused
				if (beep.state == 3 && beep.playWhenReady) {
					// Still preparing: it does not start when ready; the resume below plays it
					beep.playWhenReady = false;
					beep.state = 1;
					if (!stopped) resumeOnPlay = true;
				} else if (beep.state == 3) {
					if (beep.player != null) {
						// Completion listener is detached while paused and attached again on
						// resume
						beep.player.setOnCompletionListener(null);
						beep.player.pause();
					}
					beep.state = 4;
					// Marks that this pause came from beep activity, so only this pause is undone
					// later
					if (!stopped) resumeOnPlay = true;
				}
			} else if (resumeOnPlay) {
				resumeOnPlay = false;
				if (!stopped) {
					if ((beep.state == 4) &&
							(beep.player != null)) {
						if (beep.player != null) {
							beep.player.start();
							beep.player.setOnCompletionListener(
									beep.completionListener);
						}
						beep.state = 3;
						// Returning skips the tracker update below; only the fresh play() path
						// sets paused and notifies
						return;
					} else beep.play();
					PlaybackTracker tracker = PlaybackTracker.getInstance();
					tracker.paused.set(true);
					tracker.notifyListeners();
					stopped = false;
				}
			}
		}
	}

}
