/*
 * Passes MediaPlayer completion on to the wrapping SoundPlayer by moving it to its completed
 * state; the MediaPlayer argument is ignored.
 */
package app.beep;

import android.media.MediaPlayer;

public final class CompletionListener implements
        MediaPlayer.OnCompletionListener
{
    public final SoundPlayer player;

    public CompletionListener(SoundPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // State 5 marks the sound as completed
        this.player.setState(5, null);
    }
}
