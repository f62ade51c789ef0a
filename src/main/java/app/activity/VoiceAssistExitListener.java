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
        // The mode is set to OFF, and so is the picker's answer, which Settings stores when the
        // picker finishes, so leaving after a failed init leaves voice assist disabled.
        Settings2.getInstance().setVoiceAssistMode(VoiceAssistMode.OFF);
        this.activity.pickerFragment.checkedItems.clear();
        this.activity.pickerFragment.checkedItems.add(this.activity.voices.indexOf(VoiceAssistMode.OFF));
        this.activity.finish();
    }
}
