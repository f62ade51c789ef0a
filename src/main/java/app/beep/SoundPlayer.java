/*
 * Wraps one Android MediaPlayer that plays either a bundled asset under "sounds/" or a content
 * Uri, and reports its progress through an optional Callback. A constructor opens the source and
 * calls prepare(), which builds a new player and starts asynchronous preparation. play() may be
 * called before preparation ends: it sets playWhenReady and onPrepared then starts the player.
 * Every state change goes through setState, which maps states 3, 5 and 6 to onStarted, onCompleted
 * and onFailed when a callback is set.
 */
package app.beep;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;

import com.briterix.tsp.app.TspApplication;

import java.io.IOException;

public final class SoundPlayer implements OnPreparedListener, MediaPlayer.OnErrorListener {

    public interface Callback {
        void onStarted();

        void onCompleted();

        void onFailed();
    }

    /**
     * Created in the field initializer, so the one listener is reused by every player that
     * prepare() builds.
     */
    public final CompletionListener completionListener = new CompletionListener(this);
    public final Context context;
    public BeepSound sound;
    public AssetFileDescriptor assetFd;
    public MediaPlayer player;
    public boolean playWhenReady;
    /**
     * Holds one of the codes listed above setState; the constructors set it to 1 before any
     * callback can be assigned, so no callback fires there.
     */
    public int state;
    public Uri uri;
    public Callback callback;

    public SoundPlayer(Context context) {
        this.context = context;
        setState(1, null);
    }

    public SoundPlayer(Context context, BeepSound sound) {
        this(context);
        this.sound = sound;
        try {
            // A missing or unreadable asset surfaces as an unchecked RuntimeException from the
            // constructor, before any player exists.
            this.assetFd = this.context.getAssets().openFd("sounds/" + sound.fileName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        prepare();
    }

    public SoundPlayer(Context context, Uri uri) {
        this(context);
        this.uri = uri;
        prepare();
    }

    public final void prepare() {
        // Clears a play request left by an earlier player, so a re-prepared player does not start
        // by itself.
        this.playWhenReady = false;
        setState(1, null);
        this.player = new MediaPlayer();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setVolume(1.0f, 1.0f);
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnCompletionListener(this.completionListener);
        this.player.setWakeMode(TspApplication.instance, PowerManager.PARTIAL_WAKE_LOCK);

        try {
            // A Uri takes precedence over an asset descriptor when both are set.
            if (this.uri != null) {
                this.player.setDataSource(this.context, this.uri);
            } else if (this.assetFd != null) {
                this.player.setDataSource(this.assetFd.getFileDescriptor(), this.assetFd.getStartOffset(), this.assetFd.getLength());
            }
        } catch (IOException ex) {
            setState(6, ex);
            return;
        }
        // Preparation completes later through onPrepared, or fails through onError.
        this.player.prepareAsync();
    }

    public final void play() {
        // Already playing or failed: returning here stops onStarted from firing a second time
        // or without a usable player.
        if (this.state == 3 || this.state == 6) {
            return;
        }

        // Still preparing: start as soon as the player is ready.
        if (this.state == 1) {
            this.playWhenReady = true;
        } else {
            // In states 2 and 5 the prepared player is started at once; after completion this
            // replays from the start.
            this.player.start();
        }
        // Reported as playing even while still preparing, so onStarted fires at the request rather
        // than when sound begins.
        setPlaying();
    }

    public final void release() {
        try {
            this.player.release();
        } catch (Exception ignored) {
        }
    }

    public final void setPlaying() {
        this.setState(3, null);
    }


    // States: 1 preparing, 2 prepared, 3 playing, 5 completed, 6 error.
    public final void setState(int state, IOException ex) {
        this.state = state;
        if (this.callback == null) {
            return;
        }
        switch (this.state) {
            case 6:
                this.callback.onFailed();
                break;
            case 5:
                this.callback.onCompleted();
                break;
            case 3:
                this.callback.onStarted();
                break;
        }
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        setState(6, null);
        // Returning false makes MediaPlayer also invoke its completion listener after the error.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (this.playWhenReady) {
            // Cleared before starting so the request is honoured only once; state stays 3, as set
            // by play().
            this.playWhenReady = false;
            this.player.start();
        } else {
            setState(2, null);
        }

    }
}
