/*
 * Handles a consent-information update for MainActivity and picks the next screen. Failure, a
 * request outside the EEA, or any status but UNKNOWN goes straight to openHomeActivity. UNKNOWN in
 * or possibly in the EEA builds a consent form, and its ConsentFormCallback decides the next step.
 */
package app.activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;
import com.briterix.tsp.activity.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Listener for consent information updates that shows the consent form when the
 * consent status is unknown.
 */
public final class ConsentInfoListener implements ConsentInfoUpdateListener {

    public final MainActivity activity;
    /**
     * Shared with the creator. Index 0 becomes true on failure, or on an update handled while the
     * activity is not finishing.
     */
    public final boolean[] consentResponded;

    /**
     * @param consentResponded single element array that is set to {@code true} once a response arrived
     */
    public ConsentInfoListener(MainActivity activity,
                        boolean[] consentResponded) {
        this.activity = activity;
        this.consentResponded = consentResponded;
    }

    @Override
    public final void onFailedToUpdateConsentInfo(String reason) {
        this.activity.prefs.setConsentFailed(true);
        this.consentResponded[0] = true;
        this.activity.openHomeActivity();
    }

    @Override
    public final void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // A finishing activity gets no navigation, and the flag is left unset.
        if (this.activity.isFinishing()) {
            return;
        }
        this.consentResponded[0] = true;

        if (this.activity.consentInfo.isRequestLocationInEeaOrUnknown()) {
            // Compared by name; any other status means the user already answered.
            if (consentStatus.toString().equals(ConsentStatus.UNKNOWN.toString())) {
                // If consent is unknown ask the user
                URL privacyUrl = null;
                try {
                    privacyUrl = new URL("https://app.example/help/privacypolicy/");
                } catch (MalformedURLException e) {
                }
                ConsentForm.Builder builder = new ConsentForm.Builder(this.activity, privacyUrl);
                builder.withListener(new ConsentFormCallback(this.activity));
                builder.withPersonalizedAdsOption();
                builder.withNonPersonalizedAdsOption();
                ConsentForm form = builder.build();
                // Stored on the activity before load, because
                // ConsentFormCallback.onConsentFormLoaded shows activity.consentForm.
                this.activity.consentForm = form;
                form.load();
            } else {
                this.activity.openHomeActivity();
            }
        } else {
            this.activity.openHomeActivity();
        }
    }
}
