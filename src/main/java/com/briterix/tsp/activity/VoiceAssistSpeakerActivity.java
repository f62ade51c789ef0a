/*
 * Voice picker for voice assist. Each list position indexes VoiceAssistMode.getAll(). A tap on an
 * enabled voice starts a new TextToSpeech engine with VoiceTestInitListener for that voice's
 * locale and saves the voice as the voice assist mode.
 */
package com.briterix.tsp.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import app.activity.VoiceTestInitListener;
import app.core.Settings2;
import com.briterix.tsp.model.settings.VoiceAssistMode;

import java.util.ArrayList;
import java.util.List;

public class VoiceAssistSpeakerActivity extends SettingsListValuePickerActivity {

    public static final int defaultValue = 0;
    public boolean speaking;
    /**
     * Indexed by list position, so its order must match the item names passed to the picker.
     */
    public final List<VoiceAssistMode> voices = VoiceAssistMode.getAll();
    public TextToSpeech tts;
    public final ArrayList<Integer> pendingVoices = new ArrayList<>();

    @Override
    public final void onSelected(int position) {
        VoiceAssistMode voice = voices.get(position);

        // A voice with voice assist disabled is neither tested nor saved.
        if (!voice.voiceAssistEnabled) return;

        // While speaking is true, further taps are ignored.
        if (speaking) return;

        speaking = true;

        // Only one engine is kept; the previous one is shut down before it is replaced.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }

        tts = new TextToSpeech(this,
                new VoiceTestInitListener(this, voice.locale));

        Settings2.getInstance().setVoiceAssistMode(voice);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is open, the volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onDestroy() {
        // Releases the engine before the activity is torn down.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }
}
