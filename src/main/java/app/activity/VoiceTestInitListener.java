/*
 * Reacts to text-to-speech engine start-up for one locale picked in VoiceAssistSpeakerActivity. A
 * failed start shows a dialog that closes only through VoiceAssistExitListener. A locale supported
 * at least for its country gets a spoken test phrase. Any lower support level starts the
 * voice-data installer, or shows a toast when no app handles that request.
 */
package app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.widget.Toast;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.VoiceAssistSpeakerActivity;

import app.core.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * TTS init listener that speaks a test phrase in the given locale, or offers to
 * install voice data when the locale is not available.
 */
public final class VoiceTestInitListener implements TextToSpeech.OnInitListener {

    public final VoiceAssistSpeakerActivity activity;
    public final Locale locale;

    public VoiceTestInitListener(VoiceAssistSpeakerActivity activity, Locale locale) {
        this.activity = activity;
        this.locale = locale;
    }

    @Override
    public final void onInit(int status) {
        // Cleared on every outcome, failure included, since init has finished whatever the result.
        this.activity.speaking = false;
        if (status != TextToSpeech.SUCCESS) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(this.activity);
            dialogBuilder.setMessage(Html.fromHtml(
                    this.activity.getString(R.string.voice_assist_cannot_initiate)));
            dialogBuilder.setPositiveButton(R.string.OK,
                    new VoiceAssistExitListener(this.activity));
            AlertDialog alert = dialogBuilder.create();
            // Not cancelable, so the only way out is OK, which sets voice assist to OFF and
            // finishes the activity.
            alert.setCancelable(false);
            alert.show();
        } else if (this.activity.tts.isLanguageAvailable(this.locale) >=
                TextToSpeech.LANG_COUNTRY_AVAILABLE
                && this.activity.tts != null) {
            // Reached when isLanguageAvailable returns LANG_COUNTRY_AVAILABLE or
            // LANG_COUNTRY_VAR_AVAILABLE. LANG_AVAILABLE, the language without the chosen
            // country's voice, goes to the install branch.
            this.activity.tts.setLanguage(this.locale);
            // QUEUE_FLUSH drops any utterance still queued, so repeated tests play only the latest
            // phrase.
            this.activity.tts.speak(
                    this.activity.getString(R.string.settings_voice_assist_test_speak),
                    TextToSpeech.QUEUE_FLUSH,
                    null,
                    null);

            ArrayList pendingVoices = this.activity.pendingVoices;
            // The preparing toast appears once per locale: the first test adds the locale to
            // pendingVoices, and later tests of it skip the toast.
            if (!pendingVoices.contains(this.locale)) {
                Toast.makeText(this.activity, this.activity.getString(
                        R.string.settings_voice_assist_toast_preparing),
                        Toast.LENGTH_SHORT)
                        .show();
                pendingVoices.add(this.locale);
            }
        } else {
            Intent installIntent = new Intent();
            installIntent.setAction(
                    TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

            PackageManager packageManager =
                    this.activity.getPackageManager();
            // resolveActivity returns null when no installed app handles ACTION_INSTALL_TTS_DATA,
            // and starting the intent then would throw ActivityNotFoundException.
            if (packageManager.resolveActivity(installIntent, 0) != null) {
                this.activity.startActivity(installIntent);
            } else {
                Utils.showToast(this.activity,
                        R.string.voice_assist_toast_no_voice_packages_installer);
            }
        }
    }
}
