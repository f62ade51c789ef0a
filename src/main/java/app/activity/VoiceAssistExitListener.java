package app.activity;

import android.content.DialogInterface;

import app.core.Settings2;
import com.briterix.tsp.activity.VoiceAssistSpeakerActivity;

import com.briterix.tsp.model.settings.VoiceAssistMode;

/**
 * Dialog button listener that resets the voice assist mode and closes
 * the {@link VoiceAssistSpeakerActivity}.
 */
public final class VoiceAssistExitListener implements DialogInterface.OnClickListener {

    public final VoiceAssistSpeakerActivity activity;

    public VoiceAssistExitListener(VoiceAssistSpeakerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The mode is set to OFF before finishing, so leaving after a failed init leaves voice
        // assist disabled.
        Settings2.getInstance().setVoiceAssistMode(VoiceAssistMode.OFF);
        this.activity.finish();
    }
}
