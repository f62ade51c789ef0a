/*
 * Wraps an Android MediaPlayer that plays either a Uri or a bundled asset under "sounds/",
 * preparing it asynchronously as soon as it is built. The state field tracks the player's
 * lifecycle, and reportStateChange turns the PLAYING, FINISHED and ERROR transitions into Listener
 * callbacks. Calling play before preparation finishes only sets a flag, and onPrepared then starts
 * playback. stop releases the native player and runs init again, so the same object can be played
 * once more after a stop.
 */
package com.briterix.tsp.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.briterix.tsp.app.TspApplication;

import java.io.IOException;

public class TspMediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public enum State {
        INITIALIZING, INITIALIZED, PLAYING, PAUSED, FINISHED, ERROR
    }

    public interface Listener {
        void onErrorPlaying(Exception e);

        void onStartPlaying();

        void onStopPlaying();
    }

    private static final String TAG = TspMediaPlayer.class.getSimpleName();

    private AssetFileDescriptor assetFileDescriptor;

    /**
     * Held as a field so pause can detach it and play or resume can attach the same instance
     * again.
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            TspMediaPlayer.this.onCompletion(mp);
        }
    };

    private Context context;

    private Listener listener;

    private MediaPlayer mediaPlayer;

    private Sound sound;

    /**
     * Set when play arrives during INITIALIZING; consumed and cleared by onPrepared.
     */
    private boolean shouldStartAfterPrepare;

    private State state;

    private Uri uri;

    private TspMediaPlayer(Context context) {
        this.context = context;
        reportStateChange(State.INITIALIZING);
    }

    public TspMediaPlayer(Context context, Uri uri) {
        this(context);
        this.uri = uri;
        init();
    }

    public TspMediaPlayer(Context context, Sound sound) {
        this(context);
        this.sound = sound;
        assetFileDescriptor = getAssetForSound(sound);
        init();
    }

    private AssetFileDescriptor getAssetForSound(Sound sound) {
        try {
            return context.getAssets().openFd("sounds/" + sound.getFileName());
        } catch (Exception e) {
            // Any failure to open the asset, such as a missing file, is rethrown unchecked, so the
            // Sound constructor and stop fail instead of building a player with no data source.
            throw new RuntimeException(e);
        }
    }

    private void init() {
        // Clears a pending start left over from before a stop, so the rebuilt player waits for a
        // fresh play call.
        shouldStartAfterPrepare = false;

        reportStateChange(State.INITIALIZING);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1f, 1f);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(completionListener);
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        mediaPlayer.setWakeMode(TspApplication.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
        try {
            if (this.uri != null) {
                mediaPlayer.setDataSource(context, uri);
            } else if (assetFileDescriptor != null) {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "There was an error constructing player from URI, sending stop notification");
            // Leaves the state at ERROR and skips prepareAsync, so onPrepared never fires for this
            // player.
            reportStateChange(State.ERROR, e);
            return;
        }

        mediaPlayer.prepareAsync();
    }

    private void onCompletion(MediaPlayer mp) {
        reportStateChange(State.FINISHED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // rewind to the start after completion on these API levels
                mp.seekTo(0);}
            catch (Exception e) {
            }
        }

    }

    private void playInternal() {
        mediaPlayer.start();
    }

    private void reportStateChange(State state) {
        reportStateChange(state, null);
    }

    private void reportStateChange(State state, Exception e) {
        // The state is stored even when no listener is set; INITIALIZING, INITIALIZED and PAUSED
        // never produce a callback.
        this.state = state;
        if (listener == null) {
            return;
        }
        switch (state) {
            case PLAYING:
                listener.onStartPlaying();
                break;
            case FINISHED:
                listener.onStopPlaying();
                break;
            case ERROR:
                listener.onErrorPlaying(e);
                break;
        }
    }

    public Sound getSound() {
        return this.sound;
    }

    public Uri getUri() {
        return this.uri;
    }

    public boolean hasInternalPlayerInitialized() {
        return mediaPlayer != null;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public boolean isPlaying() {
        return this.state == State.PLAYING;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Log.w(TAG, "Media player error " + what + " " + extra);
        reportStateChange(State.ERROR);
        // Returning false tells MediaPlayer the error was not handled, which makes it call the
        // completion listener if one is attached, so FINISHED is reported after ERROR.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // play has already set the state to PLAYING and notified the listener, so only the actual
        // start is left to do here.
        if (shouldStartAfterPrepare) {
            shouldStartAfterPrepare = false;
            playInternal();
        } else {
            reportStateChange(State.INITIALIZED);
        }

    }

    public void pause() {
        if (mediaPlayer != null) {
            // Detached so a pause never reports FINISHED; resume reattaches it.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.pause();
        }
        // Set directly, so no listener callback follows a pause.
        this.state = State.PAUSED;
    }

    public void play() {
        if (isPlaying()) {
            return;
        }
        if (this.state == State.INITIALIZING) {
            // Playback is deferred to onPrepared; the PLAYING report below still fires now, before
            // any audio starts.
            this.shouldStartAfterPrepare = true;
        } else {
            // Reattaches the completion listener in case pause removed it.
            mediaPlayer.setOnCompletionListener(completionListener);
            playInternal();
        }

        reportStateChange(State.PLAYING);
    }

    public void release() {
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The asset descriptor is closed along with the player, which is why stop opens a new one
        // before calling init.
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        // Set directly, so resuming produces no onStartPlaying callback.
        state = State.PLAYING;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        // Listeners hear FINISHED before the player is released and rebuilt; init then sets the
        // state back to INITIALIZING.
        reportStateChange(State.FINISHED);
        if (mediaPlayer != null) {
            release();
            if (sound != null) {
                assetFileDescriptor = getAssetForSound(sound);
            }
        }
        init();
    }

}
