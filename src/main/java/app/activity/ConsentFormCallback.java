package app.activity;

import android.content.Intent;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.briterix.tsp.activity.MainActivity;
import com.briterix.tsp.activity.ProUpgradeActivity;

/**
 * Callback for the consent form that communicates the next action
 * to the passed {@link MainActivity}
 */
public final class ConsentFormCallback extends ConsentFormListener {

    public final MainActivity activity;

    public ConsentFormCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormOpened() {
    }

    /**
     * The form has loaded, show it unless the activity is finishing.
     */
    @Override
    public final void onConsentFormLoaded() {
        if (!this.activity.isFinishing()) {
            this.activity.consentForm.show();
        }
    }

    /**
     * Called when the form is closed; opens the upgrade screen if the user prefers
     * the ad free version, else the home activity.
     */
    @Override
    public final void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        // Closing the form counts as a completed consent and clears the failure flag.
        this.activity.prefs.setConsentFailed(false);

        // The parameter is unboxed here, so a null value throws NullPointerException.
        if (userPrefersAdFree) {
            // The upgrade path does not open the home activity.
            this.activity.startActivity(new Intent(this.activity, ProUpgradeActivity.class));
        } else {
            this.activity.openHomeActivity();
        }
    }

    /**
     * Called when the form fails to load or open.
     */
    @Override
    public final void onConsentFormError(String errorDescription) {
        // Failures that arrive while the activity is finishing leave the failure flag unchanged.
        if (!this.activity.isFinishing()) {
            this.activity.prefs.setConsentFailed(true);
            this.activity.openHomeActivity();
        }
    }
}
