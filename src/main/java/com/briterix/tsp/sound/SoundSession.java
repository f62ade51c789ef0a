/*
 * Tracks, as one shared instance from getInstance, whether beeps, voice messages or music are
 * currently playing, and tells weakly held listeners whenever a report call changes that state.
 * Beeps and voice messages are counters, so overlapping sounds stack, while music is a single
 * flag. Each report method updates its state first and then notifies every live listener on the
 * calling thread. Start and stop reports must come in pairs for the counters to stay accurate.
 */
package com.briterix.tsp.sound;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SoundSession {

    private static final String TAG = SoundSession.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static SoundSession instance;

    /**
     * Weak references let a listener be garbage collected without calling removeListener; cleared
     * entries are pruned in addListener and removeListener.
     */
    private ArrayList<WeakReference<SoundStateListener>> listeners = new ArrayList<WeakReference<SoundStateListener>>();

    /**
     * Count of beeps started but not yet stopped; two overlapping beeps give 2, and after one stop
     * it is 1, so isBeepsPlaying still returns true.
     */
    private volatile int beepsPlaying;

    private volatile boolean playingMusic;

    private volatile int voiceMessagePlaying;

    private SoundSession() {

    }

    private void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    private void reportSoundStateChanged() {
        // Copies the list under the lock and iterates outside it, so a callback may add or remove
        // listeners without a ConcurrentModificationException and without holding this monitor.
        ArrayList<WeakReference<SoundStateListener>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<WeakReference<SoundStateListener>>(listeners);
        }
        for (WeakReference<SoundStateListener> ref : snapshot) {
            SoundStateListener listener = ref.get();
            if (listener != null) {
                listener.onSoundStateChanged(this);
            }
        }
    }

    public synchronized void addListener(SoundStateListener listener) {
        Iterator<WeakReference<SoundStateListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            SoundStateListener otherListener = itr.next().get();
            if (otherListener == null) {
                // clean up listeners which have been destroyed
                itr.remove();
            } else if (otherListener == listener) {
                // The same listener object is registered at most once, compared by identity.
                return;
            }
        }
        listeners.add(new WeakReference<SoundStateListener>(listener));
    }

    public synchronized void clear() {
        // Only drops the shared reference; the next getInstance builds a fresh session with zeroed
        // counters and no listeners, while holders of the old object keep using it.
        instance = null;
    }

    public boolean isBeepsPlaying() {
        return beepsPlaying > 0;
    }

    public boolean isPlayingSomeSound() {
        // Music is not counted here; only beeps and voice messages make this true.
        return isBeepsPlaying() || isPlayingVoiceMessage();
    }

    public boolean isPlayingVoiceMessage() {
        return voiceMessagePlaying > 0;
    }

    public synchronized void removeListener(SoundStateListener listener) {
        Iterator<WeakReference<SoundStateListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            SoundStateListener otherListener = itr.next().get();
            if (otherListener == null || otherListener == listener) {
                itr.remove();
            }
        }
    }

    public void reportStartPlayingBeep() {
        synchronized (this) { beepsPlaying++; }
        reportSoundStateChanged();
    }

    public void reportStartPlayingMusic() {
        this.playingMusic = true;
        reportSoundStateChanged();
    }

    public void reportStartPlayingVoiceMessage() {
        synchronized (this) { this.voiceMessagePlaying++; }
        reportSoundStateChanged();
    }

    public void reportStopPlayingBeep() {
        synchronized (this) { beepsPlaying--; }
        reportSoundStateChanged();
    }

    public void reportStopPlayingMusic() {
        this.playingMusic = false;
        reportSoundStateChanged();
    }

    public void reportStopPlayingVoiceMessage() {
        synchronized (this) { this.voiceMessagePlaying--; }
        reportSoundStateChanged();
    }

    public interface SoundStateListener {
        void onSoundStateChanged(SoundSession soundSession);
    }

    public static synchronized SoundSession getInstance() {
        if (instance == null) {
            instance = new SoundSession();
        }
        return instance;
    }

}
